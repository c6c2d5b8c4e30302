/*
 * Wizard dialog that forwards each page change to its LicenseEnforcementWizard and keeps a
 * Cancel-enabled flag that survives button refreshes. With TILE_LAYOUT_HINT it opens offset from
 * its parent shell instead of at the default position.
 */
package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class LicenseEnforcementWizardDialog extends WizardDialog {

	public final static int DEFAULT_LAYOUT_HINT = 0;
	public final static int TILE_LAYOUT_HINT = 1;

	/**
	 * Stored so that updateButtons can reapply it, and so a choice made before the Cancel button
	 * exists is not lost.
	 */
	private boolean cancelEnabled = true;
	private int layoutHint = DEFAULT_LAYOUT_HINT;

	public LicenseEnforcementWizardDialog(Shell shell,
			final LicenseEnforcementWizard wizard) {
		this(shell, wizard, DEFAULT_LAYOUT_HINT);
	}

	public LicenseEnforcementWizardDialog(Shell shell,
			final LicenseEnforcementWizard wizard, int layoutHint) {
		super(shell, wizard);
		this.layoutHint = layoutHint;

		addPageChangedListener(new IPageChangedListener() {

			public void pageChanged(PageChangedEvent event) {
				wizard.currentPageUpdated((IWizardPage) event
						.getSelectedPage());
			}

		});

	}

	public void setCancelEnabled(boolean enable) {
		this.cancelEnabled = enable;
		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		// getButton returns null until the button bar is created, and the button may already be
		// disposed after the dialog closes.
		if (cancelButton != null && !cancelButton.isDisposed()) {
			cancelButton.setEnabled(enable);
		}
	}

	public void updateButtons() {
		// Reapplying the flag here makes every container refresh restore the stored Cancel state.
		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		if (cancelButton != null) {
			cancelButton.setEnabled(cancelEnabled);
		}
		super.updateButtons();
	}

	protected Point getInitialLocation(Point initialSize) {
		if (layoutHint == DEFAULT_LAYOUT_HINT)
			return super.getInitialLocation(initialSize);

		Composite parent = getParentShell();
		Monitor mon = getShell().getDisplay().getPrimaryMonitor();
		if (parent != null) {
			mon = parent.getMonitor();
		}
		Rectangle monBounds = mon.getClientArea();

		Point centerDisplay;

		// The dialog's top-left corner goes 50 pixels right of and below the parent's, clamped so
		// its right and bottom edges stay inside the monitor's client area. Example: with monitor
		// x 0, width 1920, dialog width 600 and parent x 1500, x is min(1550, 1320) = 1320.
		if (parent != null) {
			// tile with parent
			int x = Math.min(parent.getLocation().x + 50, monBounds.x
					+ monBounds.width - initialSize.x);
			int y = Math.min(parent.getLocation().y + 50, monBounds.y
					+ monBounds.height - initialSize.y);
			centerDisplay = new Point(x, y);
		} else {
			// Without a parent, the tile hint falls back to the default placement.
			centerDisplay = super.getInitialLocation(initialSize);
		}
		return centerDisplay;
	}

}
