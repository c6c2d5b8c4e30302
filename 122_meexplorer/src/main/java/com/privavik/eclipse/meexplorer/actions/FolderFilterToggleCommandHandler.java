/*
 * Handles the folder filter toggle command. Each execution flips the command's registry toggle
 * state, passes the new value to the active MENavigator's search handler and asks the command
 * service to refresh the command's UI elements. That refresh calls updateElement, which reads the
 * state again to choose the icon. updateElement also enables the command only while the search
 * filter mode toggle is false, which is file name mode. SearchFilterModeCommandHandler refreshes
 * this command whenever the mode changes.
 */
package com.privavik.eclipse.meexplorer.actions;

import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.MEExplorerPluginConstants;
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

public class FolderFilterToggleCommandHandler extends AbstractHandler implements IElementUpdater, MEExplorerSearchConstants {
	/**
	 * Cached copy of the registry toggle state; both methods overwrite it from the command state
	 * before using it.
	 */
	private boolean toggleState = false;
	
	public FolderFilterToggleCommandHandler() {
	}

	public Object execute( ExecutionEvent event ) throws ExecutionException {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		
		Command command = event.getCommand();
		// The stored Boolean is flipped before it is read, so toggleState below holds the new
		// value.
		HandlerUtil.toggleCommandState(command);
		
		State state = command.getState(RegistryToggleState.STATE_ID);
		toggleState = ((Boolean)state.getValue()).booleanValue();
		
		IWorkbenchPart currentView = HandlerUtil.getActivePart(event);
		// For any other active part the search handler is not told, but the toggle state and icon
		// still change.
		if (currentView instanceof MENavigator) {
			((MENavigator)currentView).getMENavigatorSearchHandler().setFolderExcludeFilterState(toggleState);
		}
		
		// Calls updateElement on every element bound to this command id, so the icon matches the
		// new state.
		commandService.refreshElements(command.getId(), null);
		
		return null;
	}
	
	public void updateElement(UIElement element, Map parameters) {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		
		Command folderFilterModeCommand = commandService.getCommand(FOLDER_FILTERMODE_COMMAND_ID);
		State state = folderFilterModeCommand.getState(RegistryToggleState.STATE_ID);
		toggleState = ((Boolean)state.getValue()).booleanValue();
		
		// Example: toggle true (filter on) shows the disabled-folders image; toggle false shows
		// the enabled-folders image.
		if (toggleState) {
			element.setIcon(MEExplorerPlugin.getDefault().getImageDescriptor(MEExplorerPluginConstants.FOLDERFILTERDISABLED_IMAGE));
		}
		else {
			element.setIcon(MEExplorerPlugin.getDefault().getImageDescriptor(MEExplorerPluginConstants.FOLDERFILTERENABLED_IMAGE));
		}

		// folder filtering is only available in file name search mode
		Command searchFilterModeCommand = commandService.getCommand(SEARCH_FILTERMODE_COMMAND_ID);
		state = searchFilterModeCommand.getState(RegistryToggleState.STATE_ID);
		boolean searchFilterModeCommandToggleState = ((Boolean)state.getValue()).booleanValue();
		// Mode toggle true (file content search) disables this command, and false (file name
		// search) enables it; its own toggle value is left unchanged.
		setBaseEnabled(!searchFilterModeCommandToggleState);
	}	
}
