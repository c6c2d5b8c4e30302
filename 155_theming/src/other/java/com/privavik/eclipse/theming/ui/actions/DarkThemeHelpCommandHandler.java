/*
 * Command handler that opens a fixed help forum page for the dark theme through PlatformUIUtil.
 */
package com.privavik.eclipse.theming.ui.actions;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DarkThemeHelpCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PlatformUIUtil.openLink("https://www.privavik.com/forums/topics/darkest-dark/");
		// The return value of a command handler is not used here, so null is returned.
		return null;
	}

}
