/*
 * Command handler that opens the quick outline when the active editor is a CodeEditor and does
 * nothing for any other editor or when there is none; it always returns null.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.ui.command.CodeMixCommandHandler;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class QuickOutlineOpenHandler extends CodeMixCommandHandler {
	
	public QuickOutlineOpenHandler() {
		// Empty constructor - the handler is tied to editor which delegates
		//   the actual operation
	}
	
	@Override
	protected Object doExecute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		// The instanceof test also returns false for a null editor, so no active editor is handled
		// quietly.
		if(editor instanceof CodeEditor){
			CodeEditor codeEditor = (CodeEditor) editor;
			codeEditor.openQuickOutline();
		}
		
		return null;
	}
	
}
