/*
 * Plugin activator. On start it loads the configuration resource bundle, registers itself for
 * license changes and runs startup checks; on stop it clears the singleton and resets the cached
 * license state. Other classes ask license questions through public and package-private wrappers.
 * Each wrapper forwards to a private helper that calls one method on a single LicenseValidator
 * held in cachedLicense. That validator is built on first use with the realOnly flag of that first
 * call and is dropped when a "license" property change arrives. The class also registers images,
 * logs to the plugin log, and can close the workbench or show a termination dialog when the
 * license check fails.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.account.internal.PrivavikAccountManagerImpl;
import com.privavik.eclipse.core.activation.ProductRegistrar;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Subscription Core Plugin
 */
public class ViperCore extends PrivavikPlugin implements
		IPropertyChangeListener {
	public static final String PLUGIN_ID = "com.privavik.eclipse.core";

	public static final String LICENSE_WIZBAN_IMG = "icons/subscription_wizban.gif"; //$NON-NLS-1$
	public static final String SUBSCRIPTION_WARNING_IMG = "icons/warning_icon.gif"; //$NON-NLS-1$
	public static final String PREF_SPLASH_IMG = "images/preference-page-bkg.png";
	public static final String PREF_DIALOG_IMG = "images/license-bkg.png";
	public static final String PREF_ME_ICON = "icons/myeclipse-32.png";
	public static final String PREF_BLUE_ICON = "icons/blue-32.png";
	public static final String PREF_SPRING_ICON = "icons/spring-32.png";
	public static final String PREF_BLING_ICON = "icons/bling-32.png";
	public static final String PREF_WARNING_ICON = "icons/warning-64.png";
	public static final String PREF_MYECLIPSE_ICON = "icons/myeclipse-48.png";
	public static final String PREF_MYECLIPSE_TEXT_IMG_ONDARK = "icons/myeclipse-text-ondark.png";
	public static final String PREF_MYECLIPSE_TEXT_IMG_ONLIGHT = "icons/myeclipse-text-onlight.png";
	public static final String PREF_WEBCLIPSE_ICON = "icons/webclipse-48.png";
	public static final String PREF_WEBCLIPSE_TEXT_IMG_ONDARK = "icons/webclipse-text-ondark.png";
	public static final String PREF_WEBCLIPSE_TEXT_IMG_ONLIGHT = "icons/webclipse-text-onlight.png";
	public static final String PREF_ANGULARIDE_ICON = "icons/angular-48.png";
	public static final String PREF_ANGULARIDE_TEXT_IMG_ONDARK = "icons/angularide-text-ondark.png";
	public static final String PREF_ANGULARIDE_TEXT_IMG_ONLIGHT = "icons/angularide-text-onlight.png";
	public static final String PREF_PRO_CODER_BADGE_IMG = "icons/pro-badge.png";

	public static final String PREF_HAD_LICENSE = "had.license";

	public static final String LICENSE_PROPERTY_CHANGE = "license";

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that span.
	 */
	private static ViperCore instance;
	/**
	 * Built lazily by loadLicense. The realOnly value from the first build stays in effect until
	 * licenseHasBeenModified clears the field.
	 */
	private LicenseState cachedLicense;

	/**
	 * super.start runs first. instance is assigned before startup so that code startup reaches can
	 * use getDefault. A missing configuration bundle is logged rather than rethrown, and startup
	 * still runs.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ViperCore.instance = this;
		try {
			ResourceBundle bundle = PropertyResourceBundle
					.getBundle("com.privavik.eclipse.core.configuration");
			setResourceBundle(bundle);
		} catch (MissingResourceException x) {
			log(
							"Can not find resource bundle 'com.privavik.eclipse.core.configuration"
									+ getDefault().getResourceString(
											"ViperCore_error_exception_message") //$NON-NLS-1$
									+ x);
		}
		startup();
	}

	/**
	 * instance is cleared before shutdown runs, so any getDefault call reached from shutdown gets
	 * null.
	 */
	public void stop(BundleContext context) throws Exception {
		ViperCore.instance = null;
		shutdown();
		super.stop(context);
	}

	/**
	 * The listener is registered first so later license changes reset the cache. The registration
	 * popup is skipped when isWebclipse is true. Calling getClass on INSTANCE forces that class to
	 * initialize. The had-license flag is only ever set to true here, never cleared. Loading the
	 * monitor bundle's Activator class is best effort, and any exception is ignored.
	 */
	public void startup() throws CoreException {
		addLicenseChangeListener(this);
		if (!PlatformUtil.isWebclipse())
			ProductRegistrar.showRegistrationPopupIfReq();
		// make sure the account manager is initialized
		PrivavikAccountManagerImpl.INSTANCE.getClass();
		// mark we had a license
		if (LicenseUtil.hasLicense())
			ConfigurationScope.INSTANCE.getNode(PLUGIN_ID).putBoolean(
					PREF_HAD_LICENSE, true);
		// hack to load MyEclipse monitor plugin on startup (if installed)
		try {
			Bundle b = Platform.getBundle("com.privavik.eclipse.monitor");
			if (b != null) {
				b.loadClass("com.privavik.eclipse.monitor.Activator");
			}
		} catch (Exception x) {
		}
	}

	private LicenseState getLicense() {
		return loadLicense(true);
	}

	/**
	 * Returns the cached validator whatever realOnly is now; only the first call's argument
	 * reaches the constructor. For example, if getLicenseDescription(false) builds the cache
	 * first, a later getLicense() reuses that validator built with false.
	 */
	private LicenseState loadLicense(boolean realOnly) {
		if (this.cachedLicense == null) {
			this.cachedLicense = new LicenseValidator(LicenseUtil
					.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(),
					LicenseUtil.getCurrentActivationCode(), PlatformUtil
							.getProductVersion(), realOnly);
		}
		return this.cachedLicense;
	}

	public String getLicenseDescription() {
		return getLicense().getLicenseeName();
	}

	public String[] getRichLicenseDescription() {
		return getLicense().getActivationHosts(true);
	}

	public String getLicenseDescription(boolean realOnly) {
		return loadLicense(realOnly).getLicenseeName();
	}

	/**
	 * Calls isEvaluation(true) through refreshProjectPaths and discards the result.
	 */
	public void updateProjectPaths() {
		refreshProjectPaths(true);
	}

	/**
	 * These one-flag helpers pass recheck both as realOnly to loadLicense and as the argument to
	 * one validator method.
	 */
	private boolean refreshProjectPaths(boolean recheck) {
		return loadLicense(recheck).isEvaluation(recheck);
	}

	private boolean isTrialExpiringSoon(boolean recheck) {
		return loadLicense(recheck).isSupported(recheck);
	}

	private boolean isUpgradeRequired(boolean recheck) {
		return loadLicense(recheck).isRenewable(recheck);
	}

	private boolean isUsageLimited(boolean recheck) {
		return loadLicense(recheck).isTrial(recheck);
	}

	/**
	 * In the two-flag helpers, real is the realOnly value for loadLicense, and both real and
	 * recheck go to the validator method.
	 */
	private boolean isBlueAllowed(boolean real, boolean recheck) {
		return loadLicense(real).isLicensed(real, recheck);
	}

	private boolean isSpringAllowed(boolean real, boolean recheck) {
		return loadLicense(real).isAllowedForEdition(real, recheck);
	}

	private boolean isProAllowed(boolean real, boolean recheck) {
		return loadLicense(real).isSameEdition(real, recheck);
	}

	private boolean isStdAllowed(boolean real, boolean recheck) {
		return loadLicense(real).isCompatible(real, recheck);
	}

	/**
	 * When isWebclipse is true this asks canUpgrade; otherwise it asks isLicensed, the same call
	 * isBlueAllowed makes.
	 */
	private boolean isFeatureAllowed(boolean real, boolean recheck) {
		if (PlatformUtil.isWebclipse())
			return loadLicense(real).canUpgrade(real, recheck);
		return loadLicense(real).isLicensed(real, recheck);
	}

	/**
	 * When isWebclipse is true this asks canUpgrade; otherwise it asks isProductAllowed, the same
	 * call isLicenseActiveFor makes.
	 */
	private boolean isWebFeatureAllowed(boolean real, boolean recheck) {
		if (PlatformUtil.isWebclipse())
			return loadLicense(real).canUpgrade(real, recheck);
		return loadLicense(real).isProductAllowed(real, recheck);
	}

	private boolean isLicenseActiveFor(boolean real, boolean recheck) {
		return loadLicense(real).isProductAllowed(real, recheck);
	}

	/**
	 * Each entry point from here forwards through exactly one private helper. For example,
	 * canUseBlue goes to isTrialExpiringSoon, which calls isSupported on the validator.
	 */
	boolean canUseProduct(boolean recheck) {
		return refreshProjectPaths(recheck);
	}

	boolean canUseBlue(boolean recheck) {
		return isTrialExpiringSoon(recheck);
	}

	boolean canUseSpring(boolean recheck) {
		return isUpgradeRequired(recheck);

	}

	boolean canUseStd(boolean recheck) {
		return isUsageLimited(recheck);
	}

	/**
	 * shutdownProductIfNeeded calls this with both flags false.
	 */
	public boolean isLicenseValid(boolean real, boolean recheck) {
		return isLicenseActiveFor(real, recheck);
	}

	boolean isProductAllowed(boolean real, boolean recheck) {
		return isBlueAllowed(real, recheck);
	}

	boolean isSpringFeatureAllowed(boolean real, boolean recheck) {
		return isSpringAllowed(real, recheck);
	}

	boolean isProFeatureAllowed(boolean real, boolean recheck) {
		return isProAllowed(real, recheck);
	}

	boolean isStdFeatureAllowed(boolean real, boolean recheck) {
		return isStdAllowed(real, recheck);
	}

	boolean isWebclipseAllowed(boolean real, boolean recheck) {
		return isFeatureAllowed(real, recheck);
	}

	boolean isWebclipseFeatureAllowed(boolean real, boolean recheck) {
		return isWebFeatureAllowed(real, recheck);
	}

	/**
	 * These go through getLicense(), which passes true to loadLicense. For example, isProLicensed
	 * goes to isProTrial, which calls isRegistered.
	 */
	boolean isProLicensed() {
		return isProTrial();
	}

	boolean isBlueLicensed() {
		return isBlueTrial();
	}

	boolean isSpringLicensed() {
		return isSpringTrial();
	}

	boolean isStdLicensed() {
		return isStdTrial();
	}

	boolean isWebclipseLicensed() {
		return isWebclipseTrial();
	}

	boolean isBlingLicensed() {
		return isBlingTrial();
	}

	boolean isTrialAllowed(boolean real) {
		return isTrialUsable(real);
	}

	private boolean isProTrial() {
		return getLicense().isRegistered();
	}

	private boolean isBlueTrial() {
		return getLicense().isPurchased();
	}

	private boolean isSpringTrial() {
		return getLicense().isActivated();
	}

	private boolean isStdTrial() {
		return getLicense().isExpired();
	}

	private boolean isWebclipseTrial() {
		return getLicense().isOffline();
	}

	private boolean isBlingTrial() {
		return getLicense().isValid();
	}

	private boolean isTrialUsable(boolean real) {
		return getLicense().isDebugMode(real);
	}

	/**
	 * Clears the internal field which previously had the license.
	 */
	public void licenseHasBeenModified() {
		// reset runs on the old validator before the field is nulled, so the next query builds a
		// new validator from the current LicenseUtil values.
		if (cachedLicense != null)
			cachedLicense.reset();
		this.cachedLicense = null;

	}

	public static ViperCore getDefault() {
		return instance;
	}

	/**
	 * Adds every image path constant declared above after the superclass's own images.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		// get my images
		String[] images = { PREF_SPLASH_IMG, LICENSE_WIZBAN_IMG,
				SUBSCRIPTION_WARNING_IMG, PREF_DIALOG_IMG, PREF_ME_ICON,
				PREF_BLUE_ICON, PREF_SPRING_ICON, PREF_BLING_ICON,
				PREF_WARNING_ICON, PREF_MYECLIPSE_ICON,
				PREF_MYECLIPSE_TEXT_IMG_ONDARK, PREF_MYECLIPSE_TEXT_IMG_ONLIGHT,
				PREF_WEBCLIPSE_ICON, PREF_WEBCLIPSE_TEXT_IMG_ONDARK,
				PREF_WEBCLIPSE_TEXT_IMG_ONLIGHT, PREF_ANGULARIDE_ICON,
				PREF_ANGULARIDE_TEXT_IMG_ONDARK,
				PREF_ANGULARIDE_TEXT_IMG_ONLIGHT, PREF_PRO_CODER_BADGE_IMG,
				PREF_PRO_CODER_BADGE_IMG };
		addImagesToRegistry(reg, images);
	}

	public void log(Throwable ex) {
		// Passes the exception's own message, which may be null; the two-argument overload then
		// logs "<null>" instead.
		log(ex.getMessage(), ex);
	}

	public void log(String message, Throwable ex) {
		getLog().log(new Status(DEFAULT_LOG_SEVERITY, PLUGIN_ID,
				message != null ? message : "<null>", ex)); //$NON-NLS-1$
	}

	public void log(String message, Throwable ex, String... params) {
		// The params fill MessageFormat placeholders. For example, ("Failed {0}", ex, "x") logs
		// "Failed x".
		log(MessageFormat.format(message, (Object[]) params), ex);
	}

	/**
	 * Addresses of the hosts seen using the current license key. The peer monitor runs without
	 * its multicast heartbeat, so this host is the only one it reports.
	 */
	public String[] getLicenseUsersIPAddresses() {
		return new PeerMonitor(LicenseUtil.getCurrentLicenseCode(), 0, true).getHostAddresses();
	}

	/**
	 * Resets cachedLicense but does not null it. Metrics are saved only when isWebclipse is true,
	 * and any failure is logged rather than thrown, so stop still reaches super.stop.
	 */
	public void shutdown() throws CoreException {
		if (this.cachedLicense != null)
			this.cachedLicense.reset();
		if (PlatformUtil.isWebclipse()) {
			try {
				PointsTracker tracker = PointsTracker.getInstance();
				tracker.save();
			} catch (Throwable t) {
				log("Unable to store metrics", t);
			}
		}
	}

	public Date getLicenseExpirationDate() {
		return getLicense().getExpiryDate(false);
	}

	/**
	 * Only forwards recheck to setEnabled on the cached validator.
	 */
	public void showExpiringSoonDialog(boolean recheck) {
		getLicense().setEnabled(recheck);
	}

	/**
	 * Only forwards recheck to setTrial on the cached validator.
	 */
	public void showExpiredDialog(boolean recheck) {
		getLicense().setTrial(recheck);
	}

	public void shutdownProductIfNeeded(boolean explicitShutdown,
			Shell shell, String message) {
		// Counts as invalid when isMobiOne is true and the Std check fails, or when isLicenseValid
		// fails; both checks run with real and recheck false. For example, isMobiOne false and
		// isLicenseValid false leads to shutdownProduct.
		boolean licenseInvalid = (PlatformUtil.isMobiOne() && !isStdFeatureAllowed(
				false, false))
				|| !isLicenseValid(false, false);
		if (licenseInvalid)
			shutdownProduct(explicitShutdown, shell, message);
	}

	public void shutdownProduct(boolean explicitShutdown, Shell shell,
			String message) {
		// With explicitShutdown the runnable opens a TerminateDialog showing the message;
		// otherwise it closes the workbench and the message is unused. Either way the runnable is
		// handed to PlatformUIUtil.postOnDisplayQueue instead of being run here.
		Runnable r = null;
		if (explicitShutdown) {
			final TerminateDialog dialog = new TerminateDialog(shell, message,
					null, 4, null);
			r = new Runnable() {
				public void run() {
					dialog.open();
					return;
				}
			};
		} else {
			r = new Runnable() {
				public void run() {
					PlatformUIUtil.closeWorkbench();
					return;
				}
			};
		}
		PlatformUIUtil.postOnDisplayQueue(r);
	}

	public void addLicenseChangeListener(IPropertyChangeListener listener) {
		LicenseUtil.addLicenseChangeListener(listener);
	}

	public void removeLicenseChangeListener(IPropertyChangeListener listener) {
		LicenseUtil.removeLicenseChangeListener(listener);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only the "license" property drops the cached validator; other events are ignored.
		if (LICENSE_PROPERTY_CHANGE.equals(event.getProperty()))
			licenseHasBeenModified();
	}

	public IProxyData getProxyData() {
		// Both network helpers delegate to PlatformCommonCore.getDefault().
		return PlatformCommonCore.getDefault().getProxyData();
	}

	public HttpURLConnection createURLConnection(URL url, IProxyData proxyData)
			throws IOException {
		return PlatformCommonCore.getDefault().createURLConnection(url,
				proxyData);
	}
}
