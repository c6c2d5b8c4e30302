/*
 * Handles go-to-definition by adapting the active editor to a CodeDocument and passing it to
 * doJumpToDefinition, which subclasses override to jump to a different target. A
 * BadLocationException from the jump is logged rather than failing the command.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocument;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class GoToDefinitionHandler extends AbstractHandler {

	public GoToDefinitionHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditorChecked(event);

		CodeDocument document = editor.getAdapter(CodeDocument.class);
		// Editors that do not adapt to CodeDocument are ignored.
		if (document != null) {
			try {
				doJumpToDefinition(document);
			} catch (BadLocationException ex) {
				CodeUI.getDefault().log(ex);
			}
		}
		return null;
	}

	/**
	 * Overridable hook: the default passes the document to CodeService.jumpToDefinition.
	 */
	protected void doJumpToDefinition(CodeDocument document) throws BadLocationException {
		CodeService.getService().jumpToDefinition(document);
	}

}
