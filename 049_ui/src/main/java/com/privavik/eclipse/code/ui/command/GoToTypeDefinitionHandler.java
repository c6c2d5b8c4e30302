/*
 * Reuses GoToDefinitionHandler's editor lookup and error logging, overriding only the hook so the
 * command calls CodeService.jumpToTypeDefinition.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.editor.CodeDocument;

import org.eclipse.jface.text.BadLocationException;

public class GoToTypeDefinitionHandler extends GoToDefinitionHandler {

	@Override
	protected void doJumpToDefinition(CodeDocument document) throws BadLocationException {
		CodeService.getService().jumpToTypeDefinition(document);
	}

}
