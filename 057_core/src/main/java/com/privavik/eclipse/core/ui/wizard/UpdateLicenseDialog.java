/*
 * Lets the user enter or replace a subscriber ID and subscription code, checks them as they
 * change, and shows both a validation line and an activation status. createContents relies on the
 * superclass to build the widgets through createDetailsArea. It then fills the fields from the
 * stored license, with the code masked, attaches EditStartListener and runs one field-change pass.
 * Until the first key or mouse press in either field, validate checks the stored license, not the
 * masked text. The first edit clears the code field and switches validation to the typed values.
 * The primary button stores the typed key only if editing started, then opens the activation
 * options dialog.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.gsdc.GSDCController;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import com.privavik.eclipse.core.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.ActivationPolicy;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpdateLicenseDialog extends PrivavikCoreLicenseDialog {

	/**
	 * Identifier of the primary button that buttonPressed handles; 18 is the identifier of the
	 * close or later link.
	 */
	private static final int PRIMARY_BUTTON_ID = 20;
	/**
	 * Read once in the constructor; when true, both text fields are disabled and the find-code
	 * link is omitted.
	 */
	private boolean gsdcActive = false;

	private Label validationLabel;
	private SimpleStringDialogField subscriberIdField;
	private SimpleStringDialogField subscriptionCodeField;

	/**
	 * Becomes true on the first key or mouse press in either field; buttonPressed saves the fields
	 * only if it is set.
	 */
	private boolean editStarted;

	/**
	 * While true, validate checks the stored licensee and code, because the code field shows only
	 * a masked form that would not validate.
	 */
	private boolean useStoredLicense = true;

	private EditStartListener editListener;

	private Label activationLabel;

	public enum UpdateLicenseDialogMode {
		NORMAL_FLOW, EXTEND_TRIAL_FLOW, PURCHASE_FLOW
	}

	private UpdateLicenseDialogMode mode;

	/**
	 * Adds SWT.NO_TRIM to the shell style and captures the GSDC state before any widgets are
	 * created.
	 */
	public UpdateLicenseDialog(Shell shell, UpdateLicenseDialogMode mode) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.NO_TRIM);
		gsdcActive = GSDCController.getInstance().isActive();
		this.mode = mode;
	}

	public UpdateLicenseDialog(Shell shell) {
		this(shell, UpdateLicenseDialogMode.NORMAL_FLOW);
	}

	@Override
	protected void setShellTitleMessage() {
		title = "Enter your license key";
	}

	@Override
	protected Control createContents(Composite ancestor) {
		// populateFields needs the text controls that createDetailsArea makes during
		// super.createContents, so it must run after that call.
		Control res = super.createContents(ancestor);
		populateFields();
		dialogFieldChanged(null);
		return res;
	}

	@Override
	protected void createDetailsArea(Composite parent) {
		// The normal flow asks the user to update the details; the other two flows say which page
		// was opened, either "trial extension" or "purchase".
		if (mode == UpdateLicenseDialogMode.NORMAL_FLOW)
			createWrappedLabel(parent).setText(
				getProductMessage("Enter or update your license subscription details to get the most from {0}."));
		else
			createWrappedLabel(parent)
					.setText(
							MessageFormat
									.format(
											"We''ve opened the {0} page in your browser. Follow the instructions, and then enter the Subscriber ID and Code in the fields below.",
											mode == UpdateLicenseDialogMode.EXTEND_TRIAL_FLOW ? "trial extension"
													: "purchase"));

		Composite container = createGridLayoutComposite(parent, 2);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridLayout) container.getLayout()).verticalSpacing = 20;

		subscriberIdField = createStringDF("Your subscriber ID:", container, -1);
		setLabelStyle(subscriberIdField.getLabelControl(null));
		subscriptionCodeField = createStringDF("Subscription code:", container, -1);
		setLabelStyle(subscriptionCodeField.getLabelControl(null));
		if (gsdcActive) {
			subscriberIdField.getTextControl(null).setEnabled(false);
			subscriptionCodeField.getTextControl(null).setEnabled(false);
		}

		Label validationLabel1 = new Label(container, SWT.WRAP);
		validationLabel1.setText("Validation of License:");
		setLabelStyle(validationLabel1);

		validationLabel = new Label(container, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		validationLabel.setLayoutData(gd);
		setLabelStyle(validationLabel);

		Label activationLabel1 = new Label(container, SWT.WRAP);
		activationLabel1.setText("Activation Status:");
		setLabelStyle(activationLabel1);

		activationLabel = new Label(container, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		activationLabel.setLayoutData(gd);
		activationLabel.setText("N/A");
		setLabelStyle(activationLabel);
	}

	protected void populateFields() {
		// setTextWithoutUpdate fills the fields without triggering the field-change path;
		// validation runs once afterwards from createContents.
		subscriberIdField.setTextWithoutUpdate(LicenseUtil.getCurrentLicensee());
		subscriptionCodeField.setTextWithoutUpdate(LicenseUtil.maskCode(LicenseUtil
				.getCurrentLicenseCode(), 4));

		editListener = new EditStartListener();
		subscriberIdField.getTextControl(null).addKeyListener(editListener);
		subscriberIdField.getTextControl(null).addMouseListener(editListener);
		subscriptionCodeField.getTextControl(null).addKeyListener(editListener);
		subscriptionCodeField.getTextControl(null).addMouseListener(editListener);
	}

	@Override
	protected void createLinks(Composite parent) {
		// Three columns without the find-code link, four with it.
		int numColumns = 3;

		// Label is "Close" in the normal flow and "Later" otherwise; both use identifier 18, which
		// buttonPressed handles by closing.
		createHyperlink(parent, mode == UpdateLicenseDialogMode.NORMAL_FLOW ? "Close" : "Later",
				Integer.valueOf(18));
		createSpacer(parent);
		if (!gsdcActive) {
			createHyperlink(parent, "Find Your Code", getFindCodeURL());
			numColumns++;
		}

		((GridLayout) parent.getLayout()).numColumns = numColumns;
	}

	@Override
	protected Object[] getPrimaryButtonDetails() {
		return new Object[] { "Enable Now", PRIMARY_BUTTON_ID };
	}

	@Override
	protected boolean validate(DialogField field) {
		String id, code;
		// Before any edit the stored values are used; after an edit the raw field text is used,
		// since editing cleared the masked code.
		if (!useStoredLicense) {
			id = subscriberIdField.getText();
			code = subscriptionCodeField.getText();
		} else {
			id = LicenseUtil.getCurrentLicensee();
			code = LicenseUtil.getCurrentLicenseCode();
		}

		boolean blankId = PlatformUtil.isNullOrEmpty(id);
		boolean blankCode = PlatformUtil.isNullOrEmpty(code);

		boolean isValid = true;
		if (!blankId && !blankCode) {

			// Status code 2 or 5 gives an error message and invalid; 3 gives the license
			// description in error style and invalid; 100 gives the description as a warning but
			// still valid; any other code is shown as OK.
			int validationCode = ((IStatus) LicenseUtil.validateSubscriptionKey(id, code)).getCode();
			if (validationCode == 2) {
				validationLabel.setText("Invalid license, please double check your ID and code");
				setLabelStyleError(validationLabel);
				isValid = false;
			} else if (validationCode == 5) {
				validationLabel.setText("License is not valid for this product");
				setLabelStyleError(validationLabel);
				isValid = false;
			} else {
				validationLabel.setText(LicenseUtil.getShortLicenseDescription(id, code));
				if (validationCode == 100)
					setLabelStyleWarning(validationLabel);
				else if (validationCode == 3) {
					setLabelStyleError(validationLabel);
					isValid = false;
				} else
					setLabelStyleOK(validationLabel);
			}
		} else {
			// With both fields blank, one branch reports free-mode days out of 8: daysUsed 1 gives
			// "1 day of 8 used", 3 gives "3 days of 8 used", and 8 or more gives no days left.
			// Every blank case leaves isValid false.
			if (PlatformUtil.isWebclipse() && blankId && blankCode) {
				long daysUsed = LicenseUtil.getDays();
				if (daysUsed < 8L)
					validationLabel.setText(MessageFormat.format(
							"Free Mode: {0} {1} of {2} used this month", daysUsed,
							daysUsed > 1 ? "days" : "day", 8));
				else
					validationLabel.setText("Free Mode: No more days left this month");
			} else if (ActivationPolicy.TT__11232323lkjasdf() && blankId && blankCode)
				validationLabel.setText(LicenseUtil.getShortLicenseDescription(id, code));
			else if (blankId)
				validationLabel.setText("Please provide your subscriber ID");
			else
				validationLabel.setText("Please provide your subscription code");
			setLabelStyle(validationLabel);
			isValid = false;
		}

		// changed is true when the trimmed id and code equal the stored ones; in that case the
		// button reads "Activate" and the result comes from updateActivationStatus.
		boolean changed = matchesCurrentLicense(id, code);
		boolean activationNeeded = updateActivationStatus(isValid, changed);

		if (changed)
			primaryButton.setButtonText("Activate");
		else
			primaryButton.setButtonText("Enable Now");

		// for the stored license the result depends on the activation state
		return changed ? activationNeeded : isValid;
	}

	/**
	 * An invalid entry shows "N/A" and returns false. Otherwise, when the entry does not match the
	 * stored license, or when isActivationRequired(false) returns true, it shows the grace-period
	 * description in error style and returns true. Any other case shows "Product activated" and
	 * returns false.
	 */
	private boolean updateActivationStatus(boolean isValid, boolean changed) {
		boolean first = true;
		boolean activationNeeded = false;
		if (!isValid) {
			activationLabel.setText("N/A");
			setLabelStyle(activationLabel);
		} else if (!changed || LicenseUtil.isActivationRequired(!first)) {
			int days = LicenseUtil.getActivationGracePeriodDaysLeft();
			activationLabel.setText(LicenseUtil.getActivationDescription(days));
			setLabelStyleError(activationLabel);
			activationNeeded = true;
		} else {
			activationLabel.setText("Product activated");
			setLabelStyleOK(activationLabel);
		}
		return activationNeeded;
	}

	private boolean matchesCurrentLicense(String subsriber, String subscription) {
		// Both arguments are trimmed before comparison, but the stored licensee and code are
		// compared as returned.
		if (subsriber.trim().equals((LicenseUtil.getCurrentLicensee()))
				&& subscription.trim().equals(LicenseUtil.getCurrentLicenseCode()))
			return true;
		else
			return false;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The return code is set before close so callers of open see which button ended the
		// dialog.
		setReturnCode(buttonId);

		switch (buttonId) {
		case 18:
			close();
			break;
		case PRIMARY_BUTTON_ID:
			close();
			// An untouched dialog keeps the stored license, so nothing is rewritten. Typed values
			// are trimmed and stored with the current activation data.
			if (isEditStarted()) {
				LicenseUtil.storeKey(subscriberIdField.getText().trim(), subscriptionCodeField
						.getText().trim(), LicenseUtil.getCurrentActivationData());
			}
			new ActivationDialog(getShell(),
					ActivationDialog.ActivationDialogMode.ACTIVATION_OPTIONS).open();
			break;
		}
		super.buttonPressed(buttonId);
	}

	public boolean isEditStarted() {
		return editStarted;
	}

	/**
	 * Repeated calls with the same value return early. Turning editing on also switches validation
	 * to the field text and clears the code field through setText. Turning it off does not restore
	 * useStoredLicense.
	 */
	public void setEditStarted(boolean editStarted) {
		if (this.editStarted == editStarted)
			return;
		this.editStarted = editStarted;
		if (this.editStarted) {
			useStoredLicense = false;
			subscriptionCodeField.setText("");
		}
	}

	/**
	 * Only keyPressed and mouseDown start editing; the other callbacks do nothing.
	 */
	private class EditStartListener implements KeyListener, MouseListener {

		public void keyPressed(KeyEvent e) {
			if (!isEditStarted())
				setEditStarted(true);
		}

		public void keyReleased(KeyEvent e) {
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
			if (!isEditStarted())
				setEditStarted(true);
		}

		public void mouseUp(MouseEvent e) {
		}
	}
}
