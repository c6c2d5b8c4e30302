/*
 * Opens the REST Explorer editor on platforms that can host XULRunner, and shows an information
 * dialog on platforms that cannot.
 */
package com.privavik.eclipse.ws.xfire.actions;

import com.privavik.eclipse.code.ui.action.LicenseValidatingAction;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import org.eclipse.atf.mozilla.ide.core.MozillaHelper;
import org.eclipse.atf.mozilla.ide.ui.browser.MozBrowserEditorInput;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Action that launches the REST Explorer editor.
 */
public class LaunchRESTEAction extends LicenseValidatingAction {

	/**
	 * REST Explorer editor ID.
	 */
	public static final String REST_EXPLORER_ID = "com.privavik.eclipse.ws.RESTExplorerEditor"; //$NON-NLS-1$
	
	/**
	 * The label comes from Messages, and the icon is loaded from the plugin's icons folder.
	 */
	public LaunchRESTEAction() {	
		setText (Messages.LaunchRESTEAction_title);
		setImageDescriptor(XFireCore.getDefault().getImageDescriptor("icons/rest_explorer_action.gif")); //$NON-NLS-1$
	}

	public void basicRun() {
		if (!isRESTExplorerSupported()) {
			// A null parent is passed, so the dialog does not depend on any particular window.
			MessageDialog.openInformation(null, Messages.LaunchRESTEAction_title_unsupported_platform,
					Messages.LaunchRESTEAction_message_unsupported_platform);
			return;
		}
		// Runs before the browser editor input is built and opened; keep this order when changing
		// the launch sequence.
		MozillaHelper.definedContributedXulRunner();
		MozBrowserEditorInput input = new MozBrowserEditorInput(""); //$NON-NLS-1$
		EditorUtil.openEditor(input, REST_EXPLORER_ID);
	}
	
	/**
	 * Supported if the platform supports XULRunner.
	 */
	public static boolean isRESTExplorerSupported() {
		// Public and static, so callers can check support without an action instance; basicRun
		// uses it as its guard.
		return PlatformUtil.isSupportedXULRunnerPlatform(false);
	}
}
