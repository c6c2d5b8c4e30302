/*
 * Command handler that, when the active editor is a CodeEditor, passes that editor's opened
 * document to CodeService.deleteWordLeft. It mirrors the next-word handler, and non-code editors
 * are ignored.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeletePreviousWordHandler extends AbstractHandler {

	public DeletePreviousWordHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		// A null or foreign editor fails this check, so the command is silently skipped.
		if (editor instanceof CodeEditor) {
			CodeService.getService().deleteWordLeft(((CodeEditor) editor).getOpenedDocument());
		}
		return null;
	}

}
