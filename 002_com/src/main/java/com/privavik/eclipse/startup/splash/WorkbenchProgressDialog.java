/*
 * Progress window shown over a parent shell once the workbench exists, so no bundle listener is
 * attached. It uses a workbench-specific monitor that is given this dialog. It takes its title
 * text and icon from the startup operation executor, falling back to the inherited title and run
 * icon when either is null or empty.
 */
package com.privavik.eclipse.startup.splash;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.progress.WorkbenchProgressMonitorPart;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkbenchProgressDialog extends BasicSplashDialog {

	public WorkbenchProgressDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Same as the inherited version but without the 12-pixel top indent.
	 */
	protected void createProgressMonitor(FormToolkit toolkit, Composite rightComposite) {
		progressMonitor = new WorkbenchProgressMonitorPart(rightComposite, toolkit, this);
		progressMonitor.setOverrideName(StartupPlugin.getDefault().getStartupOperationExecutor().getSpecialProgessMessage());
		
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(
				progressMonitor);
		toolkit.adapt(progressMonitor);
	}

	@Override
	protected String getTitleIconText() {
		String progressTitle = StartupPlugin.getDefault().getStartupOperationExecutor().getProgressTitle();
		return !PlatformUtil.isNullOrEmpty(progressTitle) ? progressTitle : super.getTitleIconText();
	}

	@Override
	protected String getTitleIconId() {
		String iconId = StartupPlugin.getDefault().getStartupOperationExecutor().getProgressIconId();
		return !PlatformUtil.isNullOrEmpty(iconId) ? iconId : super.getTitleIconId();
	}
}
