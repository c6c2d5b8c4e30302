/*
 * Shows the last activation page. createControl builds heading, message and hint labels, adds an
 * email field and a skip checkbox only when GSDCController was inactive at construction, and calls
 * showCompletion to fill them with a success state. The wizard can then retitle the page with
 * showWebCompletion, or report a failure with showAutomatedStatus, which hides the email group and
 * clears activationSuccessful. While the email fields exist, each change runs validate, and
 * getEmail returns the address to register, or null.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.activation.ProductRegistrar;
import com.privavik.eclipse.core.gsdc.GSDCController;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Obtains user email
 * 
 */
public class CompletionActivationWizardPage extends ActivationBaseWizardPage
		implements IDialogFieldListener {

	private static final String PAGE_NAME = "LICENSE_WIZARDPAGE"; //$NON-NLS-1$

	private IWizardPage previousPage;

	private Label headingLabel;
	private Label messageLabel;
	private Label hintLabel;
	private SimpleStringDialogField emailField;
	private SelectionButtonDialogField skipRegistrationField;
	/**
	 * Read once in the constructor; when true, emailGroup, emailField and skipRegistrationField
	 * are never created, so code touching them must check this first.
	 */
	private boolean gsdcActive;
	/**
	 * Set true by showCompletion and false by the failure branch of showAutomatedStatus; validate
	 * lets the page complete only while it is true.
	 */
	private boolean activationSuccessful;
	private Composite emailGroup;

	/**
	 * Constructor
	 */
	public CompletionActivationWizardPage() {
		super(PAGE_NAME);
		setTitle("Product Activation Complete");
		setDescription("Activation process completed successfully");
		gsdcActive = GSDCController.getInstance().isActive();

	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		headingLabel = new Label(container, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = convertWidthInCharsToPixels(50);
		headingLabel.setLayoutData(gd);

		messageLabel = new Label(container, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = convertWidthInCharsToPixels(5);
		gd.widthHint = convertWidthInCharsToPixels(50);
		gd.verticalIndent = 10;
		messageLabel.setLayoutData(gd);

		hintLabel = new Label(container, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = convertWidthInCharsToPixels(5);
		gd.widthHint = convertWidthInCharsToPixels(50);
		gd.verticalIndent = 20;
		hintLabel.setLayoutData(gd);

		if (!gsdcActive) {
			emailGroup = new Composite(container, SWT.NONE);
			emailGroup.setLayout(new GridLayout(3, false));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = convertWidthInCharsToPixels(5);
			emailGroup.setLayoutData(gd);

			this.emailField = new SimpleStringDialogField();
			this.emailField.setLabelText("Email:");
			this.emailField.getLabelControl(emailGroup);
			gd = new GridData();
			gd.widthHint = convertWidthInCharsToPixels(25);
			emailField.getTextControl(emailGroup).setLayoutData(gd);

			String email = ProductRegistrar.getSavedEmail();
			if (email != null)
				emailField.setText(email);

			emailField.setDialogFieldListener(this);

			this.skipRegistrationField = new SelectionButtonDialogField(
					SWT.CHECK);
			skipRegistrationField.setLabelText("Do not register at this time");
			skipRegistrationField.doFillIntoGrid(emailGroup, 2);
			skipRegistrationField.setDialogFieldListener(this);

		}

		setControl(container);
		// The labels must exist before this call because showCompletion writes to them, so the
		// page starts in the success state until the wizard reports otherwise.
		showCompletion();
	}

	/**
	 * Must run after createControl, since it writes to the labels. The failure branch clears
	 * activationSuccessful, so later validate calls keep the page incomplete even with a valid
	 * email.
	 */
	void showAutomatedStatus(IStatus status) {
		if (status.isOK()) {
			setTitle("Automated Activation Process Complete");
			setErrorMessage(null);
			showCompletion();
		} else {
			// Null when gsdcActive kept createControl from building it.
			if (emailGroup != null)
				emailGroup.setVisible(false);
			activationSuccessful = false;
			setTitle("Automated Activation Process Error");
			setErrorMessage("Automated activation was not successful");
			headingLabel
					.setText("The online activation process experienced the following problem:");
			messageLabel.setText(status.getMessage());
			hintLabel
					.setText("Click \"Back\" to choose a different activation method or to retry automated activation.");
			setPageComplete(false);
		}
	}

	/**
	 * With no stored previous page, getPreviousPage returns null, and updateButtons makes the
	 * container refresh its Back button to match.
	 */
	public void disableBackButton() {
		setPreviousPage(null);
		getContainer().updateButtons();
	}

	void showWebCompletion() {
		setTitle("Web Activation Process Complete");
		setErrorMessage(null);
		showCompletion();
	}

	void showCompletion() {
		activationSuccessful = true;
		headingLabel.setText("Congratulations!");
		String message;
		String hint = null;
		if (gsdcActive) {
			message = "MyEclipse has been successfully activated using the Acme Secure Distribution Server.";
			hintLabel.setText(""); //$NON-NLS-1$
		} else {
			// Re-shows the group that a failed automated attempt may have hidden; this branch runs
			// only when gsdcActive is false, so createControl built it.
			emailGroup.setVisible(true);
			message = PlatformUtil.isMobiOne() ?
				"Your MobiOne Studio license has been successfully activated. " +
				"Thank you for choosing MobiOne. " +
				"The license activation code has been saved to the \\.mobione\\mobione.lic " +
				"file in your home directory." :
				"MyEclipse has been successfully activated. " +
				"The product activation code was saved to the " +
				".myeclipse.properties file in your user directory.";
			if (!PlatformUtil.isMobiOne()) {
				// In SWT label text "&&" renders as a single "&", because a lone "&" marks a
				// mnemonic.
				hint = "To register your copy of MyEclipse, please enter your email address below && click Finish.";
				hintLabel.setText(hint);
			} else {
				hintLabel.setText(""); //$NON-NLS-1$
			}
		}
		messageLabel.setText(message);
		// Clearing the previous page stops the container from offering Back once activation has
		// succeeded.
		setPreviousPage(null);
		// Without email fields there is nothing to check, so the page completes at once; otherwise
		// validate, which reads those fields, decides.
		if (gsdcActive)
			setPageComplete(true);
		else
			validate();
	}

	public void setPreviousPage(IWizardPage page) {
		super.setPreviousPage(page);
		this.previousPage = page;
	}

	/**
	 * WizardPage's own version asks the wizard when its stored page is null; returning the field
	 * directly makes null here really mean no previous page.
	 */
	public IWizardPage getPreviousPage() {
		return previousPage;
	}

	/**
	 * Runs only when the email fields exist. Example: with skip unchecked, " a@b " is trimmed
	 * before PlatformUtil.isValidEmail; if that check fails, an ERROR status shows on the page and
	 * it stays incomplete. With skip checked the status is OK, so completion depends only on
	 * activationSuccessful.
	 */
	protected IStatus validate() {

		IStatus status = StatusInfo.OK_STATUS;

		if (!skipRegistrationField.isSelected()) {
			if (!PlatformUtil.isValidEmail(emailField.getText().trim())) {
				status = new StatusInfo(IStatus.ERROR,
						"Please enter a valid email address");
			}
		}

		setPageComplete(!status.matches(IStatus.ERROR) && activationSuccessful);
		StatusUtil.applyToStatusLine(this, status);
		return status;
	}

	/**
	 * Null means no registration address should be used.
	 */
	public String getEmail() {
		if (gsdcActive || skipRegistrationField.isSelected())
			return null;
		return emailField.getText().trim();
	}

	/**
	 * Checking skip disables the email field and unchecking re-enables it; every change, including
	 * typing, re-runs validate.
	 */
	public void dialogFieldChanged(DialogField field) {
		if (field == skipRegistrationField) {
			emailField.setEnabled(!skipRegistrationField.isSelected());
		}
		validate();
	}
	
	public boolean isActivationSuccessful() {
		return activationSuccessful;
	}
	
}
