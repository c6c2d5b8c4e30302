/*
 * Runs license activation as a chain of single-mode dialogs. Each instance is built for one
 * ActivationDialogMode: setShellTitleMessage picks title and texts, createDetailsArea builds the
 * widgets, createLinks adds the hyperlink row, and getPrimaryButtonDetails sets the primary
 * action, all by switching on that mode. buttonPressed usually closes the current instance and
 * opens the next one, chosen by nextMode or restartMode; the next dialog keeps a reference to its
 * predecessor so the registration step can reuse the option picked before it. An in-progress
 * dialog starts a DelayJob when its contents are built, and delayComplete then installs the
 * activation code and posts a success or failure dialog.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.ActivationValidator;
import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.activation.ProductActivator;
import com.privavik.eclipse.core.activation.ProductRegistrar;
import com.privavik.eclipse.core.gsdc.GSDCController;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import com.privavik.eclipse.core.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.awt.Desktop;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Provides various UI workflows around activation
 */
public class ActivationDialog extends PrivavikCoreLicenseDialog {
	/**
	 * A dialog keeps one mode for its whole life, because mode is only assigned in the
	 * constructor; moving to another step always means constructing a new ActivationDialog.
	 */
	public enum ActivationDialogMode {
		ACTIVATION_OPTIONS, ACTIVATION_REGISTRATION, WEB_ACTIVATION, MANUAL_ACTIVATION, ACTIVATION_SUCCESS, ACTIVATION_FAILED, ACTIVATION_FAILED_COUNTERFEIT, ACTIVATION_FAILED_TOOMANY, ACTIVATION_IN_PROGRESS
	}

	/**
	 * Action ids used by createHyperlink and getPrimaryButtonDetails and dispatched in
	 * buttonPressed, which also handles the literal ids 16, 18, 20 and 22, so new ids must not
	 * reuse any of those values.
	 */
	private static final int ACTIVATE_BUTTON = 24;
	private static final int ENTER_CODE_BUTTON = 26;
	private static final int SETUP_NETWORK_BUTTON = 28;
	private static final int CANCEL_BUTTON = 30;
	private static final int SKIP_EMAIL_BUTTON = 32;
	private static final int RESTART_BUTTON = 34;
	private static final int CONTACT_SALES_BUTTON = 36;
	private static final int COPY_URL_BUTTON = 38;

	private ActivationDialogMode mode;
	/**
	 * Filled per mode by setShellTitleMessage and read by the create*Details methods; a mode that
	 * does not set one leaves it null, e.g. MANUAL_ACTIVATION sets none of the three.
	 */
	private String mainMessage;
	private String detailMessage;
	private String footerMessage;

	/**
	 * Created only in ACTIVATION_OPTIONS mode; validate and nextMode read it only in that mode.
	 */
	private MESelectionButtonDialogFieldGroup optionGroup;

	/**
	 * Exists only in MANUAL_ACTIVATION mode, which is the only mode in which validate calls
	 * setValidationStatus.
	 */
	private Label validationLabel;

	private MultilineTextDialogField activationCodeField;
	/**
	 * Set on the in-progress dialog created from manual mode; when non-null,
	 * scheduleAutoActivation and delayComplete install this code instead of running automated
	 * activation.
	 */
	private String manualActivationCode;

	/**
	 * Created only in ACTIVATION_REGISTRATION mode; validate and the Activate and Skip Email paths
	 * read it there.
	 */
	private SimpleStringDialogField emailField;

	/**
	 * Set only by createNextDialog, so it is null for restart and result dialogs; registration
	 * mode reads selectedOption from it and therefore must be reached through createNextDialog
	 * from an options dialog.
	 */
	private ActivationDialog parentDialog;

	/**
	 * Recorded by validate while in options mode, so the registration dialog that follows can
	 * still route to the chosen activation path.
	 */
	private int selectedOption;

	/**
	 * Kept so the Cancel action can stop a pending activation job.
	 */
	private DelayJob delayJob;

