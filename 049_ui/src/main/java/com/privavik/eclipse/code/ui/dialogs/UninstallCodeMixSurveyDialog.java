/*
 * Opens a modal dialog with title bar and border that blocks until closed. Its body is a licensing
 * control container showing the first page of a leaving survey started for an uninstall. When the
 * container reports the survey result through trackLeaving, the shell is disposed, which ends the
 * blocking open.
 */
package com.privavik.eclipse.code.ui.dialogs;

import com.privavik.eclipse.code.controls.ContainerMode;
import com.privavik.eclipse.code.dialogs.ShellLicensingControlContainer;
import com.privavik.eclipse.code.ui.LeavingCodeMixPage1;
import com.privavik.eclipse.code.ui.LeavingSurveyResult;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class UninstallCodeMixSurveyDialog extends Window {

	private ContainerMode containerMode;

	public UninstallCodeMixSurveyDialog(Shell parentShell) {
		super(parentShell);
		setBlockOnOpen(true);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
		// INHERIT_FORCE makes every child draw with the shell's background.
		newShell.setBackgroundMode(SWT.INHERIT_FORCE);
	}

	/**
	 * Subclasses may override this to change the title that configureShell sets.
	 */
	protected String getDialogTitle() {
		return "Unistalling CodeMix";
	}

	@Override
	protected Control createContents(Composite parent) {
		ShellLicensingControlContainer compositeContainer = new ShellLicensingControlContainer(
				parent, null, containerMode) {

			@Override
			public void trackLeaving(LeavingSurveyResult surveyResult) {
				getShell().dispose();
			}

		};

		compositeContainer
				.showContent(new LeavingCodeMixPage1(new LeavingSurveyResult(
						LeavingSurveyResult.LeavingTrigger.Uninstall)));

		return compositeContainer.getControl();
	}
}
