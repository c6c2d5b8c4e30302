/*
 * Builds the shared purchase screen that a control container shows when access is not granted. The
 * screen has an intro label, an optional delivery-log link, a buy block and an unlock block, an
 * optional red "last result" line taken from the status passed in, and a column of links.
 * Subclasses supply the intro text and switch the optional parts through the hook methods at the
 * end. Each action either opens a browser page or calls showContent on controlContainer to replace
 * the whole screen. populateTabOrder reads the fields that createBody assigns, so it can only run
 * after createBody.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.controls.login.LoginForLicenseControlProvider;
import com.privavik.eclipse.code.controls.login.ProcessingControlProvider;
import com.privavik.eclipse.code.personal.IPhoningUICallback;
import com.privavik.eclipse.code.personal.PhoningHomeJob;
import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;

import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.progress.UIJob;

public abstract class AbstractPurchaseControlProvider extends
		AbstractControlProvider {

	/**
	 * Looked up through the workbench ICommandService when the uninstall link is clicked.
	 */
	private static final String UNINSTALL_COMMAND_ID = "com.privavik.eclipse.code.evergreen.uninstallCodeMix"; //$NON-NLS-1$

	/**
	 * Status from the previous license check. When it is null or OK, no "last result" line is
	 * drawn. Subclasses read it too.
	 */
	protected IStatus message;

	/**
	 * The control fields are assigned only in createBody. changeAccountLink and deliveryLogLink
	 * stay null when their hooks return false.
	 */
	private Button buyButton;
	private Label purchaseNoticeLabel;
	private Button unlockButton;
	private Link contactLink;
	private Link uninstallLink;
	private Link changeAccountLink;
	private Link deliveryLogLink;
	private Link otherOptionsLink;

	public AbstractPurchaseControlProvider(IStatus code) {
		this.message = code;
	}

	@Override
	protected void populateTabOrder(List<Control> tabs) {
		tabs.add(buyButton);
		tabs.add(unlockButton);
		tabs.add(otherOptionsLink);
		tabs.add(contactLink);
		tabs.add(uninstallLink);
		if (changeAccountLink != null)
			tabs.add(changeAccountLink);
		if (deliveryLogLink != null)
			tabs.add(deliveryLogLink);
	}

	/**
	 * Text of the wrapped label at the top of the body.
	 */
	protected abstract String getIntroText();

	@Override
	protected void createBody(final Composite container) {

		Label label = LicensingUIUtil.createWrappedLabel(container,
				getIntroText());
		label.setFont(getDialogFont());

		// The hook is true by default, so subclasses opt out rather than in.
		if (showDeliveryLogLink()) {
			deliveryLogLink = doCreateLink(
					container,
					new ContentAction(
							"Check out what's new in the CodeMix <a>Delivery Log</a>.", null) { //$NON-NLS-1$
						@Override
						public void execute() {
							PlatformUIUtil
									.openLink("https://www.vendor.example/products/codemix/deliverylog/"); //$NON-NLS-1$
						}
					});
		}

		// The callout container's grid also holds the purchase notice and the message label, which
		// is why those labels set column spans.
		Composite options = createCalloutContainer(container);
		buyButton = createCalloutBlock(
				options,
				"Purchase CodeMix License", "materialdesign:cart", IconColor.blue, //$NON-NLS-1$
				"Get a license to CodeMix for just $29 for a year or $5 for 30 days.", //$NON-NLS-1$
				new ContentAction("Buy Now", null) { //$NON-NLS-1$
					@Override
					public void execute() {
						// Both steps are needed: a visible label whose GridData has exclude set
						// still takes no space, and relayout makes the container recompute sizes.
						purchaseNoticeLabel.setVisible(true);
						((GridData) purchaseNoticeLabel.getLayoutData()).exclude = false;
						controlContainer.relayout();
						String licensee = LicenseUtil.getCurrentLicensee();
						String code = LicenseUtil.getCurrentLicenseCode();
						// If the licensee or the code is null or empty, the plain buy URL is used.
						// With licensee "u1" and code "c9", the renew URL gets
						// "subId=u1&subCode=c9".
						String url;
						if (PlatformUtil.isNullOrEmpty(licensee)
								|| PlatformUtil.isNullOrEmpty(code)) {
							url = LicenseURLs.getBuyURL();
						} else {
							url = LicenseURLs.getRenewURL("subId=" + licensee + "&subCode=" + code); //$NON-NLS-1$ //$NON-NLS-2$
						}
						PlatformUIUtil.openLink(url);
						// Hides the notice again later. The disposed check covers the case where
						// showContent has already replaced this screen and disposed the label.
						UIJob updateJob = new UIJob("Hide notice") { //$NON-NLS-1$
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								if (purchaseNoticeLabel.isDisposed())
									return Status.OK_STATUS;
								purchaseNoticeLabel.setVisible(false);
								((GridData) purchaseNoticeLabel.getLayoutData()).exclude = true;
								controlContainer.relayout();
								return Status.OK_STATUS;
							}
						};
						updateJob.setSystem(true);
						// The delay is in milliseconds, so the notice stays up for ten seconds.
						updateJob.schedule(10000);
					}
				}, 4);
		// Created right after the buy block so it sits below it in the grid. It starts hidden and
		// excluded from layout.
		purchaseNoticeLabel = LicensingUIUtil
				.createWrappedLabel(
						options,
						"Complete purchase in your browser...", //$NON-NLS-1$
						false);
		purchaseNoticeLabel.setFont(getHeaderFont());
		GridDataFactory.fillDefaults().span(3, 1).hint(322, SWT.DEFAULT)
				.indent(28, 0).exclude(true).applyTo(purchaseNoticeLabel);
		purchaseNoticeLabel.setVisible(false);
		unlockButton = createCalloutBlock(
				options,
				"Unlock Access", "materialdesign:update", IconColor.orange, //$NON-NLS-1$
				"After completing the purchase, unlock your license to use CodeMix.", //$NON-NLS-1$
				new ContentAction("Unlock", null) { //$NON-NLS-1$
					@Override
					public void execute() {
						// The processing screen stays until the callback below replaces it.
						controlContainer
								.showContent(new ProcessingControlProvider(
										"Checking for Purchase...")); //$NON-NLS-1$
						PhoningHomeJob job = PhoningHomeJob.getDefault();
						// The callback is set on the shared default job before scheduling so that
						// the result is routed to this container.
						job.setUICallback(new IPhoningUICallback() {

							@Override
							public void resultObtained(IStatus code) {
								// Only an OK result is tracked as PersonalAccess. Every result is
								// then mapped to a follow-up screen, and
								// LicenseNotFoundContentProvider is the fallback when the service
								// returns null.
								if (code.isOK()) {
									controlContainer
											.trackAction(IControlContainer.UnlockAction.PersonalAccess);
								}
								IControlProvider content = ExpirationProviderService
										.getPhoneHomeResultProvider(code);
								if (content == null)
									content = new LicenseNotFoundContentProvider(
											code);
								controlContainer.showContent(content);
							}
						});
						// The job is restarted only when it is idle or sleeping before a delayed
						// start. Cancel drops the pending delay so that schedule runs it now. A
						// run already under way is left alone.
						if (job.getState() == Job.NONE
								|| job.getState() == Job.SLEEPING) {
							job.cancel();
							job.schedule();
						}
					}
				}, 10);

		// The line appears only for a non-OK status with a non-empty message. For example, message
		// "expired" shows "Last result: expired" in red. The empty label takes a grid cell before
		// it.
		if (message != null && !message.isOK()) {
			if (message.getMessage().length() > 0) {
				new Label(options, SWT.NONE).setText("");
				Label messageLabel = LicensingUIUtil.createWrappedLabel(
						options,
						"Last result: " + message.getMessage(), false); //$NON-NLS-1$
				messageLabel.setForeground(Display.getCurrent()
						.getSystemColor(SWT.COLOR_RED));
				messageLabel.setFont(getHeaderFont());
				GridDataFactory.fillDefaults().span(2, 1).hint(322, SWT.DEFAULT)
						.applyTo(messageLabel);
			}
		}

		// Single-column stack for the links, with 4 pixels between rows and no margins.
		Composite linkContainer = new Composite(container, SWT.NONE);
		linkContainer
				.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 4)
						.margins(0, 0).create());
		linkContainer.setLayoutData(GridDataFactory.fillDefaults().indent(0, 4)
				.align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		// The prefix comes from getOtherOptionsText, so subclasses can change the question while
		// keeping the link.
		otherOptionsLink = doCreateLink(linkContainer, new ContentAction(
				getOtherOptionsText() + " See <a>other options</a>.", null) { //$NON-NLS-1$
			@Override
			public void execute() {
				controlContainer
						.showContent(new ExpirationControlProvider(null));
			}
		});
		// The 400-pixel width hint makes long link text wrap instead of widening the dialog.
		GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT)
				.applyTo(otherOptionsLink);

		if (showChangeAccountLink()) {
			changeAccountLink = doCreateLink(
					linkContainer,
					new ContentAction(
							"Logged in to account " + ViperCore.getDefault().getCurrentUserName() + ". <a>Change account</a>.", null) { //$NON-NLS-1$ //$NON-NLS-2$
						@Override
						public void execute() {
							// Signs out before showing the login screen, so the login starts
							// without a current user.
							ViperCore.getDefault().signout();
							controlContainer
									.showContent(new LoginForLicenseControlProvider(
											AbstractAuthenticateControlProvider.LoginMode.LOGIN, null));
						}
					});
			GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT)
					.applyTo(changeAccountLink);
		}

		contactLink = doCreateLink(
				linkContainer,
				new ContentAction(
						"<a>Contact us</a> if assistance is required with your usage of CodeMix, evaluation, or purchased license.", null) { //$NON-NLS-1$
					@Override
					public void execute() {
						PlatformUIUtil
								.openLink("https://www.vendor.example/company/contact/"); //$NON-NLS-1$
					}
				});
		GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT)
				.applyTo(contactLink);
		uninstallLink = doCreateLink(linkContainer, new ContentAction(
				"<a>Uninstall CodeMix</a>", null) { //$NON-NLS-1$
			@Override
			public void execute() {
				// The command runs with enablement and handler checks. Any failure is only logged
				// and the screen stays as it is.
				ICommandService commandService = (ICommandService) PlatformUI
						.getWorkbench().getService(ICommandService.class);
				Command command = commandService
						.getCommand(UNINSTALL_COMMAND_ID);
				try {
					command.executeWithChecks(new ExecutionEvent());
				} catch (ExecutionException | NotDefinedException
						| NotEnabledException | NotHandledException e) {
					ViperCore.getDefault().log(e);
				}
			}
		});
		// The link is aligned to the right end of the link column.
		GridDataFactory.fillDefaults().grab(false, false)
				.indent(0, 4).align(SWT.END, SWT.CENTER)
				.applyTo(uninstallLink);
	}

	/**
	 * Hook, off by default. Enabling it adds the link with the current user name to the screen and
	 * to the tab order.
	 */
	protected boolean showChangeAccountLink() {
		return false;
	}

	/**
	 * Text placed before the "other options" link.
	 */
	protected String getOtherOptionsText() {
		return "Have a license key?"; //$NON-NLS-1$
	}

	/**
	 * Hook that decides whether the delivery-log link is created.
	 */
	protected boolean showDeliveryLogLink() {
		return true;
	}

}