	/**
	 * Read once at construction; a negative value means the grace window has elapsed, which swaps
	 * Activate Later for Quit, blocks shell closing and changes the failure footer.
	 */
	private int graceDaysLeft;

	/**
	 * Snapshot of whether the secure delivery controller is active; it switches texts, options,
	 * link labels and the manual URL source.
	 */
	private boolean secureDelivery;

	/**
	 * Grace days and secure delivery are captured per instance, and since every step builds a new
	 * dialog, each step sees fresh values.
	 */
	public ActivationDialog(Shell shell, ActivationDialogMode mode) {
		super(shell);

		this.mode = mode;
		setShellStyle(getShellStyle() | 8);
		this.graceDaysLeft = LicenseUtil.getActivationGracePeriodDaysLeft();
		secureDelivery = GSDCController.getInstance().isActive();
	}

	@Override
	protected void setShellTitleMessage() {
		switch (mode) {
		case ACTIVATION_OPTIONS:
			title = "Activate your license";
			mainMessage = "Activation of your license is required within 5 days of enabling your license key. How would you like to activate your license?";
			break;
		case ACTIVATION_REGISTRATION:
			title = "Finalize license activation";
			mainMessage = "Before we complete your activation, provide your Email address to complete your license registration at the same time.";
			detailMessage = "Registering gives you access to discounts and important information. We will never share your details. You can unsubscribe at any time.";
			break;
		case WEB_ACTIVATION:
			title = "Retrieve your activation code";
			if (!secureDelivery) {
				mainMessage = "To retrieve your activation code from a browser, click Open in Browser below or copy the URL below and paste manually into a browser.";
			} else {
				mainMessage = "To manually activate this secure version of MyEclipse, you must access the following URL from a machine that has connectivity to the SDC server, with the following details:";
			}
			// Holds the manual URL, or under secure delivery the URL plus subscription code and
			// system id; the web page shows this text and Copy puts the same text on the
			// clipboard.
			detailMessage = buildManualInstructions();

			footerMessage = "After you have retrieved your activation code from your browser, click Enter Code to complete manual activation.";
			break;
		case MANUAL_ACTIVATION:
			title = "Enter your activation code";
			break;
		case ACTIVATION_SUCCESS:
			title = "Activation successful!";
			mainMessage = getProductMessage("Congratulations, your license has been fully activated. You can now continue to take advantage of the many features that {0} provides.");
			detailMessage = "Looking for some inspiration on what to do next?";
			footerMessage = getProductMessage("Check out {0} where you can find tutorials and videos, and get involved in our community forums.", "ide-home.example", "vendor.example/products/webclipse", "vendor.example/products/angular-ide");
			break;
		case ACTIVATION_FAILED:
			title = "Activation has failed";
			mainMessage = "Oh no! Activation could not be completed at this time.";
			detailMessage = "Do you have network issues perhaps disrupting activation of your license? If you need a proxy, click below to set up your network.";

			// Zero still counts as inside the window and gives "0 days"; only negative values
			// switch to the elapsed message.
			if (graceDaysLeft >= 0) {
				String s = getProductMessage("If you are unable to establish network connectivity, you have {1} remaining to complete activation, after which {0} will be unusable until completed.");
				// Pluralises the count, e.g. 1 gives "1 day" and 3 gives "3 days".
				String daysLeftS = graceDaysLeft + (graceDaysLeft == 1 ? " day" : " days");
				// MessageFormat puts the day count into {1}, with an empty string passed as the
				// {0} argument.
				footerMessage = MessageFormat.format(s, "", daysLeftS);
			} else {
				String s = getProductMessage("If you are unable to establish network connectivity at this time, you will no longer be able to use {0} as your 5 day activation window has elapsed");
				footerMessage = s;
			}
			break;
		case ACTIVATION_FAILED_COUNTERFEIT:
			title = "Activation has failed";
			mainMessage = "Oh no! Activation could not be completed at this time.";
			detailMessage = "The license details you have entered are either invalid or the key has been invalidated. Verify your license details and retry.";

			footerMessage = "If you are having issues entering valid license details, contact sales with information on your license, purchasing email, and any other details you believe relevant.";
			break;
		case ACTIVATION_FAILED_TOOMANY:
			title = "Activation not available";
			mainMessage = "The activations for this license have reached the limit for excess usage.";
			detailMessage = "If you need additional activations under this license, contact sales below. Alternatively, you can purchase additional licenses.";

			footerMessage = getProductMessage("We appreciate your support of Examplesoft and are always available at {0} for any questions you may have.", "ide-home.example", "vendor.example/products/webclipse",
					"vendor.example/products/angular-ide");
			break;
		case ACTIVATION_IN_PROGRESS:
			title = "Activating your license...";
			mainMessage = getProductMessage("Thank you for being a valuable {0}",
					"customer of MyEclipse! We're so proud that you and 16,000 other companies choose MyEclipse as their preferred IDE.",
					"Webclipse customer!", "Angular IDE customer!");
			detailMessage = "While waiting, have some feedback? Share it at http://feedback.vendor.example";
			break;
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Control rtn = super.createContents(parent);

		// Runs the field-change handling once, with no field, after the widgets exist, so the
		// initial state is computed before the user edits anything.
		dialogFieldChanged(null);

		// Work starts as soon as an in-progress page is built, so both the automated option and a
		// manually entered code begin on open.
		if (mode == ActivationDialogMode.ACTIVATION_IN_PROGRESS)
			scheduleAutoActivation();

		return rtn;
	}

	@Override
	protected void createDetailsArea(Composite parent) {
		switch (mode) {
		case ACTIVATION_OPTIONS:
			createOptionsDetails(parent);
			break;
		case ACTIVATION_REGISTRATION:
			createRegistrationDetails(parent);
			break;
		case WEB_ACTIVATION:
			createWebActivationDetails(parent);
			break;
		case MANUAL_ACTIVATION:
			createManualCodeDetails(parent);
			break;
		case ACTIVATION_SUCCESS:
		case ACTIVATION_FAILED:
		case ACTIVATION_FAILED_COUNTERFEIT:
		case ACTIVATION_FAILED_TOOMANY:
			createMessageDetails(parent);
			break;
		case ACTIVATION_IN_PROGRESS:
			createProgressDetails(parent);
			break;
		}
	}

	/**
	 * The radio buttons get empty labels, and their texts are separate wrapped labels in the next
	 * column; label order must match modeForOption (0 automated, 1 web, 2 existing code). Under
	 * secure delivery without manual activation, only the automated option exists.
	 */
	private void createOptionsDetails(Composite parent) {

		createWrappedLabel(parent).setText(mainMessage);
		// Three-column row: a two-column composite for the buttons and a one-column composite for
		// the matching labels.
		Composite composite = createGridLayoutComposite(parent, 3);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		((GridLayout) composite.getLayout()).verticalSpacing = 20;

		Composite buttonComp = createGridLayoutComposite(composite, 2);
		Composite labelComp = createGridLayoutComposite(composite, 1);
		String[] options;
		if (secureDelivery) {
			createWrappedLabel(labelComp).setText("Automated activation using configured Secure Delivery Center server");
			if (GSDCController.getInstance().isManualActivationAllowed()) {
				createWrappedLabel(labelComp).setText("Web activation (Information for your SDC server will be provided)");
				createWrappedLabel(labelComp).setText("I already have an activation code - previously retrieved");
				options = new String[] { "", "", "" };
			} else {
				options = new String[] { "" };
			}
		} else {
			createWrappedLabel(labelComp).setText("Automated activation - requires an Internet connection");
			createWrappedLabel(labelComp).setText("Web activation - retrieve an activation code from a web browser");
			createWrappedLabel(labelComp).setText("I already have an activation code - previously retrieved");
			options = new String[] { "", "", "" };
		}

		// The length of options decides how many radio buttons appear; this dialog is the
		// listener, so each selection change reaches validate, which records selectedOption.
		optionGroup = new MESelectionButtonDialogFieldGroup(SWT.RADIO, options, 1);
		optionGroup.setDialogFieldListener(this);
		optionGroup.doFillIntoGrid(buttonComp, 2);

		for (int i = 0; i < options.length; i++)
			setLabelStyle(optionGroup.getSelectionButton(i));
	}

	private void createMessageDetails(Composite parent) {
		createWrappedLabel(parent).setText(mainMessage);
		createWrappedLabel(parent).setText(detailMessage);
		createWrappedLabel(parent).setText(footerMessage);
	}

	/**
	 * Two-column grid: label and multi-line code field, then a "Validation of code:" caption
	 * beside validationLabel, which setValidationStatus updates on every edit.
	 */
	private void createManualCodeDetails(Composite parent) {
		createWrappedLabel(parent).setText("Enter the activation code you retrieved manually.");

		Composite composite = createGridLayoutComposite(parent, 2);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		((GridLayout) composite.getLayout()).verticalSpacing = 20;

		activationCodeField = new MultilineTextDialogField(this, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.WRAP);
		activationCodeField.setLabelText("Activation code:");
		activationCodeField.doFillIntoGrid(composite, 2);

		setLabelStyle(activationCodeField.getLabelControl(null));

		GridData labelGD = new GridData();
		labelGD.verticalAlignment = SWT.FILL;
		activationCodeField.getLabelControl(null).setLayoutData(labelGD);

		// Sizes the code field to 80 characters wide and 6 lines tall.
		styleCodeText(activationCodeField.getTextControl(null), 80, 6);

		Label validLabel = createWrappedLabel(composite);
		validLabel.setText("Validation of code:");
		GridData gd = new GridData();
		validLabel.setLayoutData(gd);

		validationLabel = createWrappedLabel(composite);
		GridData validationLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		validationLabel.setLayoutData(validationLabelLayoutData);
	}

	private void createRegistrationDetails(Composite parent) {
		createWrappedLabel(parent).setText(mainMessage);

		Composite composite = createGridLayoutComposite(parent, 2);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		((GridLayout) composite.getLayout()).verticalSpacing = 20;

		// Prefills a saved email through the no-update setter; validate still checks the text with
		// isValidEmail.
		emailField = createEmailDF(composite, -1);

		String email = ProductRegistrar.getSavedEmail();
		if (email != null)
			emailField.setTextWithoutUpdate(email);

		createWrappedLabel(parent).setText(detailMessage);
	}

	private void createProgressDetails(Composite parent) {
		createWrappedLabel(parent).setText(mainMessage);

		// Indeterminate animated bar shown while the activation job runs; it has no real progress
		// value.
		ProgressIndicator progressIndicator = new ProgressIndicator(parent, SWT.NONE);
		progressIndicator.beginAnimatedTask();
		progressIndicator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createWrappedLabel(parent).setText(detailMessage);
	}

	private void createWebActivationDetails(Composite parent) {
		createWrappedLabel(parent).setText(mainMessage);

		// Read-only text with no label, so the user can select the URL and details; secure
		// delivery needs 6 lines because the text also carries the code and system id.
		MultilineTextDialogField urlField = new MultilineTextDialogField(this, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		int lines = secureDelivery ? 6 : 5;
		styleCodeText(urlField.getTextControl(parent), 100, lines);

		urlField.setTextWithoutUpdate(detailMessage);

		createWrappedLabel(parent).setText(footerMessage);
	}

	/**
	 * i is the width in characters and j the height in lines, converted to pixels with the dialog
	 * font; the fixed-width font comes from the JFace font registry and the background is set to
	 * white.
	 */
	private void styleCodeText(Text text, int i, int j) {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
		gd.widthHint = convertWidthInCharsToPixels(i);
		gd.heightHint = convertHeightInCharsToPixels(j);
		text.setLayoutData(gd);

		text.setFont(JFaceResources.getFont("org.eclipse.ui.workbench.texteditor.blockSelectionModeFont"));
		text.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}

	/**
	 * The normal path builds a URL from the manual-activation base, the current license code, the
	 * system id and the argument 2; the secure path returns the server URL alone, and
	 * buildManualInstructions appends code and id.
	 */
	private String buildManualUrl() {
		if (!secureDelivery) {
			String url = ProductActivator.createURL(getManualActivationURL(), LicenseUtil.getCurrentLicenseCode(), LicenseUtil.getSystemId(), 2);
			return url;
		} else {
			String url = GSDCController.getInstance().getActivationServerManualURL();
			return url;
		}
	}

	@Override
	protected void createLinks(Composite parent) {
		// col equals the number of widgets this method adds, spacer included, and the grid gets
		// one more column; e.g. options mode without secure delivery adds Quit or Later, spacer,
		// Get Help and Setup Network, so col reaches 4 and numColumns 5.
		int col = 0;
		if ((mode == ActivationDialogMode.ACTIVATION_OPTIONS) || (mode == ActivationDialogMode.ACTIVATION_FAILED)) {
			col = 3;

			createQuitOrLaterLink(parent);
			createSpacer(parent);
			if (!secureDelivery) {
				createHyperlink(parent, "Get Help", getHowToActivateURL());
				col++;
			}
			createHyperlink(parent, "Setup Network", SETUP_NETWORK_BUTTON);
		} else if (mode == ActivationDialogMode.ACTIVATION_REGISTRATION) {
			createHyperlink(parent, "Back", 20);
			createSpacer(parent);
			col = 3;
			createHyperlink(parent, "Skip Email", SKIP_EMAIL_BUTTON);
		} else if (mode == ActivationDialogMode.WEB_ACTIVATION) {
			createHyperlink(parent, "Restart", RESTART_BUTTON);
			createSpacer(parent);
			col = 4;
			createHyperlink(parent, !secureDelivery ? "Copy URL" : "Copy", COPY_URL_BUTTON);
			createHyperlink(parent, "Open in Browser", buildManualUrl());
		} else if (mode == ActivationDialogMode.MANUAL_ACTIVATION) {
			createHyperlink(parent, "Restart", RESTART_BUTTON);
			createSpacer(parent);
			col = 3;
			createHyperlink(parent, "Retrieve Code", buildManualUrl());
		} else if (mode == ActivationDialogMode.ACTIVATION_SUCCESS) {
			createSpacer(parent);
			col = 2;
			createHyperlink(parent, "Open Browser", getLearnMoreURL());
		} else if (mode == ActivationDialogMode.ACTIVATION_FAILED_TOOMANY || mode == ActivationDialogMode.ACTIVATION_FAILED_COUNTERFEIT) {
			createQuitOrLaterLink(parent);
			createSpacer(parent);
			col = 3;
			createHyperlink(parent, "Contact Sales", CONTACT_SALES_BUTTON);
		} else if (mode == ActivationDialogMode.ACTIVATION_IN_PROGRESS) {
			createHyperlink(parent, "Cancel", CANCEL_BUTTON);
			createSpacer(parent);
			col = 3;
			createHyperlink(parent, "Give Feedback", getFeedbackURL());
		}
		((GridLayout) parent.getLayout()).numColumns = col + 1;
	}

	/**
	 * Within the grace window, or when PlatformUtil.isWebclipse() is true, id 22 only closes;
	 * otherwise id 18 closes and asks the core to shut the product down.
	 */
	private void createQuitOrLaterLink(Composite parent) {
		if (graceDaysLeft >= 0 || PlatformUtil.isWebclipse()) {
			createHyperlink(parent, "Activate Later", 22);
		} else {
			createHyperlink(parent, "Quit", 18);
		}
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		// Once the window has elapsed, closing the shell is refused, leaving the dialog's own
		// links and buttons as the way out.
		if (graceDaysLeft < 0)
			return false;
		return super.canHandleShellCloseEvent();
	}

	@Override
	protected Object[] getPrimaryButtonDetails() {
		Object label = "Buy More";
		Object action = null;

		switch (mode) {
		case ACTIVATION_OPTIONS:
		case ACTIVATION_REGISTRATION:
		case MANUAL_ACTIVATION:
			label = "Activate Now";
			action = ACTIVATE_BUTTON;
			break;
		case WEB_ACTIVATION:
			label = "Enter Code";
			action = ENTER_CODE_BUTTON;
			break;
		case ACTIVATION_SUCCESS:
			label = "Close";
			action = 16;
			break;
		case ACTIVATION_FAILED:
			label = "Try Again";
			action = RESTART_BUTTON;
			break;
		case ACTIVATION_IN_PROGRESS:
			label = "Working...";
			action = 0;
			break;
		default:
			action = getBuyURL();
			break;
		}
		return new Object[] { label, action };
	}

	/**
	 * Maps radio index to next mode; any index other than 0 or 1 falls to manual code entry.
	 */
	private ActivationDialogMode modeForOption(int optionIndex) {
		switch (optionIndex) {
		case 0:
			return ActivationDialogMode.ACTIVATION_IN_PROGRESS;
		case 1:
			return ActivationDialogMode.WEB_ACTIVATION;
		default:
			return ActivationDialogMode.MANUAL_ACTIVATION;
		}
	}

	/**
	 * Options mode inserts the registration step only without secure delivery and while
	 * registration is not valid. E.g. option 1 with no valid registration goes to registration,
	 * and from there modeForOption(parent's 1) gives WEB_ACTIVATION. Unlisted modes return null;
	 * buttonPressed only asks for a next dialog from options, registration, web and manual modes.
	 */
	private ActivationDialogMode nextMode() {
		switch (mode) {
		case ACTIVATION_OPTIONS:
			if (secureDelivery || ProductRegistrar.registrationValid(false)) {
				return modeForOption(optionGroup.getSelectedIndex());
			} else {
				return ActivationDialogMode.ACTIVATION_REGISTRATION;
			}
		case ACTIVATION_REGISTRATION:
			return modeForOption(parentDialog.selectedOption);
		case WEB_ACTIVATION:
			return ActivationDialogMode.MANUAL_ACTIVATION;
		case ACTIVATION_FAILED:
			return ActivationDialogMode.ACTIVATION_OPTIONS;
		case MANUAL_ACTIVATION:
			return ActivationDialogMode.ACTIVATION_IN_PROGRESS;
		}
		return null;
	}

	private ActivationDialogMode restartMode() {
		return ActivationDialogMode.ACTIVATION_OPTIONS;
	}

	private ActivationDialog createNextDialog() {
		ActivationDialogMode nextMode = nextMode();
		ActivationDialog activationDialog = new ActivationDialog(getParentShell(), nextMode);
		// Linking back lets a registration dialog read the option chosen on this options page.
		activationDialog.parentDialog = this;
		return activationDialog;
	}

	private void openNextDialog() {
		createNextDialog().open();
	}

	/**
	 * Restart dialogs get no parentDialog, which is fine because options mode never reads it.
	 */
	private void openRestartDialog() {
		ActivationDialogMode nextMode = restartMode();
		ActivationDialog activationDialog = new ActivationDialog(getParentShell(), nextMode);
		activationDialog.open();
	}

	@Override
	protected void buttonPressed(int index) {
		switch (index) {
		case 18:
			close();
			ViperCore.getDefault().shutdownProductIfNeeded(true, getParentShell(), "Activation required to continue");
			break;
		case 20:
		case RESTART_BUTTON:
			close();
			openRestartDialog();
			break;
		case 22:
		case 16:
			close();
			break;
		case ACTIVATE_BUTTON:
			close();
			if (mode == ActivationDialogMode.MANUAL_ACTIVATION) {
				ActivationDialog next = createNextDialog();
				// The trimmed code must be handed over before open, because opening builds the
				// in-progress contents, which schedule the job that reads manualActivationCode.
				next.setManualCode(activationCodeField.getText().trim());
				next.open();
			} else if (mode == ActivationDialogMode.ACTIVATION_REGISTRATION) {
				// Registers licensee, license code and trimmed email before moving on to the
				// chosen activation path.
				ProductRegistrar.doRegistration(LicenseUtil.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(), emailField.getText().trim());
				openNextDialog();
			} else {
				openNextDialog();
			}
			break;
		case ENTER_CODE_BUTTON:
			close();
			openNextDialog();
			break;
		case SETUP_NETWORK_BUTTON:
			// Opens the network preference page on the active shell and leaves this dialog open.
			PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(), "org.eclipse.ui.net.NetPreferences", new String[] { "org.eclipse.ui.net.NetPreferences" }, null).open();
			break;
		case CANCEL_BUTTON:
			close();
			// The auto job checks its monitor before calling delayComplete, so a cancel that lands
			// before that check stops the result dialog from being posted.
			if (delayJob != null)
				delayJob.cancel();
			openRestartDialog();
			break;
		case SKIP_EMAIL_BUTTON:
			close();
			// Records a registration time through ProductRegistrar with the argument 14, then
			// continues to the activation path picked on the options page.
			ProductRegistrar.saveRegistrationTime(14);
			openNextDialog();
			break;
		case CONTACT_SALES_BUTTON:
			try {
				// Any failure to launch the mail client is only logged as an error, and the dialog
				// stays open.
				Desktop.getDesktop().mail(new URI("mailto:sales@vendor.example?subject=Liense%20Activation%20Issue"));
			} catch (Exception e) {
				ViperCore.getDefault().log("Could not send email. Please mail: sales@vendor.example", IStatus.ERROR);
			}
			break;
		case COPY_URL_BUTTON:
			copyManualUrl();
			break;
		}
	}

	/**
	 * E.g. secure delivery yields the URL, a blank line, "Subscription Code: " plus the code, a
	 * blank line and "System ID: " plus the id; otherwise just the URL.
	 */
	private String buildManualInstructions() {
		if (!secureDelivery) {
			return buildManualUrl();
		} else {
			return buildManualUrl() + "\n\n" + "Subscription Code: " + LicenseUtil.getCurrentLicenseCode() + "\n\n" + "System ID: " + LicenseUtil.getSystemId();
		}
	}

	/**
	 * Copies the same text the web page shows; the clipboard is a native resource, so it is
	 * disposed in finally even if setContents throws.
	 */
	private void copyManualUrl() {
		Clipboard clipboard = null;
		try {
			String text = buildManualInstructions();
			clipboard = new Clipboard(getShell().getDisplay());
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			if (clipboard != null)
				clipboard.dispose();
		}
	}

	/**
	 * Only effective when called before open, since scheduling happens while the contents are
	 * built.
	 */
	private void setManualCode(String code) {
		this.manualActivationCode = code;
	}

	@Override
	protected boolean validate(DialogField field) {
		if (mode == ActivationDialogMode.MANUAL_ACTIVATION) {
			String code = activationCodeField.getText().trim();
			if (code.length() >= 150) {
				ActivationValidator validator = new ActivationValidator(code, LicenseUtil.getCurrentLicenseCode());
				IStatus status = validator.validate();
				if (!status.isOK()) {
					setValidationStatus(status.getMessage(), IStatus.ERROR);
					return false;
				}
				setValidationStatus("Activation code valid", IStatus.OK);
				return true;
			} else if (PlatformUtil.isNullOrEmpty(code)) {
				setValidationStatus("Please enter an activation code", IStatus.INFO);
				return false;
			} else {
				setValidationStatus("Activation code invalid", IStatus.ERROR);
				return false;
			}
		} else if (mode == ActivationDialogMode.ACTIVATION_IN_PROGRESS) {
			return false;
		} else if (mode == ActivationDialogMode.ACTIVATION_OPTIONS) {
			selectedOption = optionGroup.getSelectedIndex();
		} else if (mode == ActivationDialogMode.ACTIVATION_REGISTRATION) {
			String email = emailField.getText().trim();
			return PlatformUtil.isValidEmail(email);
		}
		return true;
	}

	/**
	 * ERROR gets the error style, INFO the neutral style, and any other severity the OK style.
	 */
	private void setValidationStatus(String message, int severity) {
		validationLabel.setText(message);
		if (severity == IStatus.ERROR) {
			setLabelStyleError(validationLabel);
		} else if (severity == IStatus.INFO) {
			setLabelStyle(validationLabel);
		} else {
			setLabelStyleOK(validationLabel);
		}
	}

	private void scheduleAutoActivation() {
		// random delay of 11 to 15 seconds
		int delay = (int) (11 + Math.round(Math.random() * 4));
		// Chooses the path by whether a manual code was handed over before open.
		if (this.manualActivationCode != null) {
			// a manually entered code is installed once the plain delay has elapsed
			delayJob = new DelayJob(delay);
			delayJob.schedule();
		} else {
			delayJob = new DelayJob(delay) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The automated attempt runs on the job's thread, so a slow network does not
					// block the UI.
					long start = System.currentTimeMillis();

					IStatus status = ProductActivator.getDefault().doAutoActivation(LicenseUtil.getCurrentLicenseCode(), LicenseUtil.getSystemId());

					// on success, wait out the rest of the delay
					long end = System.currentTimeMillis();
					// E.g. a 13 s delay where activation took 4 s leaves 9000 ms of sleep; if it
					// took 12.5 s, the remaining 500 ms is under the 1000 ms threshold, so there
					// is no sleep. A failed attempt never sleeps.
					long remainingDelay = delaySeconds * 1000 - (end - start);
					if (status.isOK() && remainingDelay > 1000) {
						try {
							Thread.sleep(remainingDelay);
						} catch (InterruptedException e) {
						}
					}

					if (!monitor.isCanceled()) {
						ActivationDialog.this.delayComplete();
					}

					// The job itself always reports OK; the activation result is read later
					// through ProductActivator.getStatus in delayComplete.
					return PlatformUtil.getOKStatus();
				}
			};
			delayJob.schedule();
		}
	}

	@Override
	protected void delayComplete() {
		IStatus status;

		if (this.manualActivationCode != null) {
			ActivationValidator validator = new ActivationValidator(manualActivationCode, LicenseUtil.getCurrentLicenseCode());

			ProductActivator.getDefault().setManuallyEnteredActivationCode(validator.getActivationCode());
			status = ProductActivator.getDefault().installActivationCode();

		} else {
			status = ProductActivator.getDefault().getStatus();
			if (status.isOK()) {
				status = ProductActivator.getDefault().installActivationCode();
			}
		}

		super.delayComplete();
		final ActivationDialogMode dialogMode;
		if (status.isOK()) {
			dialogMode = ActivationDialogMode.ACTIVATION_SUCCESS;

			if (!secureDelivery) {
				// The thanks page opens only without secure delivery.
				LicenseUtil.openThanksPage(LicenseUtil.ThanksAction.ACTIVATION, null);
			}
		} else {
			switch (status.getCode()) {
			case 5:
				dialogMode = ActivationDialogMode.ACTIVATION_FAILED_COUNTERFEIT;
				break;
			case 6:
				dialogMode = ActivationDialogMode.ACTIVATION_FAILED_TOOMANY;
				break;
			default:
				dialogMode = ActivationDialogMode.ACTIVATION_FAILED;
				break;
			}
		}

		// The auto path calls this from the job's worker thread, so the result dialog is posted to
		// the display queue instead of being opened directly.
		PlatformUIUtil.postOnDisplayQueue(new Runnable() {
			@Override
			public void run() {
				(new ActivationDialog(getShell(), dialogMode)).open();

			}
		});
	}
}
