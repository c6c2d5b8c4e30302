/*
 * Switches the explorer search between file name mode (toggle false) and file content mode (toggle
 * true). execute flips the registry toggle state and forwards it to the active MENavigator's
 * search handler. It then refreshes the elements of this command and of the regex and folder
 * filter commands, whose enablement depends on the mode, and updates the view's action bars.
 * updateElement reads the same state back to choose the matching icon and tooltip.
 */
package com.privavik.eclipse.meexplorer.actions;

import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.MEExplorerPluginConstants;
import com.privavik.eclipse.meexplorer.MEExplorerSearchConstants;
import com.privavik.eclipse.meexplorer.Messages;
import com.privavik.eclipse.meexplorer.navigator.MENavigator;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.menus.UIElement;

public class SearchFilterModeCommandHandler extends AbstractHandler implements IElementUpdater, MEExplorerSearchConstants {
	/**
	 * Overwritten from the command state at the start of each method, never read first.
	 */
	private boolean toggleState = false;
	
	public SearchFilterModeCommandHandler() {
	}

	public Object execute( ExecutionEvent event ) throws ExecutionException {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		
		Command command = event.getCommand();
		HandlerUtil.toggleCommandState(command);
		
		State state = command.getState(RegistryToggleState.STATE_ID);
		toggleState = ((Boolean)state.getValue()).booleanValue();
		
		IWorkbenchPart currentView = HandlerUtil.getActivePart(event);
		if (currentView instanceof MENavigator) {
			((MENavigator)currentView).getMENavigatorSearchHandler().setFileContentSearchFilterMode(toggleState);
		}
		
		// the regex and folder filter commands depend on the search mode
		commandService.refreshElements(command.getId(), null);
		// The regex handler enables itself only in content mode and the folder filter handler only
		// in name mode, so both must run updateElement again after the mode changes.
		commandService.refreshElements(SEARCH_REGULAREXPRESSION_COMMAND_ID, null);
		commandService.refreshElements(FOLDER_FILTERMODE_COMMAND_ID, null);
		
		// Updates the view's action bars so its toolbar reflects the refreshed enablement; this
		// step is skipped for other active parts.
		if (currentView instanceof MENavigator) {
			((IViewPart)currentView).getViewSite().getActionBars().updateActionBars();
		}
		
		return null;
	}
	
	public void updateElement(UIElement element, Map parameters) {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		
		Command searchFilterModeCommand = commandService.getCommand(SEARCH_FILTERMODE_COMMAND_ID);
		State state = searchFilterModeCommand.getState(RegistryToggleState.STATE_ID);
		toggleState = ((Boolean)state.getValue()).booleanValue();
		
		// Example: toggling from false makes toggleState true, so the element shows the
		// file-content image and tooltip.
		if (toggleState) {
			element.setIcon(MEExplorerPlugin.getDefault().getImageDescriptor(MEExplorerPluginConstants.FILECONTENTSEARCHMODE_IMAGE));
			element.setTooltip(Messages.MEExplorer_Search_FileContentMode_Toolbar_Tooltip);
		}
		else {
			element.setIcon(MEExplorerPlugin.getDefault().getImageDescriptor(MEExplorerPluginConstants.FILENAMESEARCHMODE_IMAGE));
			element.setTooltip(Messages.MEExplorer_Search_FileNameMode_Toolbar_Tooltip);
		}
	}
}
