/*
 * Command handler that asks the user for a folder and makes it a light project named after that
 * folder. The dialog is parented on the event's active shell, or on the workbench's active shell
 * when the event has none.
 */
package com.privavik.eclipse.core.ui.lightproject;

import com.privavik.eclipse.core.lightproject.LightProjectUtilities;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenFolderAsLightProjectCommand extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		if (shell == null)
			shell = PlatformUIUtil.getActiveShell();
		
		DirectoryDialog dialog = new DirectoryDialog(shell, SWT.OPEN);
		dialog.setMessage("Select folder to import as a project");
		String result = dialog.open();
		// A cancelled dialog returns null, which ends the command without creating anything.
		if (result == null)
			return null;
		File folder = new File(result);
		try {
			LightProjectUtilities.createLightProject(folder, folder.getName());
		} catch (CoreException e) {
			// Creation failures are rethrown as ExecutionException with the original CoreException
			// kept as the cause.
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}

}
