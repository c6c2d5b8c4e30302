package com.privavik.eclipse.startup;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers for the startup dialogs: picking a new workspace folder with checks, detecting
 * blank text, and building the browse icon. The picker returns a path or null, and the launch
 * variant passes an accepted path to the welcome dialog.
 */
public class StartupUtil {

	private static final String ROOT_NOT_ALLOWED_TITLE = "Root folder can't be workspace"; //$NON-NLS-1$
	private static final String ROOT_NOT_ALLOWED_MSG = "Root/drive root folder can't be used as a workspace"; //$NON-NLS-1$
	private static final String WORKSP_LOCKED_TITLE = "Workspace in use"; //$NON-NLS-1$
	private static final String WORKSP_LOCKED_MSG = "Workspace %s is already in use. Choose another one."; //$NON-NLS-1$

	public static String requestAddWorkspace(Shell shell) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText("Add Workspace"); //$NON-NLS-1$

		String selected = dialog.open();
		if (selected != null) {
			// A path with no name elements is a file-system or drive root, such as / or C:\; it is
			// refused and null is returned, as when the user cancels.
			if (new File(selected).toPath().getNameCount() == 0) {
				MessageDialog.openWarning(shell, ROOT_NOT_ALLOWED_TITLE, ROOT_NOT_ALLOWED_MSG);
				selected = null;
			}
		}
		
		return selected;
	}
	
	/**
	 * A chosen folder is handed to the dialog only if it is not a root and WorkspaceDataProvider
	 * reports it as unlocked. Otherwise a warning is shown and nothing else happens.
	 */
	public static void requestAddWorkspaceAndLaunch(Shell shell, AbstractWelcomeDialog dialog) {
	    String selected = requestAddWorkspace(shell);
        if (selected != null) {
            if (new File(selected).toPath().getNameCount() == 0) {
                MessageDialog.openWarning(shell, ROOT_NOT_ALLOWED_TITLE, ROOT_NOT_ALLOWED_MSG);
            } else if (WorkspaceDataProvider.isLocked(selected)) {
                MessageDialog.openWarning(shell, WORKSP_LOCKED_TITLE, String.format(WORKSP_LOCKED_MSG, selected));
            } else {
                dialog.workspaceChoosed(selected);
            }
        }
    }

	public static boolean isNullOrEmpty(String theString) {
		// Whitespace-only text counts as empty: for example "  " trims to length 0 and returns
		// true.
		return theString == null || theString.trim().length() == 0;
	}

	public static Image getBrowseIcon() {
		// Builds a 16 pixel orange folder-open icon through UIHelper on every call.
		return UIHelper.createIcon(WebIcon.lookupByID("fontawesome:folder-open", true), 16, IconColor.orange);
	}

}
