/*
 * Command handler that first opens the welcome editor with the WELCOME input and then, through a
 * freshly created CodeWelcomeStartup, opens the CodeMix view, returning null as its result.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomeStartup;
import com.privavik.eclipse.code.ui.welcome.editors.CodeMixWelcomeEditor;
import com.privavik.eclipse.code.ui.welcome.editors.CodeMixWelcomeEditorInput;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenCodeMixWelcomeAndViewHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		CodeMixWelcomeEditor
				.openWelcome(CodeMixWelcomeEditorInput.WELCOME, true);

		CodeWelcomeStartup startup = new CodeWelcomeStartup();
		startup.openCodeMixView();
		return null;
	}

}
