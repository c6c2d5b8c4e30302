/*
 * Collects a licensee name and license code, checks them through LicenseUtil on every field
 * change, and reports the result as a page error, warning or message while also showing an
 * activation section. The constructor builds the two fields and registers the page as their
 * listener. createControl lays out the widgets and calls populateFields, which loads the stored
 * licensee and a masked code and then attaches EditStartListener. The first key or mouse press in
 * either field sets editStarted, clears the code field and revalidates. The editStarted flag
 * decides whether getUnmaskedKey returns the typed code or the stored one.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.ActivationPolicy;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.LicenseUtil.Status;
import com.privavik.eclipse.core.URLMessageDialog;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.gsdc.GSDCController;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.core.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Wizard page of the license update wizard that prompts for the subscriber
 * name and access code
 */
public class UpdateLicenseWizardPage extends WizardPage
		implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {
	/**
	 * Page name handed to the WizardPage constructor.
	 */
	private static final String PAGE_NAME = "LICENSE_WIZARDPAGE";
	/**
	 * validate returns this one shared instance for every successful key check instead of building
	 * a new Status.
	 */
	public static final Status OK_STATUS = new Status();
	/**
	 * Stays false until a key or mouse press in either text field. It decides whether
	 * getUnmaskedKey reads the field or the stored code, and whether the activate button stores
	 * the data first.
	 */
	private boolean editStarted = false;
	private SimpleStringDialogField licenseeField;
	private SimpleStringDialogField licenseKeyField;
	private Text detailText;
	private Label subscriptionDetailLabel;
	private Composite activationGroup;
	private Label activationStatusLabel;
	private Button activateButton;

	private IPreferenceStore preferenceStore = null;
	private EditStartListener editListener = null;

	/**
	 * The description uses the GSDC message when that controller is active, but the isMobiOne()
	 * branch replaces it either way. Both fields report to this page, so each text change reaches
	 * dialogFieldChanged.
	 */
	public UpdateLicenseWizardPage() {
		super(PAGE_NAME);
		String descriptionString = ViperCore.getDefault()
				.getResourceString(GSDCController.getInstance().isActive()
						? "UpdateLicenseWizardPage_dialog_GSDCsubscriptionwizard_message"
						: "UpdateLicenseWizardPage_dialog_updatesubscriptionwizard_message");

		setTitle(PlatformUtil.isMobiOne()
				? ViperCore.getDefault().getResourceString(
						"MobiOne_UpdateLicenseWizardPage_dialog_updatesubscriptionwizard_title")
				: ViperCore.getDefault()
						.getResourceString("UpdateLicenseWizardPage_dialog_updatesubscriptionwizard_title"));
		setDescription(PlatformUtil.isMobiOne()
				? ViperCore.getDefault().getResourceString(
						"MobiOne_UpdateLicenseWizardPage_dialog_updatesubscriptionwizard_message")
				: descriptionString);

		setPreferenceStore(ViperCore.getDefault().getPreferenceStore());

		licenseeField = new SimpleStringDialogField();
		licenseeField.setLabelText(PlatformUtil.isMobiOne()
				? ViperCore.getDefault().getResourceString("mobione.prompt.licensee")
				: ViperCore.getDefault().getResourceString("prompt.licensee"));

		licenseKeyField = new SimpleStringDialogField();
		licenseKeyField.setLabelText(PlatformUtil.isMobiOne()
				? ViperCore.getDefault().getResourceString("mobione.prompt.licensekey")
				: ViperCore.getDefault().getResourceString("prompt.licensekey"));

		licenseeField.setDialogFieldListener(this);
		licenseKeyField.setDialogFieldListener(this);
	}

	protected void dialogFieldControlPressed(DialogField field) {
		// nothing needed
	}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		// nothing needed
	}

	/**
	 * Every text change runs the full validation, including the minimum code length check.
	 */
	public void dialogFieldChanged(DialogField field) {
		boolean silentMode = false;
		updateStatus(validate(), silentMode);
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
		// nothing needed
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
		// nothing needed
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Needed before convertHorizontalDLUsToPixels and convertHeightInCharsToPixels are used
		// further down.
		initializeDialogUnits(parent);

		Composite control = new Composite(parent, SWT.NONE);

		int columns = 2;

		control.setLayout(new GridLayout(columns, false));

		// Each field fills one row of the two-column grid, label first and then text.
		licenseeField.doFillIntoGrid(control, 2);
		licenseKeyField.doFillIntoGrid(control, 2);

		// Replaces the text controls' layout data so they stretch across the rest of their row.
		Text textControl = licenseeField.getTextControl(null);
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.horizontalSpan = 1;
		textControl.setLayoutData(grid);
		textControl = licenseKeyField.getTextControl(null);
		grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.horizontalSpan = 1;
		textControl.setLayoutData(grid);

		// The hyperlink spans both columns and opens the lost-code page.
		final Hyperlink hyperlink = new Hyperlink(control, SWT.NONE);
		GridData data = new GridData(0);
		data.horizontalSpan = columns;
		data.horizontalAlignment = GridData.BEGINNING;

		hyperlink.setLayoutData(data);
		hyperlink.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		hyperlink.setFont(parent.getFont());

		hyperlink.setText(PlatformUtil.isMobiOne() ? ViperCore.getDefault()
				.getResourceString("MobiOne_UpdateLicenseWizardPage_text_lostsubscriptioncode")
				: ViperCore.getDefault().getResourceString("UpdateLicenseWizardPage_text_lostsubscriptioncode"));
		hyperlink.setUnderlined(true);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				boolean linkOpened = PlatformUIUtil.openLink(PlatformUtil.isMobiOne()
						? "http://www.vendor.example/mobile/licadmin/lostkey.html"
						: ViperCore.getDefault().getResourceString("web.link.access.code.faq"));

				// When openLink reports failure, a dialog shows the same address instead.
				if (!linkOpened) {
					URLMessageDialog dlg = new URLMessageDialog(hyperlink.getShell(),
							ViperCore.getDefault()
									.getResourceString("UpdateLicenseWizardPage_dialog_subscriptionlink_title"),
							ViperCore.getDefault()
									.getResourceString("UpdateLicenseWizardPage_dialog_subscriptionlinkerror_message"),
							4,
							PlatformUtil.isMobiOne()
									? "http://www.vendor.example/mobile/licadmin/lostkey.html"
									: ViperCore.getDefault().getResourceString("web.link.access.code.faq"));
					dlg.open();
				}
			}
		});

		createSeparator(control, columns);

		// The label and the read-only detail text share one row, and the text takes the leftover
		// width and height.
		subscriptionDetailLabel = new Label(control, SWT.NONE);
		grid = new GridData();
		grid.horizontalSpan = 1;
		grid.verticalAlignment = SWT.BEGINNING;
		subscriptionDetailLabel.setLayoutData(grid);

		subscriptionDetailLabel.setText(PlatformUtil.isMobiOne()
				? ViperCore.getDefault()
						.getResourceString("MobiOne_UpdateLicenseWizardPage_label_subscriptiondetail")
				: ViperCore.getDefault().getResourceString("UpdateLicenseWizardPage_label_subscriptiondetail"));

		int swtVResizing = SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.H_SCROLL;

		detailText = new Text(control, swtVResizing);
		grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.grabExcessVerticalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.verticalAlignment = GridData.FILL;
		grid.horizontalSpan = 1;
		detailText.setLayoutData(grid);
		// This width still applies because the control holds this same GridData object and reads
		// it at layout time.
		grid.widthHint = 317;

		// Spans both columns. refreshActivationStatus shows or hides it after each validation.
		activationGroup = new Composite(control, SWT.NONE);
		activationGroup.setLayout(new GridLayout(2, false));

		grid = new GridData(GridData.FILL_BOTH);
		grid.horizontalSpan = 2;
		activationGroup.setLayoutData(grid);
		activationGroup.setVisible(true);

		Label label = new Label(activationGroup, SWT.NONE);
		grid = new GridData();
		grid.verticalIndent = 10;
		label.setLayoutData(grid);
		label.setText("Activation status:");

		activationStatusLabel = new Label(activationGroup, SWT.NONE);
		grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.grabExcessHorizontalSpace = true;
		grid.verticalIndent = 10;
		activationStatusLabel.setLayoutData(grid);

		activateButton = new Button(activationGroup, SWT.PUSH);
		GridData data1 = new GridData();
		data1.horizontalSpan = columns;
		data1.horizontalAlignment = GridData.CENTER;
		data1.verticalIndent = 5;
		// Uses 61 dialog units or the button's preferred width, whichever is larger.
		data1.widthHint = Math.max(convertHorizontalDLUsToPixels(61), activateButton.computeSize(-1, -1, true).x);
		activateButton.setLayoutData(data1);

		activateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// When the user has edited the fields, the wizard stores the typed values before
				// activation starts.
				if (isEditStarted()) {
					((UpdateLicenseWizard) getWizard()).storeData();
				}

				PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
					public void run() {
						launchActivationWizard();
					}
				});
			}
		});

		// Has to run after every widget exists, because it writes detailText and may refresh the
		// activation widgets.
		populateFields();

		setControl(control);

		// While GSDC is active, the fields, detail text and link cannot be used.
		if (GSDCController.getInstance().isActive()) {
			licenseKeyField.setEnabled(false);
			licenseeField.setEnabled(false);
			detailText.setEnabled(false);
			hyperlink.setVisible(false);
		}

		// Forces the page to start incomplete, even if populateFields just marked it complete
		// through updateStatus.
		boolean validateOK = false;
		setPageComplete(validateOK);
	}

	protected void populateFields() {
		licenseeField.setTextWithoutUpdate(LicenseUtil.getCurrentLicensee());
		// The code is shown masked with maskCode(..., 4), so the field never holds the real stored
		// code until the user edits it.
		licenseKeyField.setTextWithoutUpdate(LicenseUtil.maskCode(LicenseUtil.getCurrentLicenseCode(), 4));

		// If both fields are empty, activation is only refreshed when isUnlicensed holds.
		// Otherwise validate(true) skips the length check on the masked text and checks the stored
		// code instead.
		if (PlatformUtil.isNullOrEmpty(licenseeField.getText())
				&& PlatformUtil.isNullOrEmpty(licenseKeyField.getText())) {
			if (isUnlicensed()) {
				refreshActivationStatus(null);
			}
		} else {
			updateStatus(validate(true), false);
		}

		detailText.setText(LicenseUtil.getCurrentLicenseDetail().trim());

		// The listeners are attached after the fields are filled, so loading values does not count
		// as an edit.
		editListener = new EditStartListener();
		licenseeField.getTextControl(null).addKeyListener(editListener);
		licenseeField.getTextControl(null).addMouseListener(editListener);
		licenseKeyField.getTextControl(null).addKeyListener(editListener);
		licenseKeyField.getTextControl(null).addMouseListener(editListener);
	}

	public void setPageComplete(boolean complete) {
		super.setPageComplete(complete);
	}

	protected Status validate() {
		return validate(false);
	}

	/**
	 * Checks run in a fixed order: empty licensee, then empty code, then length, and these three
	 * return errors with code 1. A 16-character code fails the length check and a 17-character one
	 * passes. Every early error clears the detail text. With ignoreCodeLength true, the key check
	 * uses the stored code because the field holds masked text.
	 */
	protected Status validate(boolean ignoreCodeLength) {
		if (PlatformUtil.isNullOrEmpty(licenseeField.getText())) {
			detailText.setText("");
			return new Status(IStatus.ERROR,
					PlatformUtil.isMobiOne()
							? ViperCore.getDefault().getResourceString(
									"MobiOne_UpdateLicenseWizardPage_error_entersubscribername")
							: ViperCore.getDefault().getResourceString("UpdateLicenseWizardPage_error_entersubscribername"),
					1);
		}
		if (PlatformUtil.isNullOrEmpty(licenseKeyField.getText())) {
			detailText.setText("");
			return new Status(IStatus.ERROR,
					PlatformUtil.isMobiOne()
							? ViperCore.getDefault().getResourceString(
									"MobiOne_UpdateLicenseWizardPage_error_entersubscriptioncode")
							: ViperCore.getDefault().getResourceString(
									"UpdateLicenseWizardPage_error_entersubscriptioncode"),
					1);
		}
		if (!ignoreCodeLength && licenseKeyField.getText().length() < 17) {
			detailText.setText("");
			return new Status(IStatus.ERROR,
					PlatformUtil.isMobiOne()
							? ViperCore.getDefault().getResourceString(
									"MobiOne_UpdateLicenseWizardPage_error_enteredsubscriptioninvalid")
							: ViperCore.getDefault().getResourceString(
									"UpdateLicenseWizardPage_error_enteredsubscriptioninvalid"),
					1);
		}

		IStatus keyVerification = LicenseUtil.validateSubscriptionKey(licenseeField.getText(),
				ignoreCodeLength ? LicenseUtil.getCurrentLicenseCode() : licenseKeyField.getText());

		// On success the detail text shows the verification message.
		if (keyVerification.getSeverity() == IStatus.OK) {
			detailText.setText(keyVerification.getMessage().trim());
			return OK_STATUS;
		}

		// Any non-empty message goes to the detail text first. Code 2 then clears it again, while
		// codes 3 and 4 keep it. Each of the three cases builds an error status carrying the same
		// code.
		if (keyVerification.getSeverity() == IStatus.ERROR) {
			Status status = null;
			int code = keyVerification.getCode();

			if (!PlatformUtil.isNullOrEmpty(keyVerification.getMessage())) {
				detailText.setText(keyVerification.getMessage().trim());
			}

			switch (code) {
			case 2:
				detailText.setText("");
				status = new Status(IStatus.ERROR, PlatformUtil.isMobiOne()
						? ViperCore.getDefault().getResourceString(
								"MobiOne_UpdateLicenseWizardPage_error_enteredsubscriptioninvalid")
						: Status.getMEMessageForCode(code), 2);
				break;
			case 3:
				status = new Status(IStatus.ERROR, PlatformUtil.isMobiOne()
						? ViperCore.getDefault().getResourceString(
								"MobiOne_UpdateLicenseWizardPage_error_subscriptionexpired")
						: Status.getMEMessageForCode(code), 3);
				break;
			case 4:
				status = new Status(IStatus.ERROR, PlatformUtil.isMobiOne()
						? ViperCore.getDefault().getResourceString("MobiOne_LicenseValidator_unactivated_expired_msg")
						: Status.getMEMessageForCode(code), 4);
				break;
			}
			return status;
		}

		// Read before the severity checks. Only the code 101 warning message uses it.
		int days = LicenseUtil.getActivationGracePeriodDaysLeft();

		if (keyVerification.getSeverity() == IStatus.WARNING) {
			Status status = null;
			Object[] params = null;
			int code = keyVerification.getCode();
			switch (code) {
			// Both warning codes show the verification message in the detail text and return a
			// warning status. A warning does not block page completion.
			case 100:
				detailText.setText(keyVerification.getMessage().trim());
				LicenseUtil.getExpirationDays(licenseeField.getText(), licenseKeyField.getText());
				String message = Status.getMEMessageForCode(code);
				status = new Status(IStatus.WARNING, message, code);
				break;
			case 101:
				detailText.setText(keyVerification.getMessage().trim());
				message = Status.getMEMessageForCode(code, days);
				status = new Status(IStatus.WARNING, message, code);
				break;
			}
			return status;
		}

		// Any other severity gives an error status with no message.
		return new Status(IStatus.ERROR, null);
	}

	public String getLicensee() {
		// Returns an empty string rather than null, trimmed.
		return PlatformUtil.emptyIfNull(licenseeField.getText()).trim();
	}

	/**
	 * Before editing, the field holds the masked code, so the stored code is returned. After
	 * editing, the typed text is returned, trimmed.
	 */
	public String getUnmaskedKey() {
		String code = LicenseUtil.getCurrentLicenseCode();
		if (isEditStarted()) {
			code = PlatformUtil.emptyIfNull(licenseKeyField.getText()).trim();
		}
		return code;
	}

	protected void setPreferenceStore(IPreferenceStore store) {
		preferenceStore = store;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	public boolean isEditStarted() {
		return editStarted;
	}

	public void setEditStarted(boolean started) {
		// Repeated calls with the same value do nothing, so only the first edit clears the field.
		if (editStarted == started) {
			return;
		}

		editStarted = started;

		if (editStarted) {
			// Clears the masked code so the user has to type a full code. Revalidation then
			// reports the empty code.
			licenseKeyField.setText("");
			setWizardCancelEnabled(true);
			updateStatus(validate(), false);
		}
	}

	/**
	 * The page is complete exactly when the status is not an error. Errors go to the error line;
	 * anything else clears it and shows the message instead.
	 */
	protected void updateStatus(Status status, boolean quiet) {
		setPageComplete(!status.matches(IStatus.ERROR));
		if (status.matches(IStatus.ERROR)) {
			setErrorMessage(status.getMessage());
		} else {
			setErrorMessage(null);
			setMessage(status.getMessage());
		}
		refreshActivationStatus(status);
	}

	void refreshActivationStatus(Status status) {
		// An incomplete page hides the activation section, except for status code 4, which keeps
		// it visible so activation can still be reached.
		if (!isPageComplete() && status.getCode() != 4) {
			activationGroup.setVisible(false);
			return;
		}

		if (isUnlicensed() && status == null) {
			activationGroup.setVisible(false);
			return;
		}

		// Compares the code the page would submit with the stored code.
		boolean keyMatchesCurrent = getUnmaskedKey().equals(LicenseUtil.getCurrentLicenseCode());

		boolean actRequired = true;

		int days = LicenseUtil.getActivationGracePeriodDaysLeft();

		activationStatusLabel.setText(LicenseUtil.getActivationDescription(days));

		// An edited, differing code offers "Save && Activate Now", where && shows one literal
		// ampersand in SWT button text. If activation is not required, the label reads "Product
		// activated" and the button is hidden. Otherwise the button reads "Activate Now".
		if (isEditStarted() && !keyMatchesCurrent) {
			activateButton.setText("Save && Activate Now");
		} else if (!LicenseUtil.isActivationRequired(false)) {
			activationStatusLabel.setText("Product activated");
			actRequired = false;
		} else if (LicenseUtil.isActivationRequired(false)) {
			activateButton.setText("Activate Now");
		}

		// On Mac the button gets a fixed width hint of 160 pixels.
		if (PlatformUtil.isMacPlatform()) {
			((GridData) activateButton.getLayoutData()).widthHint = 160;
		}

		// Resizes the button to fit whatever label it was just given.
		activateButton.setSize(activateButton.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		activateButton.setVisible(actRequired);

		// The label is black when no activation is needed and red otherwise.
		activationStatusLabel
				.setForeground(Display.getCurrent().getSystemColor(!actRequired ? SWT.COLOR_BLACK : SWT.COLOR_RED));
		activationGroup.setVisible(true);
	}

	/**
	 * Clears the edit flag first, so getUnmaskedKey returns the stored code once the dialog
	 * closes. Cancel is disabled while the activation dialog is open. After open returns, the page
	 * revalidates against the stored code and cancel is enabled again.
	 */
	void launchActivationWizard() {
		setEditStarted(false);
		setWizardCancelEnabled(false);

		Shell shell = getShell();

		ActivationWizard wizard = new ActivationWizard();
		LicenseEnforcementWizardDialog dialog = new LicenseEnforcementWizardDialog(shell, wizard, 1);

		// The activation dialog gets the same page size as the page currently shown.
		dialog.setPageSize(getContainer().getCurrentPage().getControl().getSize());
		dialog.open();

		updateStatus(validate(true), true);
		setWizardCancelEnabled(true);
	}

	void setWizardCancelEnabled(boolean enabled) {
		((LicenseEnforcementWizard) getWizard()).setCancelEnabled(enabled);
	}

	/**
	 * Creates a separator line. Expects a <code>GridLayout</code> with at least 1
	 * column.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param nColumns
	 *            number of columns to span
	 */
	protected void createSeparator(Composite parent, int nColumns) {
		// The separator spans nColumns and is one character high.
		new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(parent, nColumns,
				convertHeightInCharsToPixels(1));
	}

	/**
	 * @see IStringButtonAdapter#changeControlPressed(DialogField)
	 */
	public void changeControlPressed(DialogField field) {
		// Each adapter callback forwards to a protected hook that does nothing on this page.
		dialogFieldControlPressed(field);
	}

	/**
	 * @see IListAdapter#doubleClicked(ListDialogField)
	 */
	public void doubleClicked(ListDialogField field) {
		dialogFieldDoubleClicked(field);
	}

	/**
	 * @see IListAdapter#selectionChanged(ListDialogField)
	 */
	public void selectionChanged(ListDialogField field) {
		dialogFieldListSelectionChanged(field);
	}

	/**
	 * @see IListAdapter#customButtonPressed(ListDialogField, int)
	 */
	public void customButtonPressed(ListDialogField field, int index) {
		dialogFieldCustomButtonPressed(field, index);
	}

	private boolean isUnlicensed() {
		// Result of ActivationPolicy.checkPolicy(), used to decide whether empty fields still show
		// the activation section.
		return ActivationPolicy.checkPolicy();
	}

	/**
	 * Attached to both text fields. A key press or mouse down marks editing as started, and all
	 * other events are ignored.
	 */
	private class EditStartListener implements KeyListener, MouseListener {
		public void keyPressed(KeyEvent e) {
			if (!isEditStarted()) {
				setEditStarted(true);
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
			if (!isEditStarted()) {
				setEditStarted(true);
			}
		}

		public void mouseUp(MouseEvent e) {
		}
	}
}
