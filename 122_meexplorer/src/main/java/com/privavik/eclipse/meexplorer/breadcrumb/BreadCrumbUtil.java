package com.privavik.eclipse.meexplorer.breadcrumb;

import org.eclipse.core.commands.Command;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class BreadCrumbUtil {

	private BreadCrumbUtil() {
	}

	/**
	 * The command that shows or hides the breadcrumb, handled by ToggleBreadCrumbCommandHandler.
	 */
	public static Command getToggleBreadCrumbCommand() {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		return commandService.getCommand(ToggleBreadCrumbCommandHandler.TOGGLE_BREADCRUMBCOMMAND_ID);
	}
}
