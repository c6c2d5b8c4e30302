/*
 * Shows a blocking, application-modal window that hosts a leaving survey while CodeMix is being
 * fully disabled. createContents puts the first survey page into a licensing container. That
 * container's trackLeaving callback sends the answers to SurveyService, runs the caller's callback
 * if a restart was requested, and disposes the shell, which lets the blocking open() return.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.controls.ContainerMode;
import com.privavik.eclipse.code.dialogs.ShellLicensingControlContainer;
import com.privavik.eclipse.code.ui.LeavingCodeMixPage1;
import com.privavik.eclipse.code.ui.LeavingSurveyResult;
import com.privavik.eclipse.code.ui.survey.SurveyResult;
import com.privavik.eclipse.code.ui.survey.SurveyService;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DisabledCodeMixSurveyDialog extends Window {

	private Runnable onSuccessRunnable;
	private ContainerMode containerMode;
	private Runnable onSuccess;

	/**
	 * Blocking plus modal style make open() wait until trackLeaving disposes the shell or the user
	 * closes the window; onSuccess runs only from trackLeaving.
	 */
	protected DisabledCodeMixSurveyDialog(Shell parentShell, Runnable onSuccess) {
		super(parentShell);
		this.onSuccess = onSuccess;
		setBlockOnOpen(true);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
		newShell.setBackgroundMode(SWT.INHERIT_FORCE);
	}

	protected String getDialogTitle() {
		return "Disabling CodeMix";
	}

	@Override
	protected Control createContents(Composite parent) {
		ShellLicensingControlContainer compositeContainer = new ShellLicensingControlContainer(parent, onSuccessRunnable,
				containerMode) {

			@Override
			public void trackLeaving(LeavingSurveyResult surveyResult) {
				// The survey is tagged "codemix.disable", and the leaving reason is sent as its
				// enum constant's name.
				SurveyResult result = new SurveyResult("codemix.disable",
						surveyResult.getReason().name(), surveyResult.getNotesPositive(),
						surveyResult.getNotesImprovements(), surveyResult.getEmail());
				// track leaving
				SurveyService.getInstance().sendSurveyResult(result);
				if (surveyResult.isRestartRequested()) {
					// The qualified this reaches the dialog's field, because this code runs inside
					// the anonymous container instance.
					DisabledCodeMixSurveyDialog.this.onSuccess.run();
				}
				getShell().dispose();
			}

			@Override
			public ContainerMode getContainerMode() {
				return ContainerMode.IN_DIALOG;
			}

		};
		
		compositeContainer.showContent(new LeavingCodeMixPage1(new LeavingSurveyResult(LeavingSurveyResult.LeavingTrigger.DisableCodeMixFully))
		);
		return compositeContainer.getControl();
	}

	/**
	 * Parents the dialog to the active workbench shell and returns the Window return code once the
	 * blocking open() ends.
	 */
	public static int openDialog(Runnable onSuccess) {
		Shell activeShell = PlatformUIUtil.getActiveShell();
		DisabledCodeMixSurveyDialog dialog = new DisabledCodeMixSurveyDialog(activeShell, onSuccess);
		return dialog.open();
	}
}
