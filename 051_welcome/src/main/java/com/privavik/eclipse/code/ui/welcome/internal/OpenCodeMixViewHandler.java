/*
 * Command handler that creates a new CodeWelcomeStartup each time it runs and asks it to open the
 * CodeMix view, returning null as its result.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomeStartup;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenCodeMixViewHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		CodeWelcomeStartup startup = new CodeWelcomeStartup();
		startup.openCodeMixView();
		return null;
	}


}
