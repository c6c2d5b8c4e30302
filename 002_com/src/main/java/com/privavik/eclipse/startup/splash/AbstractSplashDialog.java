/*
 * Base for a borderless, non-blocking splash window that works in two modes. Before the workbench
 * exists it is centered on a given screen point and takes the product title and default images.
 * Once the workbench exists it is centered over its parent shell. Subclasses supply the fixed size
 * through the two abstract getters and fill progressMonitor, which callers read back through
 * getProgressMonitor.
 */
package com.privavik.eclipse.startup.splash;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.progress.CustomProgressMonitorPart;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;

public abstract class AbstractSplashDialog extends org.eclipse.jface.window.Window {

	private Display display; // only non-null for welcome mode
	private Point center; // only non-null for welcome mode
	protected CustomProgressMonitorPart progressMonitor;

	public AbstractSplashDialog(Display display, Point center) {
		super((Shell)null);
		this.display = display;
		this.center = center;
		setBlockOnOpen(false);
	}

	public AbstractSplashDialog(Shell parentShell) {
		super(parentShell);
		setBlockOnOpen(false);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setData("org.eclipse.e4.ui.css.disabled", Boolean.TRUE);
		newShell.setSize(getDialogWidth(), getDialogHeight());

		// The mode is picked by whether the workbench instance exists, not by which constructor
		// ran: this branch reads display and center, the other reads the parent shell. Example:
		// center (1000, 600) with a 620x110 dialog gives location (690, 545).
		if (Workbench.getInstance() == null) {
			newShell.setImages(Window.getDefaultImages());

			newShell.setLocation(center.x - getDialogWidth() / 2, center.y
					- getDialogHeight() / 2);

			// clear the shell on the display so application can use it
			display.setData(SplashShellManager.SPLASH_SHELL_KEY, null);
			newShell.setText(PrivavikProduct.getCurrentProduct().getTitle());
		} else {
			Point parentSize = getParentShell().getSize();
			Point parentLocation = getParentShell().getLocation();
			newShell.setLocation(parentLocation.x
					+ (parentSize.x - getDialogWidth()) / 2, parentLocation.y
					+ (parentSize.y - getDialogHeight()) / 2);
		}
	}

	@Override
	protected int getShellStyle() {
		return SWT.BORDER;
	}
	
	@Override
	public int open() {
		int res = super.open();
		if (Workbench.getInstance() == null) {
			getShell().forceActive();
		}
		return res;
	}

	protected abstract int getDialogHeight();

	protected abstract int getDialogWidth();

	public CustomProgressMonitorPart getProgressMonitor() {
		return progressMonitor;
	}
}
