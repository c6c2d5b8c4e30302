/*
 * Builds the first activation page: a radio list of activation methods from buildMethodChoices, a
 * FAQ link when GSDCController is inactive, and a button that opens the network preferences. The
 * wizard reads the choice through the is...Selected methods, which test fixed radio positions.
 * Selecting the METHOD_LATER position withholds Next through canFlipToNextPage. Through
 * dialogFieldChanged, it also disables Cancel in the wizard's dialog and then refreshes the
 * buttons.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.URLMessageDialog;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.gsdc.GSDCController;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * First "menu" of MyEclipse activation process.
 * 
 */
public class MainActivationWizardPage extends ActivationBaseWizardPage
		implements IDialogFieldListener {

	public static final IStatus OK_STATUS = new StatusInfo();
	private static final String PAGE_NAME = "LICENSE_WIZARDPAGE"; //$NON-NLS-1$

	/**
	 * Radio positions tested by the is...Selected methods; with three method entries plus the
	 * grace-period entry, positions 0 to 3 are automated, web, code and later.
	 */
	private static final int METHOD_AUTOMATED = 0;
	private static final int METHOD_WEB = 1;
	private static final int METHOD_CODE = 2;
	private static final int METHOD_LATER = 3;

	private SelectionButtonDialogFieldGroup methodGroup;

	/**
	 * Constructor
	 */
	public MainActivationWizardPage() {
		super(PAGE_NAME);
		setTitle("Product Activation");
		setDescription("Choose your product activation method");

	}

	/**
	 * The METHOD_* positions depend on this entry order. With GSDC active,
	 * isManualActivationAllowed chooses between three entries and one; otherwise three general
	 * entries are used. "Not Now" is appended only while LicenseUtil reports days left: 12 days
	 * gives "Not Now (12 days remaining)" as the last entry, and 0 or fewer leaves it out.
	 */
	private String[] buildMethodChoices() {
		ArrayList<String> choices = new ArrayList<String>();

		if (GSDCController.getInstance().isActive()) {
			if (GSDCController.getInstance().isManualActivationAllowed()) {
				choices
						.add("Automated activation using the configured Secure Delivery Center server");
				choices
						.add("Web activation (Information for your SDC server will be provided)");
				choices.add("I already have an activation code");
			} else {
				choices
						.add("Automated activation using the configured Secure Delivery Center server");
			}
		} else {
			choices.add("Automated activation (requires an Internet connection)");
			choices.add("Web activation (connect using your web browser)");
			choices.add("I already have an activation code");
		}

		int daysLeft = LicenseUtil.getActivationGracePeriodDaysLeft();
		if (daysLeft > 0)
			choices.add("Not Now (" + daysLeft + " days remaining)");

		return choices.toArray(new String[choices.size()]);
	}

	public void createControl(Composite parent) {
		String[] choices = buildMethodChoices();

		methodGroup = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				buildMethodChoices(), 1);
		// The first choice starts selected, so a method is chosen from the outset.
		methodGroup.setSelection(0, true);
		methodGroup.setDialogFieldListener(this);

		initializeDialogUnits(parent);

		// top level group

		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(2, false));

		// The description is shown only when non-empty and spans both columns. It turns red when
		// five or fewer grace days remain.
		String activationDesc = LicenseUtil.getActivationDescription();
		if (!PlatformUtil.isNullOrEmpty(activationDesc)) {
			Label descLabel = new Label(container, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.CENTER;
			descLabel.setLayoutData(gd);
			descLabel.setText(activationDesc);
			if (LicenseUtil.getActivationGracePeriodDaysLeft() <= 5) {
				descLabel.setForeground(PlatformSWTUtil
						.getSystemColor(SWT.COLOR_RED));
			}

			PlatformSWTUtil.createVerticalSpacer(container, 2);
		}

		Label pi = new Label(container, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		pi.setLayoutData(gd);
		pi.setText("Choose activation method:");

		methodGroup.doFillIntoGrid(container, 2);

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.verticalIndent = 20;
		gd.horizontalAlignment = GridData.END;

		if (!GSDCController.getInstance().isActive()) {

			final Hyperlink faqLink = new Hyperlink(container,
					SWT.NONE);
			faqLink.setLayoutData(gd);
			faqLink.setForeground(parent.getDisplay().getSystemColor(
					SWT.COLOR_BLUE));
			faqLink.setText("Product Activation FAQ");
			faqLink.setUnderlined(true);
			faqLink.addHyperlinkListener(new HyperlinkAdapter() {

				@Override
				public void linkActivated(HyperlinkEvent e) {
					String mobileActivationUrl = "http://mobile.example/activationfaq.html";
					String url = "https://ide-vendor.example/licadmin/activationfaqs.php";
					// The URL depends on PlatformUtil.isMobiOne(). If PlatformUIUtil.openLink
					// returns false, a URLMessageDialog shows the address with a title and message
					// from the resource strings, so the user can open it by hand.
					if (!PlatformUtil.isMobiOne()) {
						if (!PlatformUIUtil.openLink(url)) {
							new URLMessageDialog(
									faqLink.getShell(),
									ViperCore
											.getDefault()
											.getResourceString(
													"UpdateLicenseWizardPage_dialog_subscriptionlink_title"), //$NON-NLS-1$	
									ViperCore
											.getDefault()
											.getResourceString(
													"UpdateLicenseWizardPage_dialog_subscriptionlinkerror_message"), //$NON-NLS-1$		
									2, url).open();
						}
					} else {
						if (!PlatformUIUtil.openLink(mobileActivationUrl)) {
							new URLMessageDialog(
									faqLink.getShell(),
									ViperCore
											.getDefault()
											.getResourceString(
													"MobiOne_UpdateLicenseWizardPage_dialog_subscriptionlink_title"), //$NON-NLS-1$	
									ViperCore
											.getDefault()
											.getResourceString(
													"MobiOne_UpdateLicenseWizardPage_dialog_subscriptionlinkerror_message"), //$NON-NLS-1$		
									2, mobileActivationUrl).open();
						}
					}

				}

			});

		}

		Button proxyButton = new Button(container, SWT.PUSH);
		gd = new GridData();
		gd.horizontalSpan = 2;
		proxyButton.setLayoutData(gd);
		proxyButton.setText("Configure Network Settings");
		proxyButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				// Opens the preference dialog limited to the network preference page, so network
				// settings can be changed without leaving the wizard.
				PreferenceDialog dialog = PreferencesUtil
						.createPreferenceDialogOn(
								PlatformUIUtil.getActiveShell(),
								"org.eclipse.ui.net.NetPreferences", //$NON-NLS-1$
								new String[] { "org.eclipse.ui.net.NetPreferences" }, //$NON-NLS-1$
								null);

				// Display dialog
				dialog.open();
			}

		});

		setControl(container);
		// Every radio choice counts as a complete selection, so the page starts complete;
		// canFlipToNextPage controls Next separately.
		setPageComplete(true); // initial page state
	}

	/**
	 * Next is withheld while the later position is selected; dialogFieldChanged handles page
	 * completeness and Cancel for that choice.
	 */
	public boolean canFlipToNextPage() {
		return !isLaterSelected();
	}

	boolean isAutomatedSelected() {
		return methodGroup.isSelected(METHOD_AUTOMATED);
	}

	boolean isWebSelected() {
		return methodGroup.isSelected(METHOD_WEB);
	}

	boolean isCodeSelected() {
		return methodGroup.isSelected(METHOD_CODE);
	}

	boolean isLaterSelected() {
		return methodGroup.isSelected(METHOD_LATER);
	}

	/**
	 * Draws a horizontal separator across the given columns, one character high.
	 */
	protected void createSeparator(Composite composite, int columns) {
		Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, columns,
				convertHeightInCharsToPixels(1));
	}

	/**
	 * Runs on every radio change. Choosing later marks the page complete and disables Cancel, and
	 * any other choice re-enables Cancel. updateButtons then re-evaluates Next through
	 * canFlipToNextPage, and LicenseEnforcementWizardDialog.updateButtons reapplies the Cancel
	 * flag. The cast requires the page to belong to a LicenseEnforcementWizard.
	 */
	public void dialogFieldChanged(DialogField field) {
		if (isLaterSelected()) {
			setPageComplete(true);
			((LicenseEnforcementWizard) getWizard()).setCancelEnabled(false);
		} else
			((LicenseEnforcementWizard) getWizard()).setCancelEnabled(true);
		getContainer().updateButtons();
	}
}
