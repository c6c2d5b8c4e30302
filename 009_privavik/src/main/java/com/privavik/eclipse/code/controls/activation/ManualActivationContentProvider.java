/*
 * Builds the body of the manual ("web") activation page; the layout depends on whether
 * GSDCController allows manual activation. When it does, numbered labels show the SDC manual
 * activation URL, the current subscription code and the system ID, and a button copies the same
 * three values to the clipboard. Otherwise a Start button hands the code and system ID to
 * ProductActivator.doManualActivation, and a read-only text field shows an alternate URL built
 * from the same values. Back and Continue replace the shown content with a new
 * MainActivationContentProvider or a new CodeEntryActivationContentProvider. populateTabOrder
 * reads the actions that getButtons creates, so getButtons must run first.
 */
package com.privavik.eclipse.code.controls.activation;

import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.activation.ProductActivator;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.controls.AbstractControlWithButtonBarProvider;
import com.privavik.eclipse.code.controls.ControlContainerLayoutFactory;
import com.privavik.eclipse.code.gsdc.GSDCController;
import com.privavik.eclipse.code.ui.ContentAction;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Control provider for the Manual Activation process
 */
public class ManualActivationContentProvider extends
		AbstractControlWithButtonBarProvider {
	public static final IStatus OK_STATUS = new StatusInfo();

	/**
	 * Read once, when the provider is constructed, so later changes in the controller do not
	 * switch an already built page between its two layouts.
	 */
	private boolean manualActivationAllowed = GSDCController
			.getInstance().isManualActivationAllowed();

	/**
	 * Created only in the branch where manual activation is not allowed, so it stays null when the
	 * URL labels are shown instead.
	 */
	private Text alternateUrlText;

	private ContentAction backAction;

	private ContentAction continueAction;

	private static final String WIZARD_PAGE_NAME = "LICENSE_WIZARDPAGE"; //$NON-NLS-1$

	@Override
	protected void setupBodyLayout(GridLayoutFactory bodyAlignment) {
		bodyAlignment.numColumns(2);
	}

	@Override
	protected void createBody(Composite parent) {
		// A single-column composite spanning both columns of the two-column body, so each label
		// and button sits on its own row.
		Composite composite = ControlContainerLayoutFactory
				.createGridLayoutComposite(parent, 1);
		final GridData labelGridData = new GridData(GridData.FILL_HORIZONTAL);
		labelGridData.horizontalSpan = 2;
		composite.setLayoutData(labelGridData);

		Label label = createParagraph(composite,
				"Manual activation uses your web browser to register this product.");
		label.setLayoutData(GridDataFactory.swtDefaults().create());
		if (manualActivationAllowed) {
			// The text of the paragraph label created just above is replaced here rather than
			// creating a second label.
			label
					.setText("To manually activate this secure version of CodeMix, you must access the following URL from a machine that has connectivity to the SDC server at "
							+ GSDCController.getInstance()
									.getActivationServerManualURL() + "\n");
			// The four step labels below all share this one GridData instance.
			GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
			labelData.horizontalSpan = 2;
			labelData.grabExcessHorizontalSpace = true;
			Label lblUrl = new Label(composite, SWT.WRAP);
			lblUrl.setLayoutData(labelData);
			lblUrl
					.setText("1.) In an external browser, open: "
							+ GSDCController.getInstance()
									.getActivationServerManualURL());
			Label lblKey = new Label(composite, SWT.WRAP);
			lblKey.setLayoutData(labelData);
			lblKey.setText("2.) Enter the Subscription Code: "
					+ LicenseUtil.getCurrentLicenseCode());
			Label lblSysId = new Label(composite, SWT.WRAP);
			lblSysId.setLayoutData(labelData);
			lblSysId.setText("3.) Enter the System ID: "
					+ LicenseUtil.getSystemId());
			Label lblReq = new Label(composite, SWT.WRAP);
			lblReq.setLayoutData(labelData);
			lblReq.setText("4.) Request an Activation Code");
			final Button btnCopy = new Button(composite, SWT.PUSH);
			btnCopy.setText("Copy to Clipboard");
			GridData btnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			btnGridData.horizontalSpan = 2;
			btnGridData.horizontalAlignment = GridData.CENTER;
			btnCopy.setLayoutData(btnGridData);
			btnCopy.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionevent) {
					// Kept outside the try so the finally block can dispose it; the null check
					// covers a failure in the Clipboard constructor itself.
					Clipboard cb = null;
					try {
						// Built at click time, so it reflects the URL, code and system ID current
						// when the button is pressed, not when the page was drawn.
						String text = "SDC Manual Activation URL: "
								+ GSDCController.getInstance()
										.getActivationServerManualURL()
								+ "\n" + "Subscription Code: "
								+ LicenseUtil.getCurrentLicenseCode() + "\n"
								+ "System ID: " + LicenseUtil.getSystemId()
								+ "\n";
						// The clipboard holds native resources, so it is disposed in the finally
						// block even when setContents throws.
						cb = new Clipboard(btnCopy.getShell().getDisplay());
						cb
								.setContents(new Object[] { text },
										new Transfer[] { TextTransfer
												.getInstance() });
					} finally {
						if (cb != null)
							cb.dispose();
					}
				}
			});
		} else {
			label = createParagraph(
					composite,
					"Step 1: Press \"Start\" to open your web browser and begin activation or navigate to the link below:");
			label
					.setLayoutData(GridDataFactory.swtDefaults().hint(450, -1)
							.create());
			Button btnRequest = new Button(composite, SWT.PUSH);
			btnRequest.setText("Start");
			btnRequest.setLayoutData(GridDataFactory.swtDefaults().span(2, 1)
					.create());
			btnRequest.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionevent) {
					ProductActivator.getDefault().doManualActivation(
							LicenseUtil.getCurrentLicenseCode(),
							LicenseUtil.getSystemId());
				}
			});

			label = createParagraph(composite, "Alternate activation URL:");
			alternateUrlText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			// Holds the same code and system ID that the Start button passes to
			// doManualActivation, so the user can open the URL by hand if the browser does not
			// launch.
			alternateUrlText.setText(ProductActivator.createURL(LicenseURLs
					.getManualActivationURL(), LicenseUtil
					.getCurrentLicenseCode(), LicenseUtil.getSystemId(), 2));
			alternateUrlText.setLayoutData(GridDataFactory.swtDefaults().hint(
					450, -1).create());
		}
		label = createParagraph(composite,
				"Please press \"Continue\" when you have received the Activation Code.");
		label.setLayoutData(GridDataFactory.swtDefaults().create());
	}

	@Override
	protected ContentAction[] getButtons() {
		// Both actions are created anew on each call and stored in fields, because
		// populateTabOrder looks them up again.
		backAction = new ContentAction("Back", null) {
			@Override
			public void execute() {
				controlContainer
						.showContent(new MainActivationContentProvider());

			}
		};
		continueAction = new ContentAction("Continue", null) {
			@Override
			public void execute() {
				controlContainer
						.showContent(new CodeEntryActivationContentProvider());
			}
		};
		return new ContentAction[] { backAction, continueAction };
	}

	@Override
	protected String getTitle() {
		return "Web Activation Process";
	}

	@Override
	public boolean isShowEvenIfOK() {
		return true;
	}

	@Override
	protected void populateTabOrder(List<Control> tabOrder) {
		// Tab order runs from the alternate URL text to Continue and then to Back.
		tabOrder.add(setup(alternateUrlText, continueAction));
		tabOrder.add(getButton(continueAction));
		tabOrder.add(getButton(backAction));
	}

}
