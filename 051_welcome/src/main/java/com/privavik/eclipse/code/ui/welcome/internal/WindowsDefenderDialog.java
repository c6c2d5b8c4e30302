/*
 * Modal JFace dialog that lists the paths from a Windows Defender check result whose status is
 * false and offers two choices. "Fix Automatically" is the default OK button, and "Fix Manually"
 * closes the dialog with DETAILS_ID, so the caller reads the choice from the return code of
 * open().
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.elevation.win32.windowsdefender.WindowsDefenderChecker.CheckResult;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.nio.file.Path;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class WindowsDefenderDialog extends Dialog {

	private CheckResult result;

	/**
	 * The result is kept and read only when the dialog area is built, so it must be set before
	 * open is called.
	 */
	protected WindowsDefenderDialog(Shell shell, CheckResult result) {
		super(shell);
		this.result = result;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Windows Defender Fix"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(mainComposite);

		Label descriptionLabel = new Label(mainComposite, SWT.WRAP);
		descriptionLabel.setText(
				"The following directories are being monitored by Windows Defender. Click \"Fix Automatically\" to exclude them from Windows Defender monitoring:"); //$NON-NLS-1$
		// The 500-pixel width hint lets the wrapping label break into lines instead of widening
		// the dialog.
		GridDataFactory.fillDefaults().hint(500, SWT.DEFAULT).applyTo(descriptionLabel);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		StyledText text = new StyledText(mainComposite, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setAlwaysShowScrollBars(false);
		GridDataFactory.fillDefaults().hint(500, SWT.DEFAULT).applyTo(text);

		// Only list paths that are not excluded already
		StringBuilder sb = new StringBuilder();
		// Each path with a false status becomes one line, so "C:\a" and "C:\b" yield
		// "C:\a\nC:\b\n"; paths with a true status are left out.
		for (Entry<Path, Boolean> nextEntry : result.pathStatus.entrySet()) {
			if (!nextEntry.getValue()) {
				sb.append(nextEntry.getKey().toString()).append("\n"); //$NON-NLS-1$
			}
		}
		text.setText(sb.toString());

		applyDialogFont(mainComposite);
		return mainComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, "Fix Automatically", true); //$NON-NLS-1$
		// DETAILS_ID is not handled by Dialog's default button processing, so the listener sets
		// the return code and closes the dialog itself; openFixDialog tests for this value.
		Button manuallyButton = createButton(parent, IDialogConstants.DETAILS_ID, "Fix Manually", false); //$NON-NLS-1$
		manuallyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(IDialogConstants.DETAILS_ID);
				close();
			}
		});
	}
}
