/*
 * Opens an empty browser editor from a workbench-window action, once the checks in run pass. The
 * check through vU comes first, then the supported-platform test, then, on Linux only, a browser
 * compatibility test. The lifecycle and selection callbacks are empty, so the action keeps no
 * state between runs.
 */
package com.privavik.eclipse.web20.action;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenWeb20BrowserAction implements IWorkbenchWindowActionDelegate {
	public void dispose() {
	}

	public void init(IWorkbenchWindow theWindow) {
	}

	public void run(IAction action) {
		try {
			// A false result or a PrivavikCoreRTException ends the action silently, before any
			// platform check or dialog.
			if( !vU.A__111164asdfae2342fa(true) )
				return;
		} catch( PrivavikCoreRTException ex ) {
			// bail out
			return;
		}
		// An unsupported platform gets an information dialog on the active shell, and no editor is
		// created.
		if( !JSDebugPlugin.isSupportedPlatform() ) {
			MessageDialog.openInformation(
				UIUtil.getActiveShell(), 
				Messages.OpenWeb20BrowserAction_platformCheckDialog_title, 
				Messages.OpenWeb20BrowserAction_platformCheckDialog_message );
			return;
		}
		// Any non-null message from the Linux compatibility test stops the action; the message
		// itself is not used here.
		if( Util.isLinuxPlatform() ) {
			String message = JSDebugPlugin.testAndReportBrowserCompatibility( true );
			if( message != null ) return;
		}
		// This is reached only when every earlier check has passed.
		JSDebugPlugin.getDefault().createBrowserEditor(""); //$NON-NLS-1$
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
