/*
 * Preference page that shows the current licensee, the masked license code and the subscription
 * detail, with a link and buttons to enter a new license, buy one or run activation.
 * createContents builds a three-column grid and then calls updateFields. updateFields fills the
 * text fields from LicenseUtil and then calls updateActivationStatus to show or hide the
 * activation section. The enter-license button refreshes the page through updateFields after its
 * dialog, and the activate button through updateActivationStatus alone. When GSDCController
 * reports active, the license-entry controls are hidden and a notice label is added.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.PrivavikProductExpirationDialog2;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.URLMessageDialog;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.gsdc.GSDCController;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.core.ui.action.UpdateLicenseActionDelegate;
import com.privavik.eclipse.core.ui.wizard.ActivationDialog;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class LicenseDetailsPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * These widget fields stay null until createContents runs. updateFields and
	 * updateActivationStatus dereference them, so neither may run before that.
	 */
	private Text licenseeText;
	private Text licenseKeyText;
	private Text subscriptionDetailText;
	/**
	 * Holds the activation status label, text and button in its own two-column grid, so the whole
	 * section can be shown or hidden with one setVisible call.
	 */
	private Composite activationGroup;
        private Text activationStatusText;

	public LicenseDetailsPreferencePage() {
		super(
				ViperCore
						.getDefault()
						.getResourceString(
								"LicenseDetailsPreferencePage_title_subscriptiondetails")); //$NON-NLS-1$
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: each label sits in the first and its field spans the other two, while the
		// link, separators and activation group span all three.
		composite.setLayout(new GridLayout(3, false));

		Label licenseLabel = new Label(composite, SWT.NONE);
		licenseLabel.setText(ViperCore.getDefault().getResourceString(
				"prompt.licensee")); //$NON-NLS-1$

		licenseeText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		licenseeText.setLayoutData(data);
		Label keyLabel = new Label(composite, SWT.NONE);
		keyLabel.setText(ViperCore.getDefault().getResourceString(
				"prompt.licensekey")); //$NON-NLS-1$
		licenseKeyText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		licenseKeyText.setLayoutData(data);

		final Hyperlink lostCodeLink = new Hyperlink(composite, SWT.NONE);
		data = new GridData(SWT.NONE);
		data.horizontalSpan = 3;
		data.horizontalAlignment = GridData.BEGINNING;
		lostCodeLink.setLayoutData(data);
		lostCodeLink.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_BLUE));
		lostCodeLink.setFont(composite.getFont());
		lostCodeLink
				.setText(ViperCore
						.getDefault()
						.getResourceString(
								"LicenseDetailsPreferencePage_text_lostsubscriptioncode")); //$NON-NLS-1$
		lostCodeLink.setUnderlined(true);
		lostCodeLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// If the FAQ address cannot be opened, the same address is shown in a
				// URLMessageDialog so the user can reach it another way.
				if (!PlatformUIUtil
						.openLink(ViperCore
								.getDefault()
								.getResourceString("web.link.access.code.faq"))) { //$NON-NLS-1$
					new URLMessageDialog(
							lostCodeLink.getShell(),
							ViperCore
									.getDefault()
									.getResourceString(
											"LicenseDetailsPreferencePage_dialog_subscriptionlink_title"), //$NON-NLS-1$
							ViperCore
									.getDefault()
									.getResourceString(
											"LicenseDetailsPreferencePage_dialog_subscriptionlink_message"), //$NON-NLS-1$
							4,
							ViperCore
									.getDefault()
									.getResourceString(
											"web.link.access.code.faq")) //$NON-NLS-1$
							.open();
				}
			}
		});

		// spacer
		createSeparator(composite, 3);

		Label licenseDetailLabel = new Label(composite, SWT.NONE);
		data = new GridData();
		data.horizontalSpan = 1;
		data.verticalAlignment = GridData.BEGINNING;
		licenseDetailLabel.setLayoutData(data);
		licenseDetailLabel
				.setText(ViperCore
						.getDefault()
						.getResourceString(
								"LicenseDetailsPreferencePage_text_subscriptiondetail")); //$NON-NLS-1$

		// Multi-line and wrapping so long subscription details fit. Its size is recomputed in
		// updateFields each time new text is set.
		subscriptionDetailText = new Text(composite, SWT.READ_ONLY | SWT.WRAP
				| SWT.MULTI | SWT.BORDER | SWT.H_SCROLL);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		subscriptionDetailText.setLayoutData(data);

		// The two buttons take one column each and the third cell stays empty, so the three-column
		// activation group cannot fit on this row and starts on the next one.
		final Button enterSubscriptionButton = new Button(composite, SWT.PUSH);
		data = new GridData(SWT.NONE);
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.BEGINNING;
		enterSubscriptionButton.setLayoutData(data);

		enterSubscriptionButton
				.setText(ViperCore
						.getDefault()
						.getResourceString(
								"LicenseDetailsPreferencePage_text_entersubscription"));
		enterSubscriptionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The fields are refreshed after open returns, so they show whatever license the
				// dialog stored.
				UpdateLicenseActionDelegate
						.openLicenseDialog(getShell());
				updateFields();
			}
		});
		
		final Button purchaseSubscriptionButton = new Button(composite, SWT.PUSH);
		data = new GridData(SWT.NONE);
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.BEGINNING;
		purchaseSubscriptionButton.setLayoutData(data);

		purchaseSubscriptionButton
				.setText(ViperCore
						.getDefault()
						.getResourceString(
								"LicenseDetailsPreferencePage_text_purchasesubscription"));
		purchaseSubscriptionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The purchase link is fetched once and used both for the browser and for the
				// fallback dialog.
				String link = PrivavikProductExpirationDialog2.getProductPurchaseLink();
				if (!PlatformUIUtil
						.openLink(link)) {
					new URLMessageDialog(
							getShell(),
							ViperCore
									.getDefault()
									.getResourceString(
											"LicenseDetailsPreferencePage_dialog_subscriptionlinkerror_title"), //$NON-NLS-1$
							ViperCore
									.getDefault()
									.getResourceString(
											"LicenseDetailsPreferencePage_dialog_subscriptionlinkerror_message"), //$NON-NLS-1$
							4, link)
					.open();
				}
			}
		});
		
                activationGroup = new Composite(composite, SWT.NONE);
                {
                    data = new GridData(GridData.FILL_BOTH);
                    data.horizontalSpan = 3;
                    data.verticalAlignment = GridData.BEGINNING;
                    activationGroup.setLayoutData(data);

                    GridLayout layout = new GridLayout(2, false);
                    activationGroup.setLayout(layout);
                    
                    createSeparator(activationGroup, 2);
                    
                    Label activationStatusLabel = new Label(activationGroup, SWT.NONE);
                    activationStatusLabel.setLayoutData(new GridData());
                    activationStatusLabel.setText("Activation status:");
                    
                    // Red, read-only text with an initial description. The updateFields call at
                    // the end of createContents replaces it with the description for the remaining
                    // grace-period days.
                    activationStatusText = new Text(activationGroup, SWT.H_SCROLL
                            | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
                    data = new GridData(GridData.FILL_HORIZONTAL);
                    data.grabExcessHorizontalSpace = true;
                    activationStatusText.setLayoutData(data);
                    activationStatusText.setForeground(Display.getCurrent()
                            .getSystemColor(SWT.COLOR_RED));

                    activationStatusText.setText(LicenseUtil.getActivationDescription());
                    
                    final Button activateButton = new Button(activationGroup, SWT.PUSH);
                    data = new GridData();
                    data.horizontalSpan = 2;
                    data.horizontalAlignment = GridData.CENTER;
                    activateButton.setLayoutData(data);

                    activateButton
                            .setText("Activate Now");
                    activateButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            Shell shell = activateButton.getShell();


                            // Only the activation status is refreshed after this dialog; the
                            // licensee, code and detail fields keep their values.
                            new ActivationDialog(shell,
                                    ActivationDialog.ActivationDialogMode.ACTIVATION_OPTIONS).open();
                            
                            updateActivationStatus();
                        }
                    });
                }
		// setVisible(false) without GridData.exclude keeps the hidden controls' grid cells, so
		// their space stays empty. The notice label is added after the activation group, so it
		// appears on a row below it.
		if (GSDCController.getInstance().isActive()) {
			purchaseSubscriptionButton.setVisible(false);
			enterSubscriptionButton.setVisible(false);
			lostCodeLink.setVisible(false);
			
			Label activeGSDClicenseMessageLabel = new Label(composite, SWT.NONE);
			data = new GridData();
			data.horizontalSpan = 3;
			data.verticalAlignment = GridData.BEGINNING;
			activeGSDClicenseMessageLabel.setLayoutData(data);
			activeGSDClicenseMessageLabel
					.setText(ViperCore
							.getDefault()
							.getResourceString(
									"UpdateLicenseWizardPage_dialog_GSDCsubscriptionwizard_message"));
		}

		// Fills every field now that all the widgets exist; this call also decides whether the
		// activation group is visible.
		updateFields();

		return composite;
	}

	protected void updateFields() {
		licenseeText.setText(LicenseUtil.getCurrentLicensee());
		// The stored code passes through LicenseUtil.maskCode before it is displayed.
		licenseKeyText.setText(LicenseUtil.maskCode(LicenseUtil
				.getCurrentLicenseCode()));
		subscriptionDetailText.setText(LicenseUtil.getCurrentLicenseDetail()
				.trim());

		// After the new text is set, the detail field is resized to its preferred size and then
		// its parent composite too, so the layout follows the length of the new text.
		Point size = subscriptionDetailText.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true);
		subscriptionDetailText.setSize(size);
		Composite parent = subscriptionDetailText.getParent();
		size = parent.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true);
		parent.setSize(size);
		
                //Update visibility and text of the activation group
                updateActivationStatus();
	}
        
        private void updateActivationStatus() {
            // When activation is required, the group is shown with a description built from the
            // remaining grace-period days. Otherwise the whole group is hidden, though its grid
            // cell remains.
            if (LicenseUtil.isActivationRequired(false)) {
                activationGroup.setVisible(true);
                
                int activationGracePeriodDaysLeft = LicenseUtil
                        .getActivationGracePeriodDaysLeft();
                String statusMessage = LicenseUtil
                    .getActivationDescription(activationGracePeriodDaysLeft);
                activationStatusText.setText(statusMessage);
            } else {
                activationGroup.setVisible(false);
            }
        }

	public void init(IWorkbench workbench) {
		// init runs before the page contents are created, which is when JFace allows the Restore
		// Defaults and Apply buttons to be removed; this page only displays license state.
		noDefaultAndApplyButton();
	}

	protected void createSeparator(Composite composite, int horizontalSpan) {
		// Uses the JDT dialog-field Separator, which fills horizontalSpan columns with a
		// horizontal line one character tall.
		Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, horizontalSpan,
				convertHeightInCharsToPixels(1));			
		
	}	
}
