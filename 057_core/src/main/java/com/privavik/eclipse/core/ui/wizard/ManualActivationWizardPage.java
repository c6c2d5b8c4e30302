/*
 * Builds the manual web activation page, whose content the constructor fixes from
 * GSDCController.isManualActivationAllowed(). When allowed, numbered steps show the server's
 * manual URL, the current license code and the system ID, and a button copies those three values
 * to the clipboard. Otherwise a Start button runs ProductActivator's manual activation, and a
 * read-only text shows an alternate activation URL built from the same values. Both layouts end
 * with a prompt to press Next, and the page starts complete.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.activation.ProductActivator;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.util.StatusInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Manual activation page of MyEclipse activation wizard.
 * 
 */
public class ManualActivationWizardPage extends ActivationBaseWizardPage {

	public static final IStatus OK_STATUS = new StatusInfo();
	private static final String PAGE_NAME = "LICENSE_WIZARDPAGE"; //$NON-NLS-1$

	private Text alternateUrlText;

	/**
	 * Captured once at construction, so the title and the layout built later agree even if the
	 * controller's setting changes in between.
	 */
	private boolean manualActivationAllowed;

	/**
	 * Constructor
	 */
	public ManualActivationWizardPage() {
		super(PAGE_NAME);
		manualActivationAllowed = GSDCController.getInstance()
				.isManualActivationAllowed();
		if (manualActivationAllowed) {
			setTitle("SDC Manual Web Activation Process");
			setDescription("Perform activation using a web browser and your SDC server");
		} else {
			setTitle("Web Activation Process");
			setDescription("Perform activation using your web browser");
		}
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// top level group
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(2, false));

		Label currentInfo = new Label(container, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		currentInfo.setLayoutData(gd);

		if (manualActivationAllowed) {
			currentInfo
					.setText("To manually activate this secure version of MyEclipse, "
							+ "you must access the following URL from a machine that "
							+ "has connectivity to the SDC server at "
							+ GSDCController.getInstance()
									.getActivationServerManualURL() + "\n");

			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.grabExcessHorizontalSpace = true;

			Label step1 = new Label(container, SWT.WRAP);
			step1.setLayoutData(gd);
			step1.setText("1.) In an external browser, open: "
					+ GSDCController.getInstance()
							.getActivationServerManualURL());

			Label step2 = new Label(container, SWT.WRAP);
			step2.setLayoutData(gd);
			step2.setText("2.) Enter the Subscription Code: "
					+ LicenseUtil.getCurrentLicenseCode());

			Label step3 = new Label(container, SWT.WRAP);
			step3.setLayoutData(gd);
			step3.setText("3.) Enter the System ID: "
					+ LicenseUtil.getSystemId());

			Label step4 = new Label(container, SWT.WRAP);
			step4.setLayoutData(gd);
			step4.setText("4.) Request an Activation Code");

			Button copyButton = new Button(container, SWT.PUSH);
			copyButton.setText("Copy to Clipboard");
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			gd.horizontalAlignment = GridData.CENTER;
			// The width is at least 61 dialog units, or the button's preferred width if larger, so
			// the button text fits.
			gd.widthHint = Math.max(convertHorizontalDLUsToPixels(61),
					copyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
			copyButton.setLayoutData(gd);
			copyButton.addSelectionListener(new SelectionListener() {

				// Default selection, such as pressing Enter, behaves like a click.
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					// Declared outside the try so that finally can dispose the native Clipboard
					// even if building the string or setting the contents throws.
					Clipboard clipboard = null;
					try {
						// Holds the same three values as the step labels, one "name: value" line
						// each, ending with a newline.
						String copyString = "SDC Manual Activation URL: "
								+ GSDCController.getInstance()
										.getActivationServerManualURL()
								+ "\n"
								+ "Subscription Code: "
								+ LicenseUtil.getCurrentLicenseCode()
								+ "\n"
								+ "System ID: "
								+ LicenseUtil.getSystemId() + "\n";
						clipboard = new Clipboard(getShell().getDisplay());
						clipboard.setContents(new Object[] { copyString },
								new Transfer[] { TextTransfer.getInstance() });
					} finally {
						if (clipboard != null)
							clipboard.dispose();
					}
				}

			});

		} else {

			currentInfo
					.setText("Manual activation uses your web browser to register this product.");

			Label step1 = new Label(container, SWT.WRAP);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.grabExcessHorizontalSpace = true;
			step1.setLayoutData(gd);
			step1
					.setText("Step 1: Press \"Start\" to open your web browser and begin activation or navigate to the link below:");

			Button startButton = new Button(container, SWT.PUSH);
			startButton.setText("Start");
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			gd.horizontalAlignment = GridData.CENTER;
			gd.verticalIndent = 5;
			gd.widthHint = Math.max(convertHorizontalDLUsToPixels(61),
					startButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
			startButton.setLayoutData(gd);
			startButton.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					// Passes the current license code and system ID to ProductActivator, then
					// notifies the wizard; the cast requires the page to belong to an
					// ActivationWizard.
					ProductActivator.getDefault().doManualActivation(
							LicenseUtil.getCurrentLicenseCode(),
							LicenseUtil.getSystemId());
					((ActivationWizard) ManualActivationWizardPage.this
							.getWizard()).manualActivationCompleted();
				}

			});

			Label alternateUrlLabel = new Label(container, SWT.NONE);
			alternateUrlLabel.setText("Alternate activation URL:");
			gd = new GridData();
			gd.verticalAlignment = SWT.FILL;
			alternateUrlLabel.setLayoutData(gd);

			// A multi-line, wrapping Text instead of a Label, made read-only, so the long URL
			// wraps and can still be selected and copied.
			alternateUrlText = new Text(container, SWT.MULTI | SWT.WRAP);
			// createURL gets the base manual activation URL from PrivavikCoreLicenseDialog plus
			// the license code and system ID; the text is fixed when the page is built.
			alternateUrlText
					.setText(ProductActivator
							.createURL(PrivavikCoreLicenseDialog
									.getManualActivationURL(),
									LicenseUtil.getCurrentLicenseCode(),
									LicenseUtil.getSystemId(),
									2));
			alternateUrlText.setEditable(false);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = convertWidthInCharsToPixels(50);
			// Four lines of height leave room for the wrapped URL.
			gd.heightHint = convertHeightInCharsToPixels(4);
			alternateUrlText.setLayoutData(gd);
		}

		// Shared by both layouts. The page is marked complete at once, so Next is available once
		// the code has been received.
		Label step6 = new Label(container, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		step6.setLayoutData(gd);
		step6.setText("Please press \"Next >\" when you have received the Activation Code.");

		setControl(container);
		setPageComplete(true); // initial page state
	}

}
