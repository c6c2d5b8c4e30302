/*
 * Builds the license-expiration panel from the current license state read through ViperCore and
 * LicenseUtil. The explanation, subtitle, title and enabled actions are computed and handed to an
 * ExpirationComposite. On each license-change event the same getters run again on the UI thread,
 * so the panel repopulates in place. The check-access action swaps the container's content to a
 * provider chosen by ExpirationProviderService for the returned status, or to a new instance of
 * this class. In editor mode the panel also gets a switch link, a separator, a what's-new label
 * and a link that opens a web page.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ILicenseValidator.LICENSE_STATE;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.listener.ILicenseChangeListener;
import com.privavik.eclipse.code.listener.LicenseListenerRegistry;
import com.privavik.eclipse.code.ui.ActivateKeyAction;
import com.privavik.eclipse.code.ui.BuyAction;
import com.privavik.eclipse.code.ui.CheckAccessAction;
import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.code.ui.EnterKeyAction;
import com.privavik.eclipse.code.ui.ExpirationComposite;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.ui.RenewAction;
import com.privavik.eclipse.code.ui.ReviewAction;
import com.privavik.eclipse.code.ui.SignOutAction;
import com.privavik.eclipse.code.ui.SwitchToRegularAction;
import com.privavik.eclipse.code.ui.UnlockPersonalAction;
import com.privavik.eclipse.code.ui.UnlockTrialAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ExpirationControlProvider extends AbstractControlProvider {

	/**
	 * Status from the last access check, or null; it is passed to the composite and read by
	 * isShowEvenIfOK.
	 */
	private IStatus status;
	protected ExpirationComposite expirationComposite;
	private Composite bodyComposite;

	public ExpirationControlProvider(IStatus status) {
		this.status = status;
	}

	/**
	 * Returns an action only when the container is embedded in an editor; otherwise the null is
	 * passed to the composite as is.
	 */
	protected ContentAction getNotReadyAction() {
		if (controlContainer.getContainerMode() == ContainerMode.IN_EDITOR)
			return new SwitchToRegularAction(controlContainer,
					"Not ready yet? Switch to the <a>non-CodeMix editor</a>");
		return null;
	}

	/**
	 * Builds every candidate action in a fixed order, which is the display order; getActions drops
	 * disabled ones, so each action decides its own visibility through isEnabled.
	 */
	protected ContentAction[] getSupportedActions() {
		List<ContentAction> result = new ArrayList<ContentAction>();
		result.add(new UnlockTrialAction(controlContainer));
		result.add(new UnlockPersonalAction(controlContainer));
		result.add(new ReviewAction());
		result.add(new BuyAction());
		result.add(new RenewAction());
		result.add(new ActivateKeyAction(controlContainer));
		// Routes the check result to a specialised provider, such as too-many-systems, and
		// otherwise to a new expiration panel holding the returned status; an OK status is also
		// tracked as personal access before the content is switched.
		result.add(new CheckAccessAction(controlContainer) {
			@Override
			protected void checkAccessResult(IStatus status) {
				IControlProvider iprovider = ExpirationProviderService
						.getPhoneHomeResultProvider(status);
				if (iprovider == null)
					iprovider = new ExpirationControlProvider(status);

				if (status.isOK())
					ExpirationControlProvider.this.controlContainer
							.trackAction(IControlContainer.UnlockAction.PersonalAccess);

				ExpirationControlProvider.this.controlContainer.showContent(iprovider);
			}
		});
		result.add(new EnterKeyAction(controlContainer));
		result.add(new SignOutAction(controlContainer));

		return result.toArray(new ContentAction[result.size()]);
	}

	/**
	 * Arrays.asList gives a fixed-size list, so the enabled actions are collected into a new list
	 * instead of being removed in place.
	 */
	protected ContentAction[] getActions() {
		List<ContentAction> result = Arrays.asList(getSupportedActions());
		result = result.stream().filter(action -> action.isEnabled())
				.collect(Collectors.toList());
		return result.toArray(new ContentAction[result.size()]);
	}

	/**
	 * Days remaining are tested first; with zero or fewer days, an active licensed state with a
	 * professional license gets the shorter prompt.
	 */
	protected String getSubtitle() {
		if (ViperCore.getDefault().getDaysRemaining() > 0)
			return "To manage your CodeMix access:";
		else if (ViperCore.getDefault().getLicenseState() == LICENSE_STATE.ACTIVE_LICENSED
				&& LicenseUtil.hasProfessionalLicense())
			return "You can:";
		else
			return "To continue using CodeMix editors:";
	}

	/**
	 * Unless the license is expired, the message depends on the days left: more than 30 shows a
	 * date, 1 to 30 a count, and 0 reads "one day". Negative days, an expired license, or more
	 * than 30 days with neither license type fall through to the problem checks below, which are
	 * tested in priority order.
	 */
	protected String getExplanation() {
		ViperCore core = ViperCore.getDefault();
		LICENSE_STATE state = core.getLicenseState();
		if (state != LICENSE_STATE.EXPIRED_LICENSED) {
			int days = core.getDaysRemaining();
			if (days > 30) { // more than 30 days, show exact date
				String sDateFormatted = core.dateToDisplay(core
						.getExpirationDate());
				if (LicenseUtil.hasPersonalLicense()) {
					Date lastKnownExpiresOn = LicenseUtil
							.getPersonalLastKnownLicenseExpiresOn();
					// With both licenses, the commercial wording wins unless the last known
					// personal expiry is on or after the current expiration; for example, a
					// personal expiry ten days earlier gives the commercial message.
					if (LicenseUtil.hasProfessionalLicense()
							&& (lastKnownExpiresOn == null || lastKnownExpiresOn
									.before(core.getExpirationDate()))) {
						return "Your Commercial License expires on "
								+ sDateFormatted;
					}
					return "Your Personal License expires on "
							+ sDateFormatted;
				} else if (LicenseUtil.hasProfessionalLicense()) { // only commercial license
					// The user count is the constant 1 in both wordings.
					if (ViperCore.getDefault().needsActivationOfKey())
						return String
								.format("Unactivated commercial license for %d user expires on %s",
										1, sDateFormatted);
					else
						return String.format(
								"Active commercial license for %d user expires on %s",
								1, sDateFormatted);
				}
			} else if (days > 0) {
				// The type defaults to personal, and a professional license overrides it.
				String type = "personal"; //$NON-NLS-1$
				if (LicenseUtil.hasProfessionalLicense())
					type = "commercial"; //$NON-NLS-1$
				return String.format("Your " + type //$NON-NLS-1$
						+ " license expires in %d days", days); //$NON-NLS-1$
			} else if (days == 0) {
				String type = "personal"; //$NON-NLS-1$
				if (LicenseUtil.hasProfessionalLicense())
					type = "commercial"; //$NON-NLS-1$
				return "Your " + type + " license expires in one day"; //$NON-NLS-1$
			}
		}

		// problem conditions - too many systems, expired / inactive accounts
		if (core.isLoggedIn() && core.isTooManySystems())
			return "Your personal license is active on too many systems; click Review below.";
		else if (core.needsActivationOfKey())
			return "You need to activate your license key to continue using CodeMix.";
		else if (core.isLoggedIn() && core.isNotActiveAccount())
			return "Your account needs to be activated. Please check your email.";
		else if (core.isLoggedIn()
				&& state == LICENSE_STATE.EXPIRED_EVALUATION)
			return "Your trial evaluation period has come to an end.";
		else if (!core.isLoggedIn() && !core.hasBeenLicensedByAnyType())
			return "Register to unlock an additional 21 days - only 30 days are available anonymously.";
		else { // not a specific use case for expiration
			// Fallback for a personal license with no activation key: a later last-known expiry
			// replaces or explains the current expiration date.
			Date expiresOn = core.getExpirationDate();
			if (LicenseUtil.hasPersonalLicense()
					&& PlatformUtil.isNullOrEmpty(LicenseUtil
							.getPersonalActivationKey())) {
				Date lastKnownExpiresOn = LicenseUtil
						.getPersonalLastKnownLicenseExpiresOn();
				if (lastKnownExpiresOn != null
						&& lastKnownExpiresOn.after(expiresOn)) { // only if newer
					if (lastKnownExpiresOn.after(new Date())) { // still valid
						// perspective - but do not show this for obviously
						// expired validation results
						Date lastARReceivedOn = LicenseUtil
								.getPersonalLastKnownLicenseARReceivedOn();
						if (lastARReceivedOn != null) {
							Calendar calendarAgo = Calendar.getInstance();
							calendarAgo.add(Calendar.DAY_OF_MONTH, -30);
							// An AR received within the last 30 days, while the last known expiry
							// is still in the future, is reported as a revocation; an older or
							// missing AR gives the verification message instead. For example, an
							// AR 10 days ago means revoked, and one 40 days ago means verify.
							if (lastARReceivedOn.after(calendarAgo.getTime()))
								return "Your personal CodeMix license for this system has been revoked.";
						}
						return "Your personal license for CodeMix needs to be verified. As of last check, your access should be good until "
								+ core.dateToDisplay(lastKnownExpiresOn) + ".";
					} else {
						// perspective of the last known
						expiresOn = lastKnownExpiresOn;
					}
				}
			}
			// expiresOn may have been replaced by the last known personal date when that date is
			// later but already in the past.
			String sDateFormatted = core.dateToDisplay(expiresOn);
			return "Your access to CodeMix expired on "
					+ sDateFormatted + ".";
		}
	}

	public Composite getComposite() {
		return expirationComposite;
	}

	@Override
	protected void createBody(Composite parent) {
		// The 10-pixel vertical spacing separates the composite from the in-editor extras added
		// below it.
		bodyComposite = new Composite(parent, SWT.NONE);
		bodyComposite.setLayout(GridLayoutFactory.fillDefaults()
				.spacing(0, 10).create());

		expirationComposite = new ExpirationComposite(bodyComposite,
				getExplanation(), getSubtitle(), getActions(),
				getNotReadyAction(), status);

		// The event may arrive off the UI thread, so asyncExec moves the work onto the display
		// thread. The disposal check skips repopulating once the panel is gone, but relayout still
		// runs.
		ILicenseChangeListener listener = event -> {
			Display.getDefault().asyncExec(() -> {
				if (expirationComposite != null
						&& !expirationComposite.isDisposed())
					expirationComposite.rePopulate(getExplanation(),
							getSubtitle(), getActions(), getNotReadyAction());

				controlContainer.relayout();
			});

		};
		// The 400-pixel width hint gives wrapped text a fixed width to flow in; -1 leaves the
		// height computed.
		GridDataFactory.fillDefaults().hint(400, -1).applyTo(expirationComposite);
		// Registration is paired with removal on dispose, so the registry does not keep a listener
		// for a destroyed composite.
		LicenseListenerRegistry.getDefault().addLicenseChangeListener(listener);
		expirationComposite
				.addDisposeListener(event -> LicenseListenerRegistry
						.getDefault().removeLicenseChangeListener(listener));

		if (controlContainer.getContainerMode() == ContainerMode.IN_EDITOR) { // while in editor
			// The line control's layout data is cast directly to GridData so its indent can be
			// adjusted.
			GridData gdata = (GridData) createHorizontalLine(bodyComposite)
					.getLayoutData();
			gdata.verticalIndent = 4;

			Label whatsNewLabel = LicensingUIUtil
					.createWrappedLabel(
							bodyComposite,
							"CodeMix keeps getting better from large project speed-ups to eLearning courses. Make the most of the new features now in CodeMix 3!");
			((GridData) whatsNewLabel.getLayoutData()).verticalIndent = 4;
			whatsNewLabel.setFont(getDialogFont());

			doCreateLink(
					bodyComposite,
					new ContentAction(
							"What's changed? Check out the CodeMix <a>Delivery Log</a>.",
							null) {

						@Override
						public void execute() {
							PlatformUIUtil
									.openLink("https://www.vendor.example/products/codemix/deliverylog/");
						}
					});
		}
	}

	@Override
	protected String getTitle() {
		if (ViperCore.getDefault().getDaysRemaining() > 0)
			return "CodeMix Access";
		else if (!ViperCore.getDefault().isLoggedIn()
				&& !ViperCore.getDefault().hasBeenLicensedByAnyType())
			return "Unlock Extended Trial";
		else
			return "Ready to Unlock CodeMix?";
	}

	@Override
	public boolean isShowEvenIfOK() {
		// Returns true only for a non-null status with ERROR severity; a null status gives false.
		if (status != null && status.getSeverity() == IStatus.ERROR)
			return true;
		return false;
	}

	@Override
	protected void populateTabOrder(List<Control> result) {
		// expirationComposite is assigned in createBody, so this must run after the body exists.
		expirationComposite.populateTabOrder(result);
	}
}
