package com.privavik.javascript.debug.ui.editor;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * <code>NewWebBrowserWizard</code> creates a new browser editor.
 * 
 */
public class NewWebBrowserWizard extends Wizard implements INewWizard {

	public NewWebBrowserWizard() {
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public boolean performFinish() {
		try {
			// A false result or a PrivavikCoreRTException cancels the finish; returning false
			// keeps the wizard open and creates no editor.
			if (!vU.A__111164asdfae2342fa(true))
				return false;
		} catch (PrivavikCoreRTException e) {
			return false;
		}

		// is this a supported platform?
		if (!JSDebugPlugin.isSupportedPlatform()) {
			MessageDialog.openInformation(UIUtil.getActiveShell(),Messages.NewWebBrowserWizard_supportedPlatformDialog_title,Messages.NewWebBrowserWizard_supportedPlatformDialog_message);				 
			return false;
		}

		// if Linux, test the Mozilla browser compatibility
		if (Util.isLinuxPlatform()) {
			// A non-null result means the browser failed the compatibility test, so no editor is
			// created.
			String error = JSDebugPlugin.testAndReportBrowserCompatibility(true);
			if (error != null)
				return false;
		}

		// create a new browser editor
		JSDebugPlugin.getDefault().createBrowserEditor(""); //$NON-NLS-1$

		return true;
	}
}
