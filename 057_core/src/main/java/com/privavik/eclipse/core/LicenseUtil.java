/*
 * Holds the license state (licensee, license key, activation data, installation id and the
 * ActivationCode parsed from that data) in static fields that ensureLoaded fills once, from
 * GSDCController when it is active, otherwise from a properties file under the user's home
 * directory, with plugin preferences as the fallback. Most query methods build a short-lived
 * LicenseValidator from a licensee/key pair, the product version and, in some cases, the current
 * activation code, read one answer and dispose it. storeKey replaces the state, revalidates the
 * activation data, persists it, refreshes a validator and notifies registered listeners. The rest
 * covers code masking and formatting, trial and thanks links with Base64 payloads, PointsTracker
 * passthroughs and toggling workbench capability activities.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.activation.ActivationCode;
import com.privavik.eclipse.core.activation.ProductActivator;
import com.privavik.eclipse.core.activation.ProductRegistrar;
import com.privavik.eclipse.core.activation.SystemIdFactory;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IMutableActivityManager;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * Utilities for working with MyEclipse license keys.
 */
@SuppressWarnings("deprecation")
public final class LicenseUtil {

	/**
	 * System property naming the home directory. The license file is read from and written to that
	 * directory, or to its ".mobione" subdirectory when PlatformUtil.isMobiOne() is true.
	 */
	private static final String HOME_PROPERTY_KEY = "user.home";

	/**
	 * Candidate license file names. getLicenseFileName tries the MobiOne name first, then the
	 * Webclipse name, and otherwise uses this one.
	 */
	public static final String MYECLIPSE_PROPFILE = ".myeclipse.properties";
	public static final String WEBCLIPSE_PROFILE = ".webclipse.properties";
	public static final String MYECLIPSE_BLUE_PROPFILE = ".myeclipse-blue.properties";
	public static final String MOBIONE_PROPFILE = "mobione.lic";

	public static final int MINIMUM_MY_VALID_KEY_LENGTH = 28;
	public static final int MINIMUM_M1_VALID_KEY_LENGTH = 17;

	public static final int GRACE_DAYS = 5;
	/**
	 * Negative threshold used by qualifiesForGracePeriodReset. Any value of -30 or lower
	 * qualifies.
	 */
	public static final int GRACE_RESET_DAYS = -30;
	public static final int MONTHLY_LIMIT = 500;
	public static final int PRO_CODER_LIMIT = 1000;
	public static final int DAYS_LIMIT = 8;

	/**
	 * Set by loadLicense and cleared by clearLicense. ensureLoaded checks it under the class lock,
	 * so the fields are loaded at most once until clearLicense resets it.
	 */
	private static boolean loaded;
	private static String licensee; 
	private static String licenseCode;
	private static String installationId;
	private static String activationData;
	/**
	 * Derived from activationData by validateActivationData. It is null when the data is empty or
	 * fails validation, and it is never read from storage directly.
	 */
	private static ActivationCode activationCode;
	
	/**
	 * Registered license listeners. addLicenseChangeListener rejects duplicates, and
	 * notifyLicenseChanged iterates over a clone of this list.
	 */
	private static ArrayList<IPropertyChangeListener> licenseChangeListeners = new ArrayList<IPropertyChangeListener>();
	
	/**
	 * Returns true only when both arguments, after trimming, equal the stored licensee and key.
	 * The stored activation code is then applied only to the license it belongs to. Example: with
	 * "Acme"/"K1" stored, " Acme "/"K1" gives true, while "Acme"/"K2" gives false.
	 */
	public static boolean useActivationCode(String currentLicensee, String currentKey ) {
		boolean useCode = true;
		if( PlatformUtil.isNullOrEmpty(currentLicensee) || // current licensee null, so nothing to validate
			!currentLicensee.trim().equals(getCurrentLicensee())) {
			useCode = false;
		}
		else if( PlatformUtil.isNullOrEmpty(currentKey) || // current key null, so nothing to check against
				 !currentKey.trim().equals(getCurrentLicenseCode())) {
			useCode = false;
		}
		return useCode;
	}
	
