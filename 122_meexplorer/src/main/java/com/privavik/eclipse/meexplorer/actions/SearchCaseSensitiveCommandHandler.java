/*
 * Toggles case-sensitive matching for the explorer search. It flips the command's registry toggle
 * state and, when the active part is an MENavigator, passes the new value to that view's search
 * handler. Unlike the other toggle handlers, it refreshes no UI elements.
 */
package com.privavik.eclipse.meexplorer.actions;

import com.privavik.eclipse.meexplorer.navigator.MENavigator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;

public class SearchCaseSensitiveCommandHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event ) throws ExecutionException {
		Command command = event.getCommand();
		// The state is flipped first, so the value read next is the new setting.
		HandlerUtil.toggleCommandState(command);
		
		State state = command.getState(RegistryToggleState.STATE_ID);
		boolean toggleState = ((Boolean)state.getValue()).booleanValue();
		
		IWorkbenchPart currentView = HandlerUtil.getActivePart(event);
		if (currentView instanceof MENavigator) {
			((MENavigator)currentView).getMENavigatorSearchHandler().setCaseSensitiveEnableState(toggleState);
		}
		
		return null;
	}
}
