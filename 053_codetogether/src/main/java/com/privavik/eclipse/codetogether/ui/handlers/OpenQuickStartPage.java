/*
 * Command handler that ignores its event, opens the fixed quick-start documentation link through
 * PlatformUIUtil.openLink, and returns null.
 */
package com.privavik.eclipse.codetogether.ui.handlers;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenQuickStartPage extends AbstractHandler {

	private static final String LEARNINGCENTER_URL = "https://www.pairhub.example/meuE/docs/three-steps-to-pair-programming-eclipse/";

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		PlatformUIUtil.openLink(LEARNINGCENTER_URL);
		return null;
	}

}
