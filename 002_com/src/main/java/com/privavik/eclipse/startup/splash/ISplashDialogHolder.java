/*
 * Contract for creating, reaching and closing one splash dialog, either at a screen point or over
 * a parent shell, plus the workspace data and title it shows.
 */
package com.privavik.eclipse.startup.splash;

import com.privavik.eclipse.startup.progress.CustomProgressMonitorPart;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public interface ISplashDialogHolder {

	AbstractSplashDialog createShell(Display display, Point center);
	AbstractSplashDialog createShell(Shell parentShell);
	CustomProgressMonitorPart getProgressMonitor();
	AbstractSplashDialog getShell();
	void closeShell();

	void setWorkspaceData(ChooseWorkspaceData chooseWorkspaceData);
	void setSplashTitle(String splashTitle);

}