	/**
	 * Both arguments must be non-null because they are trimmed. No activation code is passed, so
	 * the seat count comes from the key alone.
	 */
	public static int getNumLicenses( String licensee, String licenseKey) {
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), null, 
				PlatformUtil.getProductVersion(), false);
		return checker.getSeats();
	}
	
	/**
	 * Maps the validator's checks to a StatusInfo in a fixed order. A decode failure comes first,
	 * then the full check with its expiring-soon warnings, then the product, expiry and grace
	 * checks. The validator is disposed in finally, even if a check throws. The stored activation
	 * code is used only when useActivationCode matches the pair.
	 */
	public static StatusInfo validateSubscriptionKey(String licensee, String licenseKey) {
		StatusInfo status = null;
		boolean useCode = useActivationCode(licensee, licenseKey);
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), useCode?getCurrentActivationCode():null, 
				PlatformUtil.getProductVersion(), false);
		try {
			if( checker.isKeyInvalid()) {
					status = new StatusInfo(IStatus.ERROR, checker.getLicenseeName(), LicenseUtil.Status.ERROR_DECODE_FAIL);
			} // full check
			else if( checker.checkLicenseFull(false, false, true, true)) {
					if( checker.isExpiringSoon( false ) ) { // expiring soon: need to warn
						status = new StatusInfo(IStatus.WARNING, checker.getLicenseeName(), LicenseUtil.Status.WARNING_CODE_EXPIRING_SOON);
					} else if( checker.isExpiringSoon( true ) ) {
						status = new StatusInfo(IStatus.WARNING, checker.getLicenseeName(), LicenseUtil.Status.WARNING_GRACEPERIOD_EXPIRING_SOON);
						// The remaining grace days travel as the status data.
						// Status.getMEMessageForCode needs this number as params[0] to build the
						// WARNING_GRACEPERIOD_EXPIRING_SOON text.
						status.setData(new Integer(checker.getGraceDays()));
					} else
						status = new StatusInfo(IStatus.OK, checker.getLicenseeName());
			} else if( !checker.isSupportedProduct()) {
				status = new StatusInfo(IStatus.ERROR, checker.getLicenseeName(), LicenseUtil.Status.ERROR_WRONG_PRODUCT);
			} else if( !checker.isPastExpiry(false)) 
				status = new StatusInfo(IStatus.ERROR, checker.getLicenseeName(), LicenseUtil.Status.ERROR_CODE_EXPIRED);
			else if( checker.getGraceDays() <= 0 ) { // expired, but has no grace left
					status = new StatusInfo(IStatus.ERROR, checker.getLicenseeName(), LicenseUtil.Status.ERROR_GRACEPERIOD_EXPIRED);
			} else
				status = new StatusInfo(IStatus.OK, checker.getLicenseeName(), 0);
		} finally {
			checker.dispose();
		}
		return status;
	}
	
	/**
	 * Returns short license description, just for nice current subscription display.
	 * @param licensee current licensee
	 * @param licenseKey current licensee key
	 * @return a short description of the current subscription
	 */
	public static String getShortLicenseDescription(String licensee, String licenseKey) {
		// Uses no activation code, so the text reflects the key alone.
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), null, 
				PlatformUtil.getProductVersion(), false);
		String sub = checker.getExpirationText();
		checker.dispose();
		return sub;
	}

	/**
	 * Returns a two-element array: the status message, then the seats text. The current activation
	 * code is always passed, whether or not it belongs to this pair.
	 */
	public static String[] getSimpleLicenseDescription(String licensee, String licenseKey) {
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), getCurrentActivationCode(), 
				PlatformUtil.getProductVersion(), false);
		String[] texts = new String[] {checker.getStatusMessage(),checker.getSeatsText()}; 
		checker.dispose();
		return texts;
	}

	/**
	 * The hosts texts come from LicenseValidator.getActivationHosts, and bReturnCode is passed
	 * through to it unchanged.
	 */
	public static String[] getRichLicenseDescription(String licensee, String licenseKey, boolean bReturnCode) {
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), getCurrentActivationCode(), PlatformUtil.getProductVersion(), false);
		String[] texts = checker.getActivationHosts(bReturnCode);
		checker.dispose();
		return texts;
	}

	
	/**
	 * When includingGrace is true, the current activation code is passed; when false, null is
	 * passed. The answer then comes from the overload below.
	 */
	public static boolean isExpired(String licensee, String licenseKey, boolean includingGrace) {
		return isExpired(licensee, licenseKey, includingGrace ? getCurrentActivationCode() : null);
	}
	
	/**
	 * Returns the validator's isValid() result for the given pair and activation code. Both
	 * strings must be non-null because they are trimmed.
	 */
	public static boolean isExpired(String licensee, String licenseKey, ActivationCode activationCode) {
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), activationCode, 
				PlatformUtil.getProductVersion(), false);
		boolean bResult = checker.isValid();
		checker.dispose();
		return bResult;
	}
	
	/**
	 * Counts whole days until expiry, rounded up. Example: 36 hours left gives 1.5, which becomes
	 * 2. An expiry at or before now gives 0. The millisecond constant 86,400,000 fits in an int.
	 */
	public static int getExpirationDays( String licensee, String licenseKey) {
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), null, 
				PlatformUtil.getProductVersion(), false);
		
		Date expiration = checker.getExpiryDate( false );
		checker.dispose();
		Date 		now = new Date();
		int days = 0;
		if( expiration.after( now ) ) {
			long millisPerDay = 24*60*60*1000;
			days = (int)Math.ceil((double)(expiration.getTime() - now.getTime())/(double)millisPerDay);  
		}
		return days;
	}

	/**
	 * Counts minutes left on the trial from LicenseManager, rounded up. Example: 90 seconds left
	 * gives 1.5, which becomes 2. Any past expiry gives 0.
	 */
	public static long getTrialExpirationMins(){
		Date expiration = LicenseManager.getDefault().getExpiryDate(PlatformUtil.getProductVersion());
		Date now = new Date();
		if( expiration.after( now ) )
			return (long)Math.ceil((double)(expiration.getTime() - now.getTime())/(double)(60*1000));  
		return 0;
	}
	
	/**
	 * Both this system id and the fingerprint from getSystemUID go into the requestTrial payload,
	 * and the system id also goes into openThanksPage.
	 */
	public static String getSystemId() {
		return SystemIdFactory.create().getCode();
	}

	public static String getSystemUID() {
		return MachineFingerprint.getMachineId();
	}

	// check if system ID has expected format
	public static boolean isValidSystemId(String sysId) {
		return SystemIdFactory.matches( sysId );
	}

	/**
	 * Evaluated against the stored licensee, key and activation code rather than against
	 * arguments.
	 */
	public static boolean isActivationGracePeriod(){
		LicenseValidator checker = new LicenseValidator( getCurrentLicensee(), getCurrentLicenseCode(), getCurrentActivationCode(),
				PlatformUtil.getProductVersion(), false);
		boolean bResult = checker.hasGraceLeft();
		checker.dispose();
		return bResult;
	}
	
	/**
	 * Unlike most methods here, it does not trim its arguments, so they reach the validator
	 * exactly as given.
	 */
	public static int getActivationGracePeriodDaysLeft(String licensee, String licenseKey, ActivationCode activationCode){
		LicenseValidator checker = new LicenseValidator( licensee, licenseKey, activationCode,
				PlatformUtil.getProductVersion(), false);
		int days = checker.getGraceDays();
		checker.dispose();
		return days;
	}
	
	public static int getActivationGracePeriodDaysLeft(){
		return getActivationGracePeriodDaysLeft(getCurrentLicensee(), getCurrentLicenseCode(), getCurrentActivationCode());
	}
	
	// see if activation is required
	public static boolean isActivationRequired( boolean mandatoryOnly ) {
		return isActivationRequired(getCurrentLicensee(), getCurrentLicenseCode(), mandatoryOnly);
	}
	
	public static boolean isActivationRequired( String licensee, String licenseKey, boolean mandatoryOnly ) {
		return isActivationRequired( licensee, licenseKey,  getCurrentActivationCode(), mandatoryOnly );
	}
	
	/**
	 * The other isActivationRequired overloads end here. mandatoryOnly is passed to
	 * LicenseValidator.needsActivation.
	 */
	public static boolean isActivationRequired( String licensee, String licenseKey, ActivationCode activationCode, boolean mandatoryOnly ) {
		LicenseValidator checker = new LicenseValidator( licensee.trim(), licenseKey.trim(), activationCode,
				PlatformUtil.getProductVersion(), false);
		boolean bResult = checker.needsActivation( mandatoryOnly );
		checker.dispose();
		return bResult;
	}
	
	/**
	 * Returns an empty string unless mandatory activation is required. Otherwise the text is built
	 * from the grace days left on the stored license.
	 */
	public static String getActivationDescription() {
		if( !isActivationRequired( true ))
			return "";
		return getActivationDescription( getActivationGracePeriodDaysLeft() );
	}

	/**
	 * Picks one of three resource texts. Above 1, it appends the day count and the "license_days"
	 * text, so 3 gives the "within" text, then "3", a space and the days text. Exactly 1 gives the
	 * "today" text. Zero or negative gives the "immediately" text.
	 */
	public static String getActivationDescription(int iDaysLeft) {
		String message;
		if (iDaysLeft > 1)
			message = new StringBuilder().append(ViperCore.getDefault()
					.getResourceString("license_must_be_activated_within")).append(iDaysLeft).append(" ")
					.append(ViperCore.getDefault().getResourceString("license_days")).toString();
		else
			if (iDaysLeft == 1) {
				message = ViperCore.getDefault().getResourceString("license_must_be_activated_today");
		} else {
			message = ViperCore.getDefault().getResourceString("license_must_be_activated_immediately");
		}
		return message;
	}

	/**
	 * Example: -45 and -30 qualify, while -10 and 0 do not.
	 */
	public static boolean qualifiesForGracePeriodReset(int iDaysExpired) {
		if( iDaysExpired <= GRACE_RESET_DAYS)
			return true;
		return false;
	}

	/**
	 * Shared by isBlue, isSpring and isPro. It always includes the current activation code, and it
	 * requires non-null arguments because they are trimmed.
	 */
	private static LicenseValidator newLicenseChecker(String licensee, String licenseKey) {
		return new LicenseValidator( licensee.trim(), licenseKey.trim(), getCurrentActivationCode(),PlatformUtil.getProductVersion(), false);
	}
	
	/**
	 * Return true if specified license parameters imply Blue license active.
	 */
	public static boolean isBlue(String licensee, String licenseKey) {
		LicenseValidator checker = newLicenseChecker(licensee, licenseKey);
		boolean bResult = checker.isActivated();
		checker.dispose();
		return bResult;
	}

	/**
	 * Return true if specified license parameters imply Spring license active.
	 */
	public static boolean isSpring(String licensee, String licenseKey) {
		LicenseValidator checker = newLicenseChecker(licensee, licenseKey);
		
		boolean bResult = checker.isExpired();
		checker.dispose();
		return bResult;
	}

	/**
	 * Return true if specified license parameters imply Pro license active.
	 */
	public static boolean isPro(String licensee, String licenseKey) {
		LicenseValidator checker = newLicenseChecker(licensee, licenseKey);
		
		boolean bResult = checker.isPurchased();
		checker.dispose();
		return bResult;
	}

	/**
	 * Return true if we have license parameters set up
	 */
	public static boolean hasLicense() {
		// Loads first. It then requires both the licensee and the license code to be non-empty;
		// the activation data is not considered.
		ensureLoaded();

		if (PlatformUtil.isNullOrEmpty(licensee) || PlatformUtil.isNullOrEmpty(licenseCode))
			return false;
		
		return true;
	}

	/**
	 * Return the licensee associated with the current license. <code>null</code>
	 * if no license is in effect.
	 * 
	 */
	public static String getCurrentLicensee() {
		// Like the other getters, it calls ensureLoaded first, so the first read of any field
		// triggers loadLicense.
		ensureLoaded();

		return PlatformUtil.trimString(licensee);
	}

	/**
	 * Return the license code associated with current license. <code>null</code>
	 * if no licenes is in effect.
	 * 
	 */
	public static String getCurrentLicenseCode() {
		ensureLoaded();

		return PlatformUtil.trimString(licenseCode);
	}

	/**
	 * Return the active installation identifier or <code>null</code> if none is set.
	 * 
	 */
	public static String getInstallationId() {
		ensureLoaded();

		return PlatformUtil.trimString(installationId);
	}
	
	/**
	 * Return detailed description of the currently installed license.
	 * 
	 */
	public static String getCurrentLicenseDetail() {
		ensureLoaded();

		// ensureLoaded runs first so that ViperCore sees populated fields when it builds the
		// description.
		return ViperCore.getDefault().getLicenseDescription(false);
	}

	/**
	 * The Webclipse purchase page: the Webclipse form of the core's purchase link, whichever
	 * product is running.
	 */
	public static String getWebclipsePurchaseURL() {
		return PrivavikCoreLicenseDialog.getURLWithSystemUID("webclipse.web.link.purchase", null);
	}

	/**
	 * Return detailed hosts and activation code description of the currently installed license.
	 * 
	 */
	public static String[] getRichLicenseDescription() {
		ensureLoaded();

		return ViperCore.getDefault().getRichLicenseDescription();
	}

	public static String getCurrentActivationData() {
		ensureLoaded();
		
		return PlatformUtil.trimString(activationData);
	}
	
	/**
	 * Returned as stored, without trimming. It is null when no valid activation data is loaded.
	 */
	public static ActivationCode getCurrentActivationCode() {
		ensureLoaded();
		return activationCode;
	}

	/**
	 * PRO shares its branch with default, so STD and WEBCLIPSE also get that icon. A null argument
	 * throws NullPointerException at the switch.
	 */
	public static String getLicenseImage(LicenseType licensetype) {
		switch (licensetype) {
		case PRO:
		default:
			return "icons/myeclipse-32.png";
		case BLUE:
			return "icons/blue-32.png";
		case SPRING:
			return "icons/spring-32.png";
		case BLING:
			return "icons/bling-32.png";
		}
	}

	/**
	 * Stores the keys for the global MyEclipse subscription
	 * 
	 * 
	 */
	public static void storeKey(String licensee, String licenseKey, String activationData ) {
		// Skips the write when nothing changed. For the activation data, the same reference
		// (including both null) counts as equal, and a null argument is otherwise compared as "".
		// The comparison uses the untrimmed arguments against the trimmed stored values, so input
		// with surrounding whitespace takes the full store path. Listeners are notified on both
		// paths.
		if( licensee.equals(LicenseUtil.licensee) && 
			licenseKey.equals(LicenseUtil.licenseCode) &&
			(activationData == LicenseUtil.activationData || (activationData==null?"":activationData).equals(LicenseUtil.activationData)))
			{
			notifyLicenseChanged(); // trigger even in any case
			return; // nothing to do: data identical
		}
		LicenseUtil.licensee = licensee != null ? licensee.trim() : licensee;
		LicenseUtil.licenseCode = licenseKey != null ? licenseKey.trim() : licenseKey;
		LicenseUtil.activationData = activationData != null ? activationData.trim() : activationData;
		// Runs before saving, so invalid activation data is nulled and left out of the file, and
		// under GSDCController the freshly derived activationCode is the one handed over.
		validateActivationData(false);
		saveLicenseProperties();
		// refresh license checker with new data
		LicenseValidator checker = new LicenseValidator( LicenseUtil.licensee, LicenseUtil.licenseCode, activationCode, PlatformUtil.getProductVersion(), false);
		checker.refresh();
		checker.dispose();
		notifyLicenseChanged();
	}
	
	/**
	 * Keeps the stored licensee and key, and replaces only the activation data.
	 */
	public static void storeActivationData(String activationData ) {
		storeKey(getCurrentLicensee(), getCurrentLicenseCode(), activationData);
	}
	/**
	 * Returns PointsTracker's monthly points only when PlatformUtil.isWebclipse() is true.
	 * Otherwise it returns 0.
	 */
	public static int getCurrentMonthPoints(){
		if (PlatformUtil.isWebclipse())
			return PointsTracker.getInstance().getPoints();
		return 0;
	}
	
	public static int[] getHistoricalPoints(){
		return PointsTracker.getInstance().getRecentDailyPoints();
	}
	
	public static boolean showProCoder(){
		return PointsTracker.getInstance().isPro();
	}
	
	public static long getTotalPoints(){
		return PointsTracker.getInstance().getTotalTime();
	}
	
	public static long getDays(){
		return PointsTracker.getInstance().getDayCount();
	}
	public static void addPointsListener( IPointsListener listener ) {
		PointsTracker.getInstance().addListener(listener);
	}
	
	public static void removePointsListener( IPointsListener listener ) {
		PointsTracker.getInstance().removeListener(listener);
	}
	
	/**
	 * Returns true only when the dialog closes with return code 10.
	 */
	public static boolean openDelayedActionDialog(int intervalMins){
		DelayedActionDialog.DelayedActionDialogWrapper dialog = new DelayedActionDialog.DelayedActionDialogWrapper(intervalMins);
		dialog.openDialog();
		if (dialog.getReturnCode()==10)
			return true;
		return false;
	}
	
	/**
	 * Runs refreshActivities synchronously on the display thread of the first workbench window.
	 * When no window exists, it runs on the caller's thread instead.
	 */
	private static void refreshActivitiesOnUiThread() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				refreshActivities();
			}
		};

		IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
		if (windows != null && windows.length > 0) {
			windows[0].getShell().getDisplay().syncExec(runnable);
		} else {
			runnable.run();
		}
	}

	private static void refreshActivities() {
		if (PlatformUtil.isMobiOne())
			refreshMobiOneActivities();
		else
			updateCapabilityActivities();
		
	}

	private static void refreshMobiOneActivities() {
		// do nothing for MobiOne
	}

	/**
	 * Brings the pro capability activities in line with ViperCore.isProductAllowed. The activity
	 * working copy is used only to read the currently enabled ids, and changes are applied through
	 * setEnabledActivityIds. Nothing changes when the allowed state already matches the previous
	 * state.
	 */
	private static void updateCapabilityActivities() {
		String[] capabilities = new String[] {
			"com.privavik.eclipse.capability.pro.uml", 
			"com.privavik.eclipse.capability.pro.oracle", 
			"com.privavik.eclipse.capability.pro.mssql",
			"com.privavik.eclipse.capability.pro.mysql" 
		};
		Set<String> all = new HashSet<String>( Arrays.asList( capabilities ));
		boolean enabled = ViperCore.getDefault().isProductAllowed(false, false);
		IMutableActivityManager activities =  PlatformUIUtil.getWorkbench().getActivitySupport().createWorkingCopy();
		Set<String> currentState = new HashSet<String>(activities.getEnabledActivityIds());
		// previous state is judged by the base capabilities only, before the platform-specific ones are added
		
		boolean wasEnabled = currentState.containsAll(all);
		
		if( PlatformUtil.isWindowsPlatform() || PlatformUtil.isLinuxPlatform()) {
			// set up some Windows, Linux-only activities
			all.add("com.privavik.eclipse.capability.pro.jsdebugging");
			all.add("com.privavik.eclipse.capability.pro.matisse");
		}
		if( PlatformUtil.isWindowsPlatform()) {
			all.add("com.privavik.eclipse.capability.pro.screencapture");
		}
		if (enabled && !wasEnabled) {
			Set<String> definedIds = PlatformUIUtil.getWorkbench().getActivitySupport().getActivityManager().getDefinedActivityIds();
			// When enabling, only ids that the activity manager defines are added, so undefined
			// capability ids are never switched on.
			all.retainAll(definedIds);
			// enable activities
			currentState.addAll(all);
			// update activity manager to reflect new state
			PlatformUIUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(currentState);
		}
		else if (!enabled && wasEnabled) {
			// When disabling, all three OS-specific ids are added whatever the OS, so any of them
			// enabled earlier is removed.
			all.add("com.privavik.eclipse.capability.pro.jsdebugging");
			all.add("com.privavik.eclipse.capability.pro.matisse");
			all.add("com.privavik.eclipse.capability.pro.screencapture");
			currentState.removeAll(all);
			PlatformUIUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(currentState);
		}
	}

	/**
	 * Resets the fields so the next ensureLoaded reloads them from storage. installationId is
	 * kept.
	 */
	static void clearLicense() {
		licensee = ""; 
		licenseCode = ""; 
		activationData = "";
		activationCode = null;
		loaded = false;
	}

	/**
	 * Under an active GSDCController, only the activation code is handed over and no file is
	 * written. Otherwise it writes LICENSEE, LICENSE_KEY, INSTALL_ID and, when non-empty,
	 * ACTIVATION_KEY to the license file. When the directory is unusable or the write fails, the
	 * same values go to the plugin preferences, which loadLicense falls back to.
	 */
	private static void saveLicenseProperties() {
		GSDCController gsdcController = GSDCController.getInstance();
		
		if (gsdcController.isActive()) {
			gsdcController.saveActivationResults(activationCode);
		} else {
			boolean deleted = false;
			String dialogMessage = ""; //$NON-NLS-1$
	
			File myeclipseDir = null;
			String dir = System.getProperty(HOME_PROPERTY_KEY);
			if (!PlatformUtil.isNullOrEmpty(dir)) {
				try {
					myeclipseDir = PlatformUtil.isMobiOne() ? new File(dir, ".mobione") : new File(dir);
				} catch (Exception e) {
					ViperCore.getDefault().log("Unable to access user.home", e); //$NON-NLS-1$
				}
			}
			
			if (myeclipseDir == null || !myeclipseDir.exists()) {
				deleted = true;
				dialogMessage = "Unable to save product global properties. "
						+ myeclipseDir.getAbsolutePath() + "does not exist."; 
				
			} else if (!myeclipseDir.canWrite()) {
				deleted = true;
				dialogMessage = "Unable to save product global properties. " + myeclipseDir.getAbsolutePath()
						+ " is read-only.";
			} else {
		
				String fileName = getLicenseFileName();
		
				File propertiesFile = new File(myeclipseDir, fileName);
				FileOutputStream out = null;
				Properties props = new Properties();
				try {
					out = new FileOutputStream(propertiesFile);
					props.setProperty("LICENSEE", licensee); //$NON-NLS-1$
					props.setProperty("LICENSE_KEY", licenseCode); //$NON-NLS-1$
					boolean hasActivationData = !PlatformUtil.isNullOrEmpty(activationData);
					if( hasActivationData )
						props.setProperty("ACTIVATION_KEY", activationData); //$NON-NLS-1$
					// Properties.setProperty rejects null values with NullPointerException. A null
					// licensee, code or installation id is caught below and routes the save to the
					// preferences fallback.
					props.setProperty("INSTALL_ID", installationId); //$NON-NLS-1$
					props.store(out, PlatformUtil.isMobiOne()?"#MobiOne license file":"#MyEclipse license file"); 
					// The notice is written after store, so it follows the property lines in the
					// file. It appears only when activation data is present.
					if( hasActivationData )
						out.write(new StringBuilder("\n\n").append(ViperCore.getDefault().getResourceString("activation_codes_are_unique")).toString().getBytes());//$NON-NLS-1$
				} catch (Exception e) {
					deleted = true;
					dialogMessage = "Unable to save MyEclipse global properties. Error: " + e.getMessage(); 
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {
					}
				}
			}
			
			// Keeps a copy in the preferences so that loadLicense can recover the values when the
			// file cannot be read.
			if (deleted) {
				ViperCore.getDefault().log(dialogMessage); 
				Preferences preferences = ViperCore.getDefault().getPluginPreferences();
				preferences.setValue("LICENSEE", licensee); //$NON-NLS-1$
				preferences.setValue("LICENSE_KEY", licenseCode); //$NON-NLS-1$
				preferences.setValue("ACTIVATION_KEY",activationData); //$NON-NLS-1$
				preferences.setValue("INSTALL_ID", installationId); //$NON-NLS-1$
				ViperCore.getDefault().savePluginPreferences();
			}
		}
	}
	
	/**
	 * Iterates over a clone, so listeners may add or remove listeners during the callback without
	 * a ConcurrentModificationException. Throwables are swallowed so that one failing listener
	 * does not stop the rest. Each event uses the listener as its source, with property "license"
	 * and null old and new values.
	 */
	static void notifyLicenseChanged() {
		if( licenseChangeListeners.isEmpty())
			return;
		
		@SuppressWarnings("unchecked")
		ArrayList<IPropertyChangeListener> listeners = (ArrayList<IPropertyChangeListener>)licenseChangeListeners.clone();
		for( IPropertyChangeListener listener: listeners ) {
			try {
				listener.propertyChange(new PropertyChangeEvent(listener, "license", null, null));
			} catch( Throwable t ) {}
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls do not load twice.
	 */
	static synchronized void ensureLoaded() {
		if (loaded)
			return;

		// check to see if there is some existing properties to bootstrap us
		loadLicense();
	}

	/**
	 * Reads the fields from GSDCController when active, otherwise from the license file, and falls
	 * back to the plugin preferences on any failure. It then makes sure installationId is a UUID,
	 * clears the key when it does not decode, attempts automatic activation under GSDCController
	 * and derives activationCode last.
	 */
	private static void loadLicense() {
		boolean failed = false;
		String dialogMessage = ""; //$NON-NLS-1$
		int severity = IStatus.ERROR;

		File myeclipseDir = getLicenseDirectory();
		ViperCore.getDefault().getPreferenceStore();

		GSDCController gsdcController = GSDCController.getInstance();
		
		if (gsdcController.isActive()) {
			licensee = gsdcController.getLicensee();
			licenseCode = gsdcController.getLicenseKey();
			activationData = gsdcController.getActivationServerResponse();
		} else {
			if (myeclipseDir == null || !myeclipseDir.exists()) {
				failed = true;
				dialogMessage = "Unable to load global properties. 'user.home' properties is null."; 
			} else {
				if (!myeclipseDir.exists()) {
					failed = true;
					dialogMessage = "Unable to load global properties. " + myeclipseDir.getAbsolutePath()
							+ " does not exist"; 
				} else if (!myeclipseDir.canRead()) {
					failed = true;
					dialogMessage = "Unable to load global properties. " + myeclipseDir.getAbsolutePath()
							+ " is not readable"; 
				} else {
					String fileName = getLicenseFileName();
					File propertyFile = new File(myeclipseDir, fileName);
			
					if (!propertyFile.exists()) {
						failed = true;
						dialogMessage = "Unable to locate " + fileName + " file"; 
						// INFO marks a missing file, and that severity suppresses the log entry
						// below while still using the preferences fallback.
						severity = IStatus.INFO;
					} else {
						FileInputStream in = null;
						Properties props = new Properties();
						try {
							in = new FileInputStream(propertyFile);
							props.load(in);
							// Keys missing from the file default to "", and every value is
							// trimmed.
							licensee = props.getProperty("LICENSEE", ""); //$NON-NLS-1$ //$NON-NLS-2$
							licensee = licensee!=null?licensee.trim():null;
							licenseCode = props.getProperty("LICENSE_KEY", ""); //$NON-NLS-1$ //$NON-NLS-2$
							licenseCode = licenseCode!=null?licenseCode.trim():null;
							activationData = props.getProperty("ACTIVATION_KEY", ""); //$NON-NLS-1$ //$NON-NLS-2$
							activationData = activationData!=null?activationData.trim():null;
							installationId = props.getProperty("INSTALL_ID", ""); //$NON-NLS-1$ //$NON-NLS-2$
							installationId = installationId!=null?installationId.trim():null;
						} catch (Exception e) {
							failed = true;
							dialogMessage = "Unable to load " + fileName + " file"; 
						} finally {
							try {
								if (in != null) {
									in.close();
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
		
		// Set before the fallback and before the calls below to getCurrentLicensee and
		// saveLicenseProperties, so their ensureLoaded returns at once instead of re-entering
		// loadLicense.
		loaded = true;

		if (failed) {
			// a missing license file is not worth logging
			if (severity != IStatus.INFO) {
				ViperCore.getDefault().log(dialogMessage, severity);
			}
			Preferences pref = ViperCore.getDefault().getPluginPreferences();
			licensee = pref.getString("LICENSEE"); //$NON-NLS-1$
			licenseCode = pref.getString("LICENSE_KEY"); //$NON-NLS-1$
			activationData = pref.getString("ACTIVATION_KEY"); //$NON-NLS-1$
			installationId = pref.getString("INSTALL_ID"); //$NON-NLS-1$
		}
		
		try {
			// A null id throws NullPointerException and a malformed one throws
			// IllegalArgumentException. Both cases reset the id to null.
			UUID.fromString(installationId);
		}
		catch (Exception e) {
			installationId = null;
		}
		
		// A fresh random UUID is saved right away so later loads reuse it. It is not generated
		// while GSDCController is active.
		if ((installationId == null) && !GSDCController.getInstance().isActive()) {
			installationId = UUID.randomUUID().toString();
			saveLicenseProperties();
		}

		// refresh license checker with new data
		LicenseValidator checker = new LicenseValidator( getCurrentLicensee(), getCurrentLicenseCode(), null, PlatformUtil.getProductVersion(), false);
		if( checker.isKeyInvalid()) {
			licenseCode = null;
			activationCode = null;
			activationData = null;
		}
		
		if (gsdcController.isActive()) {
			if (gsdcController.needsActivation()) {
				ProductActivator activator = ProductActivator.getDefault();
				// Activates the stored key for this machine's system id. The activation code is
				// installed only when that call succeeds.
				IStatus status = activator.doAutoActivation(licenseCode, LicenseUtil.getSystemId());
				
				if (status.isOK()) {
					ViperCore.getDefault().log("GSDC: MyEclipse subscription has just been activated successfully by the GSDC server.", IStatus.INFO);	
					
					status = activator.installActivationCode();
					if (!status.isOK()) {
						ViperCore.getDefault().log(status);
						ViperCore.getDefault().log("GSDC: Automatic activation against using the GSDC server at " + gsdcController.getActivationServerURL() + " has failed. Resetting activation grace period.", IStatus.WARNING);	
						// A failed install refreshes the validator, after both failures have been
						// logged.
						checker.refresh();
					}
				}
			} else {
				ViperCore.getDefault().log("GSDC: MyEclipse subscription has already been activated.", IStatus.INFO);	
			}
		}
		checker.dispose();
		// Runs last, so activationCode reflects whatever activationData remains after the earlier
		// steps. Errors are logged only on this load path.
		validateActivationData(true);
	}

	/**
	 * Empty data gives a null activationCode. Data that ActivationValidator rejects for the
	 * current license code clears both activationCode and activationData. Valid data yields the
	 * validator's ActivationCode.
	 */
	private static void validateActivationData(boolean logErrors) {
		if( !PlatformUtil.isNullOrEmpty(activationData)) {
			ActivationValidator checker = new ActivationValidator(activationData, getCurrentLicenseCode());
			if( !checker.isValid()) {
				if( logErrors)
					ViperCore.getDefault().log("Error: invalid activation-data in license file; activation is invalidated");
				
				activationCode = null;
				activationData = null;
			} else
				activationCode = checker.getActivationCode();
		} else
			activationCode = null;
	}
	
	/**
	 * Returns null when the home property is empty or the File cannot be built. Callers treat null
	 * as a failed directory.
	 */
	private static File getLicenseDirectory() {
		File myeclipseDir = null;
		String dir = System.getProperty(HOME_PROPERTY_KEY);
		if (!PlatformUtil.isNullOrEmpty(dir)) {
			try {
				myeclipseDir = PlatformUtil.isMobiOne() ? new File(dir, ".mobione") : new File(dir);
			} catch (Exception e) {
				ViperCore.getDefault().log("Unable to access user.home", e); //$NON-NLS-1$
			}
		}
		return myeclipseDir;
	}

	private static String getLicenseFileName() {
		String fileName;
		if (PlatformUtil.isMobiOne())
			fileName = MOBIONE_PROPFILE;
		else if (PlatformUtil.isWebclipse())
			fileName = WEBCLIPSE_PROFILE;
		else
			fileName = MYECLIPSE_PROPFILE;
		return fileName;
	}

	/**
	 * Disabled constructor.
	 * 
	 */
	private LicenseUtil() {
		super();
	}
	
	/* utility method to masc a license used by other */
	public static String maskCode( String code ) {
		return maskCode( code, 4 );
	}

	/* utility method to masc a license used by other */
	public static String maskCode( String code, int keepDigits ) {
		if( PlatformUtil.isNullOrEmpty(code)) 
			return code;
		String masked = code.substring( 0, code.length() - keepDigits).replaceAll( "[a-zA-Z0-9]", "X" );
		if( keepDigits > 0 && keepDigits < code.length() ) {
			String keptPart = code.substring( code.length() - keepDigits );
			masked += keptPart;
		}
		return masked;
	}

	/**
	 * Duplicates are detected with equals, so a listener is notified once per change however often
	 * it is added.
	 */
	public static void addLicenseChangeListener(IPropertyChangeListener listener) {
		if (licenseChangeListeners.contains(listener))
			return; // already added
	
		licenseChangeListeners.add(listener);
	}

	public static void removeLicenseChangeListener(IPropertyChangeListener listener) {
		licenseChangeListeners.remove(listener);
	}

	/* format raw license code to the publicly visible format */
	public static String formatRaw2PublicLicenseCode( String licenseKey ) throws PrivavikCoreException {
		if (PlatformUtil.isNullOrEmpty(licenseKey))
			throw new PrivavikCoreException("Invalid length");
		
		licenseKey = licenseKey.trim();
		if( licenseKey.length() < 19 )
			throw new PrivavikCoreException("Invalid length");
		
		String p1 = licenseKey.substring(0, 6);
		String p2 = licenseKey.substring(6, 12);
		String p3 = licenseKey.substring(12, 18);
		String p4 = licenseKey.substring(18);
		
		return p1 + "-" + p2 + "-" + p3 + "-" + p4;
	}
	
	/**
	 * Needs at least 22 characters after trimming, dashes included, and removes every '-'.
	 * Example: "ABCDEF-GHIJKL-MNOPQR-S" gives "ABCDEFGHIJKLMNOPQRS", the reverse of the
	 * 19-character minimum above.
	 */
	public static String formatPublic2RawLicenseCode( String licenseKey ) throws PrivavikCoreException {
		if (PlatformUtil.isNullOrEmpty(licenseKey))
			throw new PrivavikCoreException("Invalid length");
		
		licenseKey = licenseKey.trim();
		char[] characters = licenseKey.toCharArray();
		if( characters.length < 22 )	
			throw new PrivavikCoreException("Invalid length");
		
		StringBuffer builder = new StringBuffer(characters.length);
		for( char c: characters) {
			if( c != '-' ) 
				builder.append(c);
		}
		return builder.toString();
	}
	
	/** Open url in browser with data supplied to request the trial (if not already accessed) */
	public static void requestTrial( Shell shell, String url ) {
		// prepare data to track trial: product code, build, computer name, system ID and system fingerprint
		String product = "3";
		// Builds the version from the core bundle's Bundle-Version header, keeping
		// major.minor.micro and dropping any qualifier.
		Version version = new Version((String)ViperCore.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION));
		// major.minor.build
		String buildNum = new StringBuilder()
				.append(version.getMajor())
				.append(".")
				.append(version.getMinor())
				.append(".")
				.append(version.getMicro())
				.toString();
		String computerName = null;
		try {
			computerName = InetAddress.getLocalHost().getHostName();
		}
		catch( UnknownHostException exc ) {
			computerName = "Unknown";
		}
		
		String systemId = getSystemId();
		String systemF = getSystemUID();
		// Joins five fields with ';': product, build, host name, system id and fingerprint.
		String trialName =  MessageFormat.format("{0};{1};{2};{3};{4}", product, buildNum, computerName, systemId, systemF);
		// now encode our data for clients to be checked for tampering
		byte[] hash = DigestUtils.sha256(new StringBuilder().append(trialName).append("TRIAL_DATA_SALT_PLACEHOLDER").toString()); 
		byte[] encodePart1 = new StringBuilder().append(trialName).append("|").toString().getBytes();
		byte[] merge = new byte[encodePart1.length + hash.length];
		System.arraycopy(encodePart1, 0, merge, 0, encodePart1.length);
		System.arraycopy(hash, 0, merge, encodePart1.length, hash.length);
		// The payload is the joined fields, a '|' and the 32 raw hash bytes, encoded as one Base64
		// string.
		String secure2Data = Base64.encodeToString(merge, false);
		
		// When the link cannot be opened, a dialog shows the trial link instead.
		if( !PlatformUIUtil.openLink(new StringBuilder().append(url).append("?data=").append(secure2Data).toString())) {
			final URLMessageDialog d = new URLMessageDialog(shell, ViperCore.getDefault().getResourceString("LicenseValidator_dialog_extendtriallink_title"),
        		ViperCore.getDefault().getResourceString("LicenseValidator_dialog_subscriptionlink_message"),
        		4, ViperCore.getDefault().getResourceString("web.extend.trial.link"));
        	d.open();
		}
	}
	
	/**
	 * A null email is replaced by the saved registration email, and an empty one becomes "". The
	 * payload joins, with '|', the action's lowercase name, the email, the licensee, the system id
	 * and the core bundle version, then Base64-encodes it into the "c" parameter. A null licensee
	 * is formatted by MessageFormat as "null".
	 */
	public static void openThanksPage( ThanksAction action, String email) {
		if( email == null ) {
			email = ProductRegistrar.getSavedEmail();
		}
		if( PlatformUtil.isNullOrEmpty(email))
			email = "";
		String version = PlatformUtil.getBundle("com.privavik.eclipse.core").getVersion().toString();
		String url = MessageFormat.format("{0}|{1}|{2}|{3}|{4}", action, email, getCurrentLicensee(), getSystemId(), version);
		String data = Base64.encodeToString(url.getBytes(),false);
		PlatformUIUtil.openLink(new StringBuilder().append(PrivavikCoreLicenseDialog.getThanksURL()).append( "?c=").append(data).toString());
	}
	
	/**
	 * The toString values are the lowercase tokens that openThanksPage puts into its payload.
	 */
	public enum ThanksAction {
		ACTIVATION {
			public String toString() {
				return "activation";
			}
		},
		LICENSEREG {
			public String toString() {
				return "licensereg";
			}
		},
		TRIALREG {
			public String toString() {
				return "trialreg";
			}
		}
	}

	/**
	 * Display names for the license types. WEBCLIPSE checks the running product each time toString
	 * is called.
	 */
	public enum LicenseType {
		STD {
			public String toString() {
				return "MyEclipse Standard"; 
			}
		}, 
		PRO {
			public String toString() {
				return "MyEclipse Professional"; 
			}
		}, 
		BLUE {
			public String toString() {
				return "MyEclipse Blue";
			}
		}, 
		SPRING {
			public String toString() {
				return "MyEclipse for Spring";
			}
		}, 
		BLING {
			public String toString() {
				return "MyEclipse Bling";
			}
		}, WEBCLIPSE{
			@Override
			public String toString() {
				return PrivavikProduct.getCurrentProduct()==PrivavikProduct.ANGULAR_IDE?"Angular IDE":"Webclipse";
			}
		};
	}
	

	/**
	 * Error codes run from 1 to 5, and warning codes start at 100.
	 */
	public static class Status extends StatusInfo {

		public static final int ERROR_INVALID = 1;
		public static final int ERROR_DECODE_FAIL = 2;
		public static final int ERROR_CODE_EXPIRED = 3;
		public static final int ERROR_GRACEPERIOD_EXPIRED = 4;
		public static final int ERROR_WRONG_PRODUCT = 5;
		public static final int WARNING_CODE_EXPIRING_SOON = 100;
		public static final int WARNING_GRACEPERIOD_EXPIRING_SOON = 101;
		
		public Status() {
			super();
		}

		public Status(int severity, String message, int code) {
			super(severity, message, code);
		}

		public Status(int severity, String message) {
			super(severity,message);
		}

		/**
		 * Only ERROR_INVALID and ERROR_DECODE_FAIL count as data errors.
		 */
		public boolean isDataError() {
			return getCode()==ERROR_INVALID || getCode()==ERROR_DECODE_FAIL;
		}
		
		// get default message for code shipped with MyEclipse. If no message available, return null 
		public static String getMEMessageForCode( int code, int ...params) {
			String messageKey = null;
			switch(code) {
			case ERROR_DECODE_FAIL: messageKey = "UpdateLicenseWizardPage_error_enteredsubscriptioninvalid"; break;
			case ERROR_CODE_EXPIRED: messageKey = "UpdateLicenseWizardPage_error_subscriptionexpired"; break;
			case ERROR_GRACEPERIOD_EXPIRED: messageKey = "UpdateLicenseWizardPage_error_graceperiodexpired"; break;
			case WARNING_CODE_EXPIRING_SOON: messageKey = "UpdateLicenseWizardPage_warning_subscriptionexpiressoon"; break;
			case WARNING_GRACEPERIOD_EXPIRING_SOON: return LicenseUtil.getActivationDescription(params[0]);
			case ERROR_INVALID:
			case ERROR_WRONG_PRODUCT: // no default message for these codes
			default: break;
			}
			return messageKey != null?ViperCore.getDefault().getResourceString(messageKey):null; 
		}
	}

	// rotate digits by 5 and ASCII letters by 13
	static String rotateLetters( String oldData) {
		if( oldData == null || oldData.length() == 0 )
			return oldData;
		byte d[] = oldData.getBytes();
		char ch[] = new char[oldData.length()];
		int p = 0;
		for( int b: d) {
			final int digitShift = 5;
			final int capitalShift = 13;
			final int smallShift = 13;
			if( b>='0' && b <='9' )
				b = (((b - '0')+digitShift)%10) + '0';
			else if( b >= 'A' && b <= 'Z' )
				b = (((b - 'A')+capitalShift) % 26) + 'A';
			else if( b >= 'a' && b <= 'z' )
				b = (((b - 'a')+smallShift)%26) + 'a';
			ch[p++] = (char)b;
		}
		return String.valueOf(ch);
	}
}
