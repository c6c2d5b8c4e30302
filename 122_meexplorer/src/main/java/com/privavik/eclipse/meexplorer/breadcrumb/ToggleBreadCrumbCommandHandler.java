/*
 * Command handler that flips breadcrumb visibility for the active workbench window through the
 * model manager. It also keeps the command's menu element in step: hide text, tooltip and a check
 * mark while visible, show text and no check while hidden. The static refresh asks the command
 * service to run updateElement again for this command id, so the labels follow a toggle.
 */
package com.privavik.eclipse.meexplorer.breadcrumb;

import com.privavik.eclipse.meexplorer.Messages;
import com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbModelManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.services.IWorkbenchLocationService;
import org.eclipse.ui.menus.UIElement;

public class ToggleBreadCrumbCommandHandler extends AbstractHandler implements IElementUpdater {

	/**
	 * Command id used to refresh the elements bound to this handler.
	 */
	public static String TOGGLE_BREADCRUMBCOMMAND_ID = "com.privavik.myeclipse.breadcrumb.togglebreadcrumbcommand";
	
	/**
	 * Only a WorkbenchWindow instance is toggled; for other window types nothing happens. It
	 * always returns null.
	 */
	public Object execute( ExecutionEvent event ) throws ExecutionException
	{		
		final IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindowChecked( event );
		if (activeWorkbenchWindow instanceof WorkbenchWindow)
		{
			BreadCrumbModelManager.getInstance().toggleBreadCrumbTagState((WorkbenchWindow) activeWorkbenchWindow);
		}		
		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) 
	{
		// The window comes from the element's own service locator, so each window's menu reflects
		// that window's state.
		IWorkbenchLocationService wls = element.getServiceLocator().getService(IWorkbenchLocationService.class);
		final IWorkbenchWindow window = wls.getWorkbenchWindow();
		if (window != null && window instanceof WorkbenchWindow) {
			boolean toggleState = BreadCrumbModelManager.getInstance().getIsBreadcrumbVisible((WorkbenchWindow) window);
			if (toggleState)
			{
				element.setText( Messages.Breadcrumb_toggle_hide_label );
				element.setTooltip( Messages.Breadcrumb_toggle_hide_tooltip );
				element.setChecked( true );
			}
			else
			{
				element.setText( Messages.Breadcrumb_toggle_show_label );
				element.setTooltip( Messages.Breadcrumb_toggle_show_tooltip );
				element.setChecked( false );
			}		
		}
	}

	public static void refresh(WorkbenchWindow activeWorkbenchWindow) 
	{
		final ICommandService commandService = activeWorkbenchWindow.getService( ICommandService.class );
		// A null filter refreshes every element of the command.
		commandService.refreshElements( ToggleBreadCrumbCommandHandler.TOGGLE_BREADCRUMBCOMMAND_ID, null );
	}
}
