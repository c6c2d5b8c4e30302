/*
 * Lets the user view and replace the licensee name and subscription key, revalidating on each
 * change and showing the result as a message, a detail text and an activation status panel. The
 * constructor creates the two fields and registers this object as their listener; createBody lays
 * out the widgets and calls refreshFields, which loads the stored licensee and masked key and
 * attaches EditStartListener. The first key or mouse press in either field sets editStarted, which
 * clears the masked key so a new one can be typed. Each change runs validateInput through
 * dialogFieldChanged, and showStatus turns the result into applyEnabled, the message label, the
 * status panel and the button states. Apply stores the key only after editing has started.
 */
package com.privavik.eclipse.code.controls.keyentry;

import com.privavik.eclipse.code.LicenseChecker;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.URLMessageDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import com.privavik.eclipse.code.common.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.controls.AbstractControlWithButtonBarProvider;
import com.privavik.eclipse.code.controls.ExpirationControlProvider;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.activation.MainActivationContentProvider;
import com.privavik.eclipse.code.gsdc.GSDCController;
import com.privavik.eclipse.code.ui.ContentAction;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class EnterKeyContentProvider extends
		AbstractControlWithButtonBarProvider implements IStringButtonAdapter,
		IDialogFieldListener, IListAdapter {

	/**
	 * A single shared instance that validateInput returns whenever the subscription check
	 * succeeds.
	 */
	public static final LicenseUtil.Status OK_STATUS = new LicenseUtil.Status();
	/**
	 * False while the fields show the stored values, with the key masked; set on the first key or
	 * mouse press, or by refreshFields when no code is stored. It decides which key getUnmaskedKey
	 * returns, whether Cancel is enabled, and what Apply does.
	 */
	private boolean editStarted = false;
	private SimpleStringDialogField licenseeField;
	private SimpleStringDialogField keyField;
	private Text detailText;
	private Label detailLabel;
	private Composite statusPanel;
	private Label statusLabel;
	private IPreferenceStore preferenceStore = null;
	private EditStartListener editListener = null;
	/**
	 * Recomputed in each showStatus call; read by the Apply action and by updateStatusPanel.
	 */
	private boolean applyEnabled = false;
	private Label messageLabel;
	private ContentAction cancelAction;
	private ContentAction applyAction;

	/**
	 * The fields exist before createBody runs, so their labels are set here and this object is
	 * registered as their change listener.
	 */
	public EnterKeyContentProvider() {
		setPreferenceStore(ViperCore.getDefault().getPreferenceStore());

		// create the input fields
		licenseeField = new SimpleStringDialogField();
		licenseeField.setLabelText(ViperCore.getDefault().getResourceString(
				"prompt.licensee")); //$NON-NLS-1$
		keyField = new SimpleStringDialogField();
		keyField.setLabelText(ViperCore.getDefault().getResourceString(
				"prompt.licensekey")); //$NON-NLS-1$

		licenseeField.setDialogFieldListener(this);
		keyField.setDialogFieldListener(this);
	}

	@Override
	protected String getTitle() {
		return "Enter License Key";
	}

	/**
	 * Reacts on change events on an StringButton field.
	 * <p>
	 * implements method of {@link IStringButtonAdapter}, must not be called by
	 * clients.
	 * </p>
	 */
	public void changeControlPressed(DialogField field) {
		// The adapter callbacks in this class only forward to protected hooks whose bodies are
		// empty, so they have no effect here unless a subclass overrides a hook.
		onChangeControl(field);
	}

	/**
	 * 
	 * @see IStringButtonAdapter#changeControlPressed
	 */
	protected void onChangeControl(DialogField field) {
	}

	/**
	 * @see IListAdapter#customButtonPressed
	 */
	protected void onCustomButton(DialogField field, int index) {
	}

	/**
	 * Method declared on IDialogFieldListener.
	 */
	public void dialogFieldChanged(DialogField field) {
		// Passes false, so the text typed in the key field is validated rather than the stored
		// code.
		showStatus(getCurrentStatus(), false);
	}

	/**
	 * Reacts on selection changes in a list field.
	 * <p>
	 * Implements method from {@link IListAdapter}, must not be called by
	 * clients.
	 * </p>
	 * 
	 * @param field
	 *            the field
	 */
	public void selectionChanged(ListDialogField field) {
		onSelectionChanged(field);
	}

	/**
	 * 
	 * @see IListAdapter#selectionChanged
	 */
	protected void onSelectionChanged(DialogField field) {
	}

	/**
	 * Reacts on double click in a list field.
	 * <p>
	 * Implements method from {@link IListAdapter}, must not be called by
	 * clients.
	 * </p>
	 * 
	 * @param field
	 *            the field
	 */
	public void doubleClicked(ListDialogField field) {
		onDoubleClicked(field);
	}

	/**
	 * 
	 * @see IListAdapter#doubleClicked
	 */
	protected void onDoubleClicked(DialogField field) {
	}

	/**
	 * Reacts on a custom button press in a list field.
	 * <p>
	 * Implements method from {@link IListAdapter}, must not be called by
	 * clients.
	 * </p>
	 * 
	 * @param field
	 *            the field
	 * @param index
	 *            the index of the pressed button
	 */
	public void customButtonPressed(ListDialogField field, int index) {
		onCustomButton(field, index);
	}

	@Override
	protected void setupBodyLayout(GridLayoutFactory bodyAlignment) {
		bodyAlignment.numColumns(2);
	}

	@Override
	public void createBody(Composite parent) {
		// load the data
		licenseeField.doFillIntoGrid(parent, 2);
		keyField.doFillIntoGrid(parent, 2);
		Text source = licenseeField.getTextControl(null);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 1;
		source.setLayoutData(gridData);
		Text target = keyField.getTextControl(null);
		GridData sourceGridData = new GridData();
		sourceGridData.grabExcessHorizontalSpace = true;
		sourceGridData.horizontalAlignment = GridData.FILL;
		sourceGridData.horizontalSpan = 1;
		target.setLayoutData(sourceGridData);
		// add lost code link
		final Hyperlink lostCodeLink = new Hyperlink(parent, SWT.NONE);
		GridData linkData = new GridData(SWT.NONE);
		linkData.horizontalSpan = 2;
		linkData.horizontalAlignment = GridData.BEGINNING;
		lostCodeLink.setLayoutData(linkData);
		lostCodeLink
				.setText(ViperCore
						.getDefault()
						.getResourceString(
								"UpdateLicenseWizardPage_text_lostsubscriptioncode")); //$NON-NLS-1$
		lostCodeLink.setUnderlined(true);
		lostCodeLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent evt) {
				// If openLink reports failure, a dialog is shown that carries the same FAQ link.
				if (!PlatformUIUtil
						.openLink(ViperCore
								.getDefault()
								.getResourceString(
										"web.link.access.code.faq"))) //$NON-NLS-1$
					new URLMessageDialog(
							lostCodeLink
									.getShell(),
							ViperCore
									.getDefault()
									.getResourceString(
											"UpdateLicenseWizardPage_dialog_subscriptionlink_title"), //$NON-NLS-1$
							ViperCore
									.getDefault()
									.getResourceString(
											"UpdateLicenseWizardPage_dialog_subscriptionlinkerror_message"), //$NON-NLS-1$
							4,
							ViperCore
									.getDefault()
									.getResourceString(
											"web.link.access.code.faq")) //$NON-NLS-1$
							.open();
			}
		});
		detailLabel = new Label(parent, SWT.NONE);
		GridData targetGridData = new GridData();
		targetGridData.horizontalSpan = 1;
		targetGridData.verticalAlignment = GridData.BEGINNING;
		detailLabel.setLayoutData(targetGridData);
		detailLabel
				.setText(ViperCore
						.getDefault()
						.getResourceString(
								"UpdateLicenseWizardPage_label_subscriptiondetail")); //$NON-NLS-1$

		// add the text area
		detailText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER
				| SWT.WRAP | SWT.H_SCROLL);
		targetGridData = new GridData();
		targetGridData.grabExcessHorizontalSpace = true;
		targetGridData.grabExcessVerticalSpace = true;
		targetGridData.horizontalAlignment = GridData.FILL;
		targetGridData.verticalAlignment = GridData.FILL;
		targetGridData.horizontalSpan = 1;
		detailText.setLayoutData(targetGridData);

		// Changed after setLayoutData, which still takes effect because the same object is
		// assigned; refreshFields, called later in this method, replaces this layout data with one
		// sized to the text's computed size.
		targetGridData.widthHint = 317;

		// add the status panel for license details
		statusPanel = new Composite(parent, SWT.NONE);
		statusPanel.setLayout(new GridLayout(2, false));
		GridData panelGD = new GridData(GridData.FILL_BOTH);
		panelGD.horizontalSpan = 2;
		statusPanel.setLayoutData(panelGD);

		// Starts visible; updateStatusPanel hides it whenever there is nothing to report.
		statusPanel.setVisible(true);
		Label statusMsgLabel = new Label(statusPanel, SWT.NONE);
		GridData gridData2 = new GridData();
		gridData2.verticalIndent = 10;
		statusMsgLabel.setLayoutData(gridData2);
		statusMsgLabel.setText("Activation status:"); //$NON-NLS-1$
		statusLabel = new Label(statusPanel, SWT.NONE);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.verticalIndent = 10;
		statusLabel.setLayoutData(gridData3);

		// add the message label
		messageLabel = new Label(parent, SWT.NONE);
		messageLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1)
				.create());
		messageLabel.setText(""); //$NON-NLS-1$

		// load fields with values
		refreshFields();

		// Runs after refreshFields, so the stored values are loaded before the fields are disabled
		// while GSDC is active.
		if (GSDCController.getInstance().isActive()) {
			// disable subscription entry fields
			keyField.setEnabled(false);
			licenseeField.setEnabled(false);
			detailText.setEnabled(false);
			lostCodeLink.setVisible(false);
		}
	}

	protected void refreshFields() {
		// Uses setTextWithoutUpdate, and the key is shown through maskCode, so the real code never
		// appears in the field until the user replaces it.
		licenseeField.setTextWithoutUpdate(LicenseUtil.getCurrentLicensee());
		keyField.setTextWithoutUpdate(LicenseUtil.maskCode(LicenseUtil
				.getCurrentLicenseCode(), 4));
		// refresh the subscription status
		if (!PlatformUtil.isNullOrEmpty(licenseeField.getText())
				|| !PlatformUtil.isNullOrEmpty(keyField.getText())) {
			// Passes true, which checks the stored unmasked code and skips the length check; the
			// masked text in the key field would otherwise be validated.
			showStatus(validateInput(true), false);
		} else {
			// With both fields empty there is no status to show; updateStatusPanel(null) hides the
			// panel only when checkLicenseState returns true.
			if (checkLicenseState()) {
				updateStatusPanel((LicenseUtil.Status) null);
			}
		}

		// update the detail information
		detailText.setText(LicenseUtil.getCurrentLicenseDetail().trim());
		// Fixes the detail area's size hint to the size its loaded text needs.
		detailText.setLayoutData(GridDataFactory.fillDefaults().hint(
				detailText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true))
				.create());

		// With no stored code there is nothing masked to protect, so the page starts in edit mode
		// without clearing the key field.
		if (PlatformUtil.isNullOrEmpty(LicenseUtil.getCurrentLicenseCode())) {
			detailText.setText(""); //$NON-NLS-1$
			editStarted = true;
		}

		// add the edit listeners
		editListener = new EditStartListener();
		// Listeners are attached to the raw text controls, so a key press or mouse press in either
		// field starts editing.
		licenseeField.getTextControl(null).addKeyListener(editListener);
		licenseeField.getTextControl(null).addMouseListener(editListener);
		keyField.getTextControl(null).addKeyListener(editListener);
		keyField.getTextControl(null).addMouseListener(editListener);
	}

	protected LicenseUtil.Status getCurrentStatus() {
		return validateInput(false);
	}

	/**
	 * The checks run in this order: empty licensee, empty key, then a typed key shorter than 17
	 * characters. Each failure clears the detail text and returns an ERROR with code 1. For
	 * example, a typed four-character key with a licensee present gives code 1 at the length
	 * check.
	 */
	protected LicenseUtil.Status validateInput(boolean displayLastValidationResult) {

		// check for an empty licensee
		if (PlatformUtil.isNullOrEmpty(licenseeField.getText())) {
			detailText.setText(""); //$NON-NLS-1$
			return new LicenseUtil.Status(
					IStatus.ERROR,
					ViperCore
							.getDefault()
							.getResourceString(
									"UpdateLicenseWizardPage_error_entersubscribername"), //$NON-NLS-1$
					1);
		}
		// check for an empty key
		else if (PlatformUtil.isNullOrEmpty(keyField.getText())) {
			detailText.setText(""); //$NON-NLS-1$
			return new LicenseUtil.Status(
					IStatus.ERROR,
					ViperCore
							.getDefault()
							.getResourceString(
									"UpdateLicenseWizardPage_error_entersubscriptioncode"), //$NON-NLS-1$
					1);
		}
		// check for an invalid key
		else if (!displayLastValidationResult
				&& keyField.getText().length() < 17) {
			detailText.setText(""); //$NON-NLS-1$
			return new LicenseUtil.Status(
					IStatus.ERROR,
					ViperCore
							.getDefault()
							.getResourceString(
									"UpdateLicenseWizardPage_error_enteredsubscriptioninvalid"), //$NON-NLS-1$
					1);
		}

		// at this point the license check is executed
		IStatus status = LicenseUtil.validateSubscriptionKey(licenseeField
				.getText(), displayLastValidationResult ? LicenseUtil
				.getCurrentLicenseCode() : keyField.getText());

		// check if the status is ok
		if (status.getSeverity() == IStatus.OK) {
			// display the detail text
			detailText.setText(status.getMessage().trim());
			// create the status
			return OK_STATUS;
		}

		// check if the status is an error one
		else if (status.getSeverity() == IStatus.ERROR) {
			// Only error codes 2, 3 and 4 are mapped to a Status with a message from
			// getMEMessageForCode; for any other code this stays null and null is returned.
			LicenseUtil.Status informationStatus = null;
			int statusId = status.getCode();
			if (!PlatformUtil.isNullOrEmpty(status.getMessage())) {
				detailText.setText(status.getMessage().trim());
			}
			// check if the status is understood
			switch (statusId) {
			case 2:
				// Code 2 also clears the detail text that was just filled from the status message.
				detailText.setText(""); //$NON-NLS-1$
				informationStatus = new LicenseUtil.Status(
						IStatus.ERROR,
						LicenseUtil.Status
								.getMEMessageForCode(statusId),
						2);
				break;
			case 3:
				informationStatus = new LicenseUtil.Status(
						IStatus.ERROR,
						LicenseUtil.Status
								.getMEMessageForCode(statusId),
						3);
				break;
			case 4:
				informationStatus = new LicenseUtil.Status(
						IStatus.ERROR,
						LicenseUtil.Status
								.getMEMessageForCode(statusId),
						4);
				break;
			}
			// generate the proper status
			return informationStatus;
		}

		// neither ok nor error
		else {
			// Fetched before the severity is tested, but only code 101 uses it, as a parameter for
			// its message.
			int daysLeft = LicenseUtil.getActivationGracePeriodDaysLeft();
			LicenseUtil.Status informationStatus = null;
			int statusId = status.getCode();
			String parameter = null;

			// check for a warning status
			if (status.getSeverity() == IStatus.WARNING) {
				// check if the status is understood
				switch (statusId) {
				case 100:
					detailText.setText(status.getMessage().trim());
					parameter = LicenseUtil.Status
							.getMEMessageForCode(statusId);
					informationStatus = new LicenseUtil.Status(
							IStatus.WARNING, parameter,
							100);
					break;
				case 101:
					detailText.setText(status.getMessage().trim());
					parameter = LicenseUtil.Status.getMEMessageForCode(
							statusId, daysLeft);
					informationStatus = new LicenseUtil.Status(
							IStatus.WARNING, parameter,
							101);
					break;
				}

				return informationStatus;
			}
		}
		// unable to identify error - report the error
		return new LicenseUtil.Status(IStatus.ERROR, null);
	}

	public String getLicensee() {
		return PlatformUtil.emptyIfNull(licenseeField.getText()).trim();
	}

	/**
	 * Before editing starts, the key field holds only the masked code, so the stored code is
	 * returned; afterwards the trimmed typed text is used.
	 */
	public String getUnmaskedKey() {
		String enteredKey = LicenseUtil.getCurrentLicenseCode();
		if (isEditStarted()) {
			enteredKey = PlatformUtil.emptyIfNull(keyField.getText()).trim();
		}
		return enteredKey;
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

	public void setEditStarted(boolean editStarted) {
		// Returns early when the value does not change, so clearing the key happens only on the
		// switch to true.
		if (this.editStarted == editStarted)
			return;
		this.editStarted = editStarted;
		if (this.editStarted) {
			// Removes the masked stored code so the user types a full key, then revalidates the
			// now empty field.
			keyField.setText(""); //$NON-NLS-1$
			showStatus(getCurrentStatus(), false);
		}
	}

	protected void showStatus(LicenseUtil.Status status, boolean force) {
		// An ERROR with code 4 still enables Apply. For example, ERROR code 3 disables Apply and
		// shows a red message; ERROR code 4 or WARNING code 101 enables Apply and leaves the
		// message empty; WARNING code 100 shows its message in the default colour.
		applyEnabled = !status.matches(IStatus.ERROR)
				|| status.getCode() == 4;
		String message = status.getMessage();
		if (message == null) {
			message = ""; //$NON-NLS-1$
		}

		int statusCode = status.getCode();
		if (status.matches(IStatus.ERROR) && !applyEnabled) {
			messageLabel.setText(message);
			messageLabel.setForeground(Display.getDefault().getSystemColor(
					SWT.COLOR_RED));
		} else if (statusCode == 4
				|| statusCode == 101) {
			messageLabel.setText(""); //$NON-NLS-1$
		} else {
			messageLabel.setText(message);
			messageLabel.setForeground(null);
		}

		// The panel is updated before the buttons, and both read the applyEnabled value just
		// computed.
		updateStatusPanel(status);

		/** update buttons in bar */
		updateButtonsInBar();
	}

	void updateStatusPanel(LicenseUtil.Status status) {
		boolean highlight = true;

		// Because && binds tighter than ||, the panel is hidden in three cases: Apply is enabled
		// and the status is OK; Apply is disabled and the code is not 4; or there is no status and
		// checkLicenseState returns true. Warnings, ERROR code 4, and a null status when
		// checkLicenseState returns false all reach the code below.
		if (applyEnabled && (status != null && status.isOK()) || 
				(! applyEnabled && status != null && status.getCode() != 4) || 
				(checkLicenseState() && status == null)) {
			statusPanel.setVisible(false);
			return;
		}

		boolean current = getUnmaskedKey().equals(
				LicenseUtil.getCurrentLicenseCode());
		int daysLeft = LicenseUtil.getActivationGracePeriodDaysLeft();
		// The panel shows the activation description for the remaining grace-period days, in red
		// because highlight is true.
		String description = LicenseUtil.getActivationDescription(daysLeft);

		statusLabel.setText(description);
		statusLabel.setForeground(Display.getCurrent().getSystemColor(
				highlight ? SWT.COLOR_RED : SWT.COLOR_BLACK));

		statusPanel.setVisible(true);
	}

	/**
	 * Only keyPressed and mouseDown act; the other callbacks are required by the two listener
	 * interfaces.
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
	
	private boolean checkLicenseState() {
		// refreshFields and updateStatusPanel use this result to decide whether to hide the status
		// panel when there is no status.
		return LicenseChecker.TT__11232323lkjasdf();
	}

	@Override
	protected ContentAction[] getButtons() {
		cancelAction = new ContentAction("Cancel", null) {
			@Override
			public boolean isEnabled() {
				// Cancel is available only after editing has started, and returns to the
				// expiration view without storing anything.
				return editStarted;
			}
			@Override
			public void execute() {
				controlContainer.showContent(new ExpirationControlProvider(null));
			}
		};
		applyAction = new ContentAction("Apply", null) {
			@Override
			public boolean isEnabled() {
				return applyEnabled;
			}
			@Override
			public String getText() {
				// Before any edit, an enabled Apply is labelled No Change, because pressing it
				// stores nothing.
				if(!editStarted  && applyEnabled) {
					return "No Change";
				}
				return "Apply";
			}
			@Override
			public void execute() {
				// Only an edited key is tracked and stored, along with the trimmed licensee and
				// the current activation data, before moving to the main activation page;
				// otherwise it simply returns to the expiration view.
				if (isEditStarted()) {
					controlContainer
							.trackAction(IControlContainer.UnlockAction.EnteredKey);
					LicenseUtil.storeKey(getLicensee(), getUnmaskedKey(),
							LicenseUtil.getCurrentActivationData());
					controlContainer
							.showContent(new MainActivationContentProvider());
				} else {
					controlContainer
							.showContent(new ExpirationControlProvider(null));
				}
			}
		};
		return new ContentAction[] { cancelAction, applyAction };
	}

	@Override
	protected void populateTabOrder(List<Control> tabOrder) {
		// Tab order runs from the licensee to the key, then Apply and Cancel; it relies on
		// getButtons having already created both actions.
		tabOrder.add(setup(licenseeField.getTextControl(null), applyAction));
		tabOrder.add(setup(keyField.getTextControl(null), applyAction));
		tabOrder.add(getButton(applyAction));
		tabOrder.add(getButton(cancelAction));
	}

}
