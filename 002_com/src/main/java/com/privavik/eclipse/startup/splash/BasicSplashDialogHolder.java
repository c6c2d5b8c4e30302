/*
 * Creates and remembers the current splash dialog, choosing its class by mode. The
 * display-and-point variant builds a startup splash from the stored workspace data and title, so
 * the two setters must be called first to take effect. The parent-shell variant picks a workbench
 * progress dialog once the workbench exists and a basic splash before that.
 */
package com.privavik.eclipse.startup.splash;

import com.privavik.eclipse.startup.progress.CustomProgressMonitorPart;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class BasicSplashDialogHolder implements ISplashDialogHolder {

	private ChooseWorkspaceData chooseWorkspaceData;
	private String splashTitle = "Launch";

	private AbstractSplashDialog splashDialog;

	@Override
	public AbstractSplashDialog createShell(Display display, Point center) {
		splashDialog = new StartupSplashDialog(display, center,
				chooseWorkspaceData, splashTitle);
		return splashDialog;
	}

	@Override
	public AbstractSplashDialog createShell(Shell parentShell) {
		if (Workbench.getInstance() != null) {
			splashDialog = new WorkbenchProgressDialog(parentShell);
		} else {
			splashDialog = new BasicSplashDialog(parentShell);
		}
		return splashDialog;
	}

	/**
	 * Valid only after createShell, and returns null until the dialog's contents are created.
	 */
	@Override
	public CustomProgressMonitorPart getProgressMonitor() {
		return splashDialog.getProgressMonitor();
	}

	@Override
	public AbstractSplashDialog getShell() {
		return splashDialog;
	}

	@Override
	public void closeShell() {
		if (splashDialog != null) {
			splashDialog.close();
		}
	}

	@Override
	public void setWorkspaceData(ChooseWorkspaceData chooseWorkspaceData) {
		this.chooseWorkspaceData = chooseWorkspaceData;
	}

	@Override
	public void setSplashTitle(String splashTitle) {
		this.splashTitle = splashTitle;
	}

}
