package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Deletes the character to the right of the caret through CodeService, for code editors only.
 */
public class DeleteNextCharHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The unchecked lookup returns null when there is no active editor, and the instanceof
		// test then skips the call.
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		if (editor instanceof CodeEditor) {
			CodeService.getService().deleteRight(((CodeEditor)editor).getOpenedDocument());
		}
		return null;
	}

}
