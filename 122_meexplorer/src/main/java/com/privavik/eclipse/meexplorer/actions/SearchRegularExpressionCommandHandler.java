/*
 * Toggles regular expression matching for the explorer search and ties its availability to the
 * search mode. execute flips the command's registry toggle state and hands the new value to the
 * active MENavigator's search handler. updateElement runs whenever this command's elements are
 * refreshed, for example by SearchFilterModeCommandHandler. It enables the command only while the
 * search filter mode toggle is true, which is file content mode.
 */
package com.privavik.eclipse.meexplorer.actions;

import com.privavik.eclipse.meexplorer.MEExplorerSearchConstants;
import com.privavik.eclipse.meexplorer.navigator.MENavigator;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.menus.UIElement;

public class SearchRegularExpressionCommandHandler extends AbstractHandler implements IElementUpdater {
	public SearchRegularExpressionCommandHandler() {
	}

	public Object execute( ExecutionEvent event ) throws ExecutionException {
		Command command = event.getCommand();
		HandlerUtil.toggleCommandState(command);
		
		State state = command.getState(RegistryToggleState.STATE_ID);
		// The new state is read after the flip; a non-MENavigator active part leaves the search
		// handler unchanged.
		boolean toggleState = ((Boolean)state.getValue()).booleanValue();
		
		IWorkbenchPart currentView = HandlerUtil.getActivePart(event);
		if (currentView instanceof MENavigator) {
			((MENavigator)currentView).getMENavigatorSearchHandler().setRegExpressionEnableState(toggleState);
		}
		
		return null;
	}
	
	public void updateElement(UIElement element, Map parameters) {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		
		// regular expressions are only available in file content search mode
		Command searchFilterModeCommand = commandService.getCommand(MEExplorerSearchConstants.SEARCH_FILTERMODE_COMMAND_ID);
		State state = searchFilterModeCommand.getState(RegistryToggleState.STATE_ID);
		
		boolean toggleState = ((Boolean)state.getValue()).booleanValue();
		
		// Example: mode toggle false (file name search) disables this command, while its own regex
		// toggle value is kept for when content mode returns.
		setBaseEnabled(toggleState);		
	}
}
