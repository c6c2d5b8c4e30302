package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Asks the active code editor to dump its coloured document; other editors are ignored.
 */
public class DumpDocumentColoringHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The checked lookup throws ExecutionException when there is no active editor.
		IEditorPart editor = HandlerUtil.getActiveEditorChecked(event);
		if (editor instanceof CodeEditor) {
			((CodeEditor)editor).dumpColouredDocument();
		}
		return null;
	}

}
