/*
 * Keeps license state in static fields and persists it. The state is loaded lazily from a
 * properties file in the user's home directory or, when the GSDCController is active, from that
 * controller, and changes are written back the same way. Accessors for the cached fields call
 * ensureInitialized first, which loads once until needInitialization, resetLicenseState or
 * clearPersonalState clears the flag. License checks build a short-lived CodeMixLicenseValidator
 * from a licensee, a key and an optional activation code, query it and dispose it. Two license
 * kinds sit side by side: professional licensee, key and activation data, and personal activation
 * record, token and expiry dates; getLicenseValidator chooses between them. Stored changes notify
 * LicenseListenerRegistry, and helpers also mask and format codes and open a trial request link
 * carrying a hashed system fingerprint.
 */
package com.privavik.eclipse.code;

import com.privavik.eclipse.code.activation.ActivationCode;
import com.privavik.eclipse.code.activation.PersonalActivationCode;
import com.privavik.eclipse.code.activation.ProductActivator;
import com.privavik.eclipse.code.activation.SystemIdFactory;
import com.privavik.eclipse.code.common.PrivavikCoreException;
import com.privavik.eclipse.code.common.URLMessageDialog;
import com.privavik.eclipse.code.common.util.Base64;
import com.privavik.eclipse.code.common.util.PrivavikCoexistenceProduct;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.gsdc.GSDCController;
import com.privavik.eclipse.code.listener.LicenseListenerRegistry;
import com.privavik.eclipse.code.personal.PersonalActivationRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * Static-only holder: all state lives in static fields shared by every caller in the JVM, and the
 * private constructor prevents instances.
 */
public final class LicenseUtil {

	private static final String USER_HOME_PROPERTY = "user.home"; 

	public static final String MYECLIPSE_PROPFILE = ".myeclipse.properties";

	public static final String WEBCLIPSE_PROFILE = ".webclipse.properties";

	public static final int MINIMUM_MY_VALID_KEY_LENGTH = 16 + 5 + 7;

	public static final int MINIMUM_M1_VALID_KEY_LENGTH = 17;
	
	private static final String CODEMIX_PROPFILE_NAME = ".codemix.properties";
	
	public static final int GRACE_DAYS = 5;
	
	/**
	 * Threshold for qualifiesForGracePeriodReset; a days-left value at or below it, meaning 30 or
	 * more days past zero, qualifies.
	 */
	public static final int GRACE_RESET_DAYS = -30;
	
	/**
	 * Set true by loadLicenseProperties or resetLicenseState(true); cleared by needInitialization,
	 * resetLicenseState(false) and clearPersonalState. While it is false, the next accessor
	 * reloads every cached field from the file or the controller.
	 */
	private static boolean initialized;
	

	/* cached license state, loaded from the CodeMix properties file or the GSDC server */
	private static String licensee;
	private static String licenseKey;
	private static String installationId;
	private static String activationData;
	private static String authToken;
	/**
	 * Derived from activationData by validateActivationData; null when that data is empty or fails
	 * validation, so it is never set without matching data.
	 */
	private static ActivationCode activationCode;
	private static String activationRecord;
	/**
	 * Personal license dates, persisted as milliseconds since the epoch under the PERSONAL_LAST_*
	 * keys; null when never recorded or after signout.
	 */
	private static Date personalLicenseExpiresOn;
	private static Date personalLicenseARExpiresOn;
	private static Date personalLicenseARReceivedOn;
	
	/**
	 * Shared formatter for compact year, month and day stamps with no separators; Locale.US keeps
	 * the output independent of the user's locale.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US); 
	
	
	/**
	 * Returns true only when the first argument, trimmed, equals the stored licensee and the
	 * second equals the stored license key. An empty or null argument gives false.
	 */
	public static boolean useActivationCode(String code, String userName) {
		if (PlatformUtil.isNullOrEmpty(code) || ! code.trim().equals(getCurrentLicensee()))
			return false;
		if (PlatformUtil.isNullOrEmpty(userName) || ! userName.trim().equals(getCurrentLicenseCode()))
			return false;
		return true;
	}
	
	/**
	 * No activation code is passed, so the seat count comes from the key alone.
	 */
	public static int getNumLicenses(String code, String userName) {
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( code.trim(), userName.trim(), null);
		return checker.getSeatCount();
	}
	

	/**
	 * Validate a license we are in the process of entering. Checks the key
	 * and computes whether we have a subscription expiration warning to offer,
	 * or if it's already been expired.
	 */
	public static StatusInfo validateSubscriptionKey(String code, String userName) {
		// The stored activation code is applied only when the entered pair equals the stored pair,
		// so a newly typed key is checked without the old activation.
		boolean	useActivation = useActivationCode(code, userName);
		CodeMixLicenseValidator	checker = new CodeMixLicenseValidator(code.trim(), userName.trim(), useActivation ? getCurrentActivationCode() : null);
		try {
			// Order matters: decode failure is reported first, then the overall status, then the
			// specific cause.
			if (checker.isDecodeFailed()) {
				return new StatusInfo( IStatus.ERROR, checker.getLicenseDescription(), Status.ERROR_DECODE_FAIL);
			}
			else if (checker.computeStatus(false, false, true, true).isOK()) {
				if (checker.isExpiringSoon(false))
					return new StatusInfo( IStatus.WARNING, checker.getLicenseDescription(), Status.WARNING_CODE_EXPIRING_SOON);
				else if (checker.isExpiringSoon(true)) {
					StatusInfo status = new StatusInfo( IStatus.WARNING, checker.getLicenseDescription(), Status.WARNING_GRACEPERIOD_EXPIRING_SOON);
					// The days left travel as status data; Status.getMEMessageForCode expects this
					// count as its first extra argument.
					status.setData(new Integer(checker.getGraceDaysLeft()));
					return status;
				}
				return new StatusInfo( IStatus.OK, checker.getLicenseDescription());
			}
			else {
				// When the status is not OK, causes are tried in order: wrong product, expired
				// key, exhausted grace period. If none applies, the key is accepted with code 0.
				if (! checker.isProductCodeValid())
					return new StatusInfo( IStatus.ERROR, checker.getLicenseDescription(), Status.ERROR_WRONG_PRODUCT);
				else if (! checker.isSubscriptionCurrent(false))
					return new StatusInfo( IStatus.ERROR, checker.getLicenseDescription(), Status.ERROR_CODE_EXPIRED);
				else if (checker.getGraceDaysLeft() <= 0)
					return new StatusInfo( IStatus.ERROR, checker.getLicenseDescription(), Status.ERROR_GRACEPERIOD_EXPIRED);
				else
					return new StatusInfo( IStatus.OK, checker.getLicenseDescription(), 0);
			}
		} finally {
			// Disposes the validator on every return path, including the early error returns.
			checker.dispose();
		}
	}
	
	/**
	 * Get the short "activation code" description for messages
	 */
	public static String getShortLicenseDescription(String code, String userName) {
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( code.trim(), userName.trim(), null );
		String expires = checker.getLicenseSummary();
		checker.dispose();
		return expires;
	}
	
	/**
	 * Get the simple license description as a status message and its detail.
	 */
	public static String[] getSimpleLicenseDescription(String code, String userName) {
		// Uses the stored activation code whether or not the given pair matches it, unlike
		// validateSubscriptionKey.
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( code.trim(), userName.trim(), getCurrentActivationCode() );
		String location = checker.getStatusMessage();
		String[] text = new String[2];
		text[0] = location;
		text[1] = checker.getStatusDetail();
		checker.dispose();
		return text;
	}
	
	/**
	 * Get the rich license description.
	 */
	public static String[] getRichLicenseDescription(String code, String userName, boolean onSplash) {
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( code.trim(), userName.trim(), getCurrentActivationCode());
		String[] desc = checker.getRichLicenseDescription(onSplash);
		checker.dispose();
		return desc;
	}
	
	/**
	 * Check whether a license is expired
	 * @param code the license key
	 * @param userName the user name
	 * @param withActivation if true, a possible activation code will be used.
	 * @return true if license has expired
	 */
	public static boolean isExpired(String code, String userName, boolean withActivation) {
		return isExpired(code, userName, withActivation ? getCurrentActivationCode() : null);
	}


	/**
	 * Check whether a license is expired, considering pre-existing activation codes.
	 */
	public static boolean isExpired(String code, String userName, ActivationCode activation) {
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( code.trim(), userName.trim(), activation);
		boolean res = checker.isLicenseExpired();
		checker.dispose();
		return res;
	}
	
	/**
	 * Get the days to the base expiration of the license
	 * @param code the license key
	 * @param userName the user
	 * @return days left
	 */
	public static int getExpirationDays(String code, String userName) {
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( code.trim(), userName.trim(), null);
		// Passing false asks for the base expiration date, as the method's doc states.
		Date expires = checker.getLicenseExpirationDate(false);
		checker.dispose();
		Date now = new Date();
		if (expires.after(now)) {
			// Partial days round up: 36 hours left is 1.5 days, reported as 2. A date at or before
			// now gives 0.
			int numDays = (int) Math.ceil( (expires.getTime() - now.getTime()) / (24.0d * 60.0d * 60.0d * 1000.0d) );
			return numDays;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Compute the number of minutes remaining in the trial period for CodeMix
	 * @return number of minutes left in the trial period
	 */
	public static long getTrialExpirationMins() {
		// The trial end date comes from CharsetConstants, not from the stored license.
		CharsetConstants consts = CharsetConstants.getDefault();
		Date expiration = consts.getExpirationDate();
		Date now = new Date();
		// Returns 0 once the trial end has passed, never a negative count.
		if (expiration.after(now)) {
			long numMins = (long) Math.ceil( (expiration.getTime() - now.getTime()) / 60000L );
			return numMins;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Get the current system ID.
	 */
	public static String getSystemId() {
		return SystemIdFactory.create().getCode();
	}
	
	/**
	 * Get the system UID.
	 */
	public static String getSystemUID() {
		return SystemFingerprint.getSystemUID();
	}
	
	/**
	 * Get keys used to construct the System UID, joined by '-'
	 */
	public static String getSystemUIDBasis() {
		// Example: keys "a", "b", "c" give "a-b-c"; no keys give an empty string.
		StringBuffer sb = new StringBuffer();
		for (String key : SystemFingerprint.getFingerprintKeys()) {
			if (sb.length() > 0) sb.append('-');
			sb.append(key);
		}
		return sb.toString();
	}
	
	/**
	 * Check whether a system ID matches this system
	 * @param systemId
	 * @return true if the system ID is valid
	 */
	public static boolean isValidSystemId(String systemId) {
		return SystemIdFactory.matches(systemId);
	}
	
	/**
	 * Check whether we are in the "grace period" for the activation
	 */
	public static boolean isActivationGracePeriod() {
		// Built from the stored licensee, key and activation code, not from caller input.
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( getCurrentLicensee(), getCurrentLicenseCode(), getCurrentActivationCode() );
		boolean value = checker.isInGracePeriod();
		checker.dispose();
		return value;
	}
	/**
	 * Get the days left in the grace period
	 */
	public static int getActivationGracePeriodDaysLeft(String code, String userName, ActivationCode activationCode) {
		// Unlike the other helpers, these arguments are passed on untrimmed.
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( code, userName, activationCode );
		int value = checker.getGraceDaysLeft();
		checker.dispose();
		return value;
	}
	public static int getActivationGracePeriodDaysLeft() {
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( getCurrentLicensee(), getCurrentLicenseCode(), getCurrentActivationCode() );
		int value = checker.getGraceDaysLeft();
		checker.dispose();
		return value;
	}
	
	/**
	 * Check whether an activation key is required.
	 */
	public static boolean isActivationRequired(boolean requiredInGracePeriod) {
		// The overloads fill missing arguments from stored state. The last overload trims licensee
		// and licenseCode, so both must be non-null.
		return isActivationRequired( getCurrentLicensee(), getCurrentLicenseCode(), requiredInGracePeriod);
	}

	public static boolean isActivationRequired(String licencee, String licenseCode, boolean requiredInGracePeriod) {
		return isActivationRequired(licencee, licenseCode, getCurrentActivationCode(), requiredInGracePeriod);
	}
	
	public static boolean isActivationRequired(String licensee, String licenseCode, ActivationCode activationCode, boolean requiredInGracePeriod) {
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( licensee.trim(), licenseCode.trim(), activationCode );
		boolean value = checker.needsActivation(requiredInGracePeriod);
		checker.dispose();
		return value;
	}
	
	/**
	 * Return a localized activation description
	 * 
	 * @return activation description or an empty string if activation is not required
	 */
	public static String getActivationDescription() {
		// Passes true for requiredInGracePeriod; the empty string is returned only when no
		// activation is required.
		if (!isActivationRequired(true) ) 
			return "";
		return getActivationDescription( getActivationGracePeriodDaysLeft() );
	}
	
	/**
	 * Return a localized activation description for the given days remaining in
	 * the grace period.
	 */
	public static String getActivationDescription(int daysLeft) {
		String text = null;
		
		// With 3 days left the text is the "within" resource, the number 3, a space and the "days"
		// resource. Exactly 1 day uses the "today" text; 0 or negative uses the "immediately"
		// text.
		if (daysLeft > 1) {
			text = ViperCore.getDefault().getResourceString("license_must_be_activated_within") + daysLeft + " " + ViperCore.getDefault().getResourceString("license_days");
		}
		else if (daysLeft == 1) {
			text = ViperCore.getDefault().getResourceString("license_must_be_activated_today");
		}
		else {
			text = ViperCore.getDefault().getResourceString("license_must_be_activated_immediately");
		}
		
		return text;
	}
	
	public static boolean qualifiesForGracePeriodReset( int daysLeft ) {
		// Example: -30 or -45 returns true, -29 returns false.
		if (daysLeft <= GRACE_RESET_DAYS)
			return true;
		else
			return false;
	}

	/**
	 * Trims both arguments and attaches the stored activation code; used by getLicenseValidator.
	 */
	private static CodeMixLicenseValidator createChecker(String code, String userName) {
		return new CodeMixLicenseValidator( code.trim(), userName.trim(), getCurrentActivationCode() );
	}
	
	/**
	 * Check whether we have a license defined
	 * 
	 * @return true if user has defined a license
	 */
	public static boolean hasLicense() {
		// Both licensee and key must be non-empty; either missing means no professional license.
		ensureInitialized();
		if (PlatformUtil.isNullOrEmpty(licensee) || PlatformUtil.isNullOrEmpty(licenseKey)) 
			return false;
		else
			return true;
	}
	
	
	/**
	 * Get the current licensee
	 * 
	 * @return current licensee
	 */
	public static String getCurrentLicensee() {
		ensureInitialized();
		return PlatformUtil.trimString(licensee);
	}
	
	/**
	 * Get current license key
	 * 
	 * @return current key
	 */
	public static String getCurrentLicenseCode() {
		ensureInitialized();
		return PlatformUtil.trimString(licenseKey);
	}
	
	/**
	 * Returns the current installation ID
	 * 
	 * @return current installation id
	 */
	public static String getInstallationId() {
		ensureInitialized();
		return PlatformUtil.trimString( installationId );
	}
	
	
	public static String getCurrentLicenseDetail() {
		ensureInitialized();
		return ViperCore.getDefault().getLicenseDescription();
	}
	
	/**
	 * Return the rich description of the license.
	 */
	public static String[] getRichLicenseDescription() {
		ensureInitialized();
		return ViperCore.getDefault().getRichLicenseDescription();
	}
	
	public static String getCurrentActivationData() {
		ensureInitialized();
		return PlatformUtil.trimString( activationData );
	}
	
	/**
	 * Return the current activation code, automatically validated.
	 * 
	 * @return activation code
	 */
	public static ActivationCode getCurrentActivationCode() {
		ensureInitialized();
		return activationCode;
	}
	
	/**
	 * Check whether we have a personal edition activation record
	 * @return true we have a personal edition activation record.
	 */
	public static boolean hasPersonalLicense() {
		ensureInitialized();
		// False only when the activation record is empty and no last known expiry is stored;
		// either one alone counts as a personal license.
		return !(PlatformUtil.isNullOrEmpty(activationRecord) && personalLicenseExpiresOn==null);
	}
	
	public static boolean hasProfessionalLicense()
	{
	    ensureInitialized();
		boolean mainLicensed = hasLicense();
		return mainLicensed;
	}

	/**
	 * Get the personal edition activation key for this user, 
	 * 
	 * @return personal edition activation key
	 */
	public static String getPersonalActivationKey() {
		ensureInitialized();
		try {
			return PersonalActivationRecord.decode(activationRecord);
		} catch (CoreException e) {
			// an undecodable record yields no key
			return null;
		}
	}

	public static Date getPersonalLastKnownLicenseExpiresOn() {
		ensureInitialized();
		return personalLicenseExpiresOn;
	}
	
	public static Date getPersonalLastKnownLicenseARExpiresOn() {
		ensureInitialized();
		return personalLicenseARExpiresOn;
	}

	public static Date getPersonalLastKnownLicenseARReceivedOn() {
		ensureInitialized();
		return personalLicenseARReceivedOn;
	}
	
	public static boolean hasProfessionalLicenseOrSecured() {
		boolean hasPro = LicenseUtil.hasProfessionalLicense();
		// Either a professional license or an active GSDCController is enough.
		if (hasPro || GSDCController.getInstance().isActive())
			return true;
		return false;
	}

	
	/**
	 * Get the personal edition authentication key for this user, 
	 * 
	 * @return personal edition authentication key
	 */
	public static String getAuthenticationKey() {
		ensureInitialized();
		return authToken;
	}
	
	public static boolean hasAuthenticationKey() {
		ensureInitialized();
		return ! PlatformUtil.isNullOrEmpty(authToken);
	}
	
	
	/**
	 * Get the path to the image, if any for a selected license type
	 * 
	 * @param type license type
	 * @return path to the license graphic for Eclipse to known about
	 */
	public static String getLicenseImage(LicenseType type) {
		// Returns the same icon path for every type; the argument is not consulted.
		return "icons/CodeMix-icon-32px.png";
	}

	
	/**
	 * Save new license keys into storage.
	 * 
	 * @param newLicensee the license name
	 * @param newLicenseKey the license key
	 * @param newActivationData new activation data or null to clear out any activations
	 */
	public static void storeKey(String newLicensee, String newLicenseKey, String newActivationData)
	{
		// Unchanged values skip persistence and validation but still notify listeners below.
		if (newLicensee.equals( licensee ) &&
			newLicenseKey.equals( licenseKey ) &&
			(newActivationData == activationData || (newActivationData == null ? "" : newActivationData).equals( activationData ))) {
			LicenseListenerRegistry.getDefault().notifyLicenseChanged();
			return;
		}

		// Values are trimmed before caching so later equality checks compare trimmed text.
		licensee = newLicensee != null ? newLicensee.trim() : newLicensee;
		licenseKey = newLicenseKey != null ? newLicenseKey.trim() : newLicenseKey;
		activationData = newActivationData != null ? newActivationData.trim() : newActivationData;
		
		// Runs before saveLicense so an invalid activation value is nulled and not written, and
		// activationCode is current when the GSDCController branch saves it.
		validateActivationData(false);
		saveLicense();
		
		// Built from the freshly stored values so the grace-start reset reflects the new key and
		// activation.
		CodeMixLicenseValidator checker = new CodeMixLicenseValidator( licensee, licenseKey, activationCode);
		checker.resetActivationGraceStartIfNeeded();
		checker.dispose();
		
		LicenseListenerRegistry.getDefault().notifyLicenseChanged();
		
		ViperCore.getDefault().setLicensedByAnyType();
	}
	
	public static void storeActivationData(String newActivationData)
	{
		// Keeps the stored licensee and key and replaces only the activation data.
		storeKey(getCurrentLicensee(), getCurrentLicenseCode(), newActivationData);
	}
	
	/**
	 * Clear the internal product state
	 */
	static void clearProfessionalState()
	{
		resetLicenseState(false);
	}

	/**
	 * With re_init true the cleared values stay in effect because no reload happens. With false,
	 * the next accessor reloads from file or controller, which can bring back values still on
	 * disk.
	 */
	static void resetLicenseState(boolean re_init)
	{
		licensee = "";
		licenseKey = "";
		activationData = "";
		activationCode = null;
		initialized = re_init;
	}

	/**
	 * Clear the internal product state
	 */
	static void clearPersonalState()
	{
		// Leaves the personal dates untouched and forces a reload on next access.
		activationRecord = "";
		authToken = "";
		initialized = false;
	}
	
	/**
	 * Update CodeMix property file with the current license values.
	 */
	private static void saveLicense()
	{	
		saveLicenseProperties(false);
	}
	
	private static void saveLicenseProperties(boolean removePersonal) {
		
		GSDCController controller = GSDCController.getInstance();
		
		// With the GSDCController active, results go to the controller and the properties file is
		// not written.
		if (controller.isActive()) {
			controller.saveActivationResults(activationCode);
		} else {
			Map<String, String> propertiesMap = new HashMap<>();
			if (!PlatformUtil.isNullOrEmpty(installationId))
				propertiesMap.put("INSTALL_ID", installationId);
			// Professional and personal keys are written in mutually exclusive branches: a
			// non-empty licensee writes only professional keys.
			if (!PlatformUtil.isNullOrEmpty(licensee)) {
				propertiesMap.put("LICENSEE", licensee);
				if (!PlatformUtil.isNullOrEmpty(licenseKey))
					propertiesMap.put("LICENSE_KEY", licenseKey);
				if (!PlatformUtil.isNullOrEmpty(activationData))
					propertiesMap.put("ACTIVATION_KEY", activationData);
				// With removePersonal the personal keys are deleted from the file and cleared from
				// the cache after the map is built.
				if (removePersonal)
					deletePersonalLicense();
			}
			else {
				if (!PlatformUtil.isNullOrEmpty(activationRecord)) {
					propertiesMap.put("ACTIVATION_RECORD", activationRecord);
				}					 
				/*
				 * Store these records for offline identification of personal licenses.
				 */
				if (personalLicenseExpiresOn != null)
					propertiesMap.put("PERSONAL_LAST_EXPIRES", String.valueOf(personalLicenseExpiresOn.getTime()));
				if (personalLicenseARExpiresOn != null)
					
					propertiesMap.put("PERSONAL_LAST_AR", String.valueOf(personalLicenseARExpiresOn.getTime()));
				if (personalLicenseARReceivedOn != null)
					propertiesMap.put("PERSONAL_LAST_AR_ON", String.valueOf(personalLicenseARReceivedOn.getTime()));
				if (!PlatformUtil.isNullOrEmpty(authToken))
					propertiesMap.put("TOKEN", authToken);
			}
			// saveCodeMixProperty merges into the existing file, so keys absent from the map keep
			// their old values rather than being removed.
			saveCodeMixProperty(propertiesMap);
		}		
	}

	/**
	 * Performs read operation on properties file and initializing internal fields. 
	 * This information will be used for further processing to identify user.
	 */
	static synchronized void ensureInitialized() 
	{		
		// The method is synchronized; the load runs at most once until the flag is cleared.
		if (initialized)
			return;
		loadLicenseProperties();
	}
	
	public static synchronized void needInitialization() 
	{		
		// Forces the next accessor to reload all cached license state.
		initialized = false;
	}
	
	/**
	 * Loads CodeMix properties from properties file. 
	 * In case if any unexpected behavior, error will be logged to log file.
	 */
	private static void loadLicenseProperties() 
	{
		
			boolean hasError = false;
			String errorMsg = "";
			int loglevel = IStatus.ERROR;
			
			ViperCore.getDefault().getPreferenceStore();
			
			GSDCController controller = GSDCController.getInstance();
			// The controller supplies only licensee, key and activation data; installation id and
			// personal fields are not read in this branch.
			if (controller.isActive()) {
				licensee = controller.getLicensee();
				licenseKey = controller.getLicenseKey();
				activationData = controller.getActivationServerResponse();
			} else {
				
				File codeMixFile = getCodeMixPropFile();					
				if (codeMixFile.exists()) {				
					Properties props = new Properties();
					// The stream is opened in try-with-resources, so it is closed even when
					// loading or parsing fails.
					try (FileInputStream ins = new FileInputStream(codeMixFile);) {				
						props.load(ins);
						
						installationId = props.getProperty("INSTALL_ID", "");
						installationId = (installationId == null ? null : installationId.trim());
						
						authToken = props.getProperty("TOKEN", "");
						authToken = (authToken == null ? null : authToken.trim());
						
						activationRecord = props.getProperty("ACTIVATION_RECORD", "");
						activationRecord = (activationRecord == null ? null : activationRecord.trim());
	
						licensee = props.getProperty("LICENSEE", "");
						licensee = (licensee == null ? null : licensee.trim());
	
						// Dates are parsed as epoch milliseconds. A malformed value throws, the
						// catch below marks an error, and the reads after it are skipped.
						String lastExpires = props.getProperty("PERSONAL_LAST_EXPIRES", "");
						if (!PlatformUtil.isNullOrEmpty( lastExpires ) )
							personalLicenseExpiresOn = new Date(Long.parseLong(lastExpires));
	
						String lastAR = props.getProperty("PERSONAL_LAST_AR", "");
						if (!PlatformUtil.isNullOrEmpty( lastAR ) )
							personalLicenseARExpiresOn = new Date(Long.parseLong(lastAR));
						
						lastAR = props.getProperty("PERSONAL_LAST_AR_ON", "");
						if (!PlatformUtil.isNullOrEmpty( lastAR ) )
							personalLicenseARReceivedOn = new Date(Long.parseLong(lastAR));
	
						// Key and activation data are read after the personal dates, so a
						// malformed date leaves them at their previous in-memory values.
						licenseKey = props.getProperty("LICENSE_KEY", "");
						licenseKey = (licenseKey == null ? null : licenseKey.trim());
						activationData = props.getProperty("ACTIVATION_KEY", "");
						activationData = (activationData == null ? null : activationData.trim());
						
					} catch (Exception e) {
						hasError = true;
						errorMsg = "Unable to load " + codeMixFile + " file";
					}
				} else {
					hasError = true;
					errorMsg = "Unable to locate " + codeMixFile + " file";
					loglevel = IStatus.INFO;
				}
			}
				
			// A missing file is marked at INFO level and this check suppresses it, so a first run
			// logs nothing.
			if (hasError && loglevel != IStatus.INFO) {
				ViperCore.getDefault().log(errorMsg, loglevel);
			}
			
			// Set before the remaining steps so that accessors called below, such as
			// getCurrentLicenseCode, do not re-enter the load.
			initialized = true;
			
			// A null or malformed id throws here and is discarded.
			try {
				UUID.fromString(installationId);
			} catch (Exception e) {
				installationId = null;
			}
			
			// A new random UUID is generated and persisted only in file mode; with the controller
			// active the id stays null.
			if (installationId == null && !controller.isActive()) {
				installationId = UUID.randomUUID().toString();
				
				saveLicense();
			}

			// The validator is used only to reset the grace start if installing an auto-activation
			// fails; it is disposed afterwards in all cases.
			ILicenseValidator checker = getLicenseValidator();
			if (controller.isActive()) {
				// When the controller reports activation is needed, activation is attempted with
				// the stored key and this system's id. A successful result is then installed.
				if (controller.needsActivation()) {
					ProductActivator activator = ProductActivator.getDefault();
					IStatus activationStatus = activator.doAutoActivation(licenseKey, LicenseUtil.getSystemId());
					if (activationStatus.isOK()) {
						ViperCore.getDefault().log("GSDC: CodeMix subscription has just been activated successfully by the GSDC server.", IStatus.INFO);
						
						IStatus acceptStatus = activator.installActivationCode();
						if (!acceptStatus.isOK()) {
							ViperCore.getDefault().log(acceptStatus);
							ViperCore.getDefault().log("GSDC: Automatic activation against using the GSDC server at " + controller.getActivationServerURL() + " has failed. Resetting activation grace period.", IStatus.WARNING);
							checker.resetActivationGraceStartIfNeeded();

						}
					}
				} else {
					ViperCore.getDefault().log("GSDC: CodeMix subscription has already been activated.", IStatus.INFO);
				}
			}
			checker.dispose();
						
			// Runs last so activationCode is derived from whichever source supplied
			// activationData; invalid data is logged and cleared.
			validateActivationData(true);

		
	}
	
	/**
	 * Get a license checking object to determine validity and returning errors.
	 * Uses the best license we currently know about.
	 * 
	 * @return license validator
	 */
	public static ILicenseValidator getLicenseValidator() {
		ILicenseValidator validator = null;
		boolean personal = false;

		// Personal applies when an activation record exists, or when a last known expiry exists
		// and no licensee is stored.
		if (PlatformUtil.isNullOrEmpty( activationRecord ) && (personalLicenseExpiresOn == null || !PlatformUtil.isNullOrEmpty( licensee ))) {
			personal = false;
		}
		else {
			personal = true;
			validator = new CodeMixLicenseValidator();
		}

		// A stored professional pair is tried first. If it cannot be decoded, the state is cleared
		// but kept initialized, so the cleared values are not reloaded.
		if (! PlatformUtil.isNullOrEmpty( licensee ) && !PlatformUtil.isNullOrEmpty( licenseKey )) {
			CodeMixLicenseValidator checker = createChecker( getCurrentLicensee(), getCurrentLicenseCode() );
			if (checker.isDecodeFailed())
				resetLicenseState(true);
			// Without a personal license the professional validator is returned even when invalid.
			// With one, the professional validator wins only when valid.
			if (checker.isValid(false) || !personal)
				return checker;
		}
		// Fallback when neither applies: a validator over the current, possibly empty, stored
		// pair.
		if (validator == null)
			validator = createChecker( getCurrentLicensee(), getCurrentLicenseCode() );
		return validator;
	}

	private static void validateActivationData(boolean logErrors) {
		if (! PlatformUtil.isNullOrEmpty( activationData )) {
			// Activation data is checked against the stored license key. Failure clears both the
			// data and the derived code.
			ActivationValidator validator = new ActivationValidator(activationData, getCurrentLicenseCode());
			if (!validator.isValid()) {
				if (logErrors) ViperCore.getDefault().log("Error: invalid activation-data in license file; activation is invalidated");
				activationData = null;
				activationCode = null;
			}
			else {
				activationCode = validator.getActivationCode();
			}
		}
		else {
			activationCode = null;
		}
	}
	
	


	private static File getUserHomeDirectory() {
		
		// Resolves the directory from the user.home system property; problems are logged and the
		// File is returned regardless.
		File file = new File( System.getProperty(USER_HOME_PROPERTY) );
		
		if (file != null && file.exists()) {
			
			if (!file.exists()) { 
				ViperCore.getDefault().log("Unable to load global properties. " + file.getAbsolutePath() + " does not exist", IStatus.ERROR);
			} else if (!file.canRead()) { 
				ViperCore.getDefault().log("Unable to load global properties. " + file.getAbsolutePath() + " is not readable");
			}
			
		} else {
			ViperCore.getDefault().log("Unable to load global properties. 'user.home' properties is null.", IStatus.ERROR);			
		}	
					
		return file;
	}
	
	/**
	 * The three property files share the home directory; only this one is read and written by the
	 * code here.
	 */
	public static File getCodeMixPropFile() {
		File userHomePath = getUserHomeDirectory();
		return new File(userHomePath, CODEMIX_PROPFILE_NAME );
	}
	
	public static File getWebclipsePropFile() {
		File userHomePath = getUserHomeDirectory();
		return new File(userHomePath, WEBCLIPSE_PROFILE );
	}
	
	public static File getMyEclipsePropFile() {
		File userHomePath = getUserHomeDirectory();
		return new File(userHomePath, MYECLIPSE_PROPFILE );
	}
	private LicenseUtil() {}
	
	/**
	 * Masks letters and digits with 'X', except for the last 4 characters.
	 * @param value value to be masked
	 * @return masked value for show
	 */
	public static String maskCode(String value) {
		return maskCode(value, 4);
	}
	
	public static String maskCode(String value, int num) {
		if (PlatformUtil.isNullOrEmpty(value))
			return value;
		
		// Example: "ABCD-1234-WXYZ" with num 4 keeps "WXYZ", and letters and digits before it
		// become X, giving "XXXX-XXXX-WXYZ". Separators are kept. num must not exceed the value's
		// length.
		int len = value.length() - num;
		String markedValue = value.substring(0, len);
		markedValue = markedValue.replaceAll("[a-zA-Z0-9]", "X");
		// With num 0 nothing is appended, so the whole value is masked.
		if (num > 0 && num < value.length()) {
			String summary = value.substring(value.length() - num);
			markedValue += summary;
		}
		return markedValue;
	}
	

	/**
	 * Formats a raw license code into 4 sections separated by '-' for display.
	 * 
	 * @param activationCode raw license code
	 * @return formatted license code
	 */
	public static String formatRaw2PublicLicenseCode(String activationCode) throws PrivavikCoreException {
		if (PlatformUtil.isNullOrEmpty(activationCode))
			throw new PrivavikCoreException("Invalid length");
		activationCode = activationCode.trim();
		// At least 19 characters are required so that the fourth group is non-empty.
		if (activationCode.length() < 19)
			throw new PrivavikCoreException("Invalid length");
		// Groups of 6, 6 and 6 plus the rest: a 20-character code becomes AAAAAA-BBBBBB-CCCCCC-DD.
		String first = activationCode.substring(0, 6);
		String second = activationCode.substring(6, 12);
		String third = activationCode.substring(12, 18);
		String fourth = activationCode.substring(18);
		return first + "-" + second + "-" + third + "-" + fourth;
	}
	
	/**
	 * Removes the '-' separators from a formatted license code.
	 * 
	 * @param activationCode formatted license code
	 * @return unformatted license code
	 */
	public static String formatPublic2RawLicenseCode(String activationCode) throws PrivavikCoreException {
		if (PlatformUtil.isNullOrEmpty(activationCode))
			throw new PrivavikCoreException("Invalid length");
		char[] codes = activationCode.trim().toCharArray();
		// The minimum of 22 matches a 19-character raw code plus its three dashes.
		if (codes.length < 22)
			throw new PrivavikCoreException("Invalid length");
	    StringBuffer buffer = new StringBuffer(codes.length);
	    // Every '-' is removed wherever it appears, not only at group boundaries.
	    for (char ch : codes)
	    	if (ch != '-')
	    		buffer.append(ch);
	    
	    return buffer.toString();
	}
	
	public static void requestTrial(Shell shell, String url) {
		String productId = "3";
		// Only major, minor and micro are kept, so "1.2.3.qualifier" becomes "1.2.3".
		Version version = new Version((String) ViperCore.getDefault().getBundle().getHeaders().get("Bundle-Version"));
		String productVersion = version.getMajor() + "." + version.getMinor() + "." + version.getMicro();
		String hostname = null;
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			hostname = localhost.getHostName();
		} catch (UnknownHostException e) {
			// Hostname lookup failure falls back to a fixed placeholder so the request can still
			// be built.
			hostname = "Unknown";
		}
		
		String code = getSystemId();
		String uuid = getSystemUID();
		
		// Fields are joined with ';' in a fixed order: product id, version, hostname, system id
		// and system UID.
		String mainData = MessageFormat.format("{0};{1};{2};{3};{4}", 
				productId,
				productVersion,
				hostname,
				code,
				uuid
				);
		String secret = "<TRIAL_REQUEST_SECRET>";
		
		// SHA-256 over the payload concatenated with a fixed string, giving 32 bytes.
		byte[] digest = DigestUtils.sha256(mainData + secret);
		
		// Layout is the payload text, a '|' separator, then the 32 raw digest bytes. The whole
		// array is Base64-encoded for the query parameter.
		byte[] main = (mainData + "|").getBytes(CharsetConstants.CHARSET);
		byte[] data = new byte[main.length + digest.length];
		System.arraycopy(main, 0, data, 0, main.length);
		System.arraycopy(digest, 0, data, main.length, digest.length);
		
		String encoded = Base64.encodeToString(data, false);
		
		// When the browser link cannot be opened, a dialog shows the link instead.
		if (!PlatformUIUtil.openLink(url + "?data=" + encoded)) {
			new URLMessageDialog( shell, 
					ViperCore.getDefault().getResourceString( "LicenseValidator_dialog_extendtriallink_title" ), 
					ViperCore.getDefault().getResourceString( "LicenseValidator_dialog_subscriptionlink_message" ), 
					4, 
					ViperCore.getDefault().getResourceString( "web.extend.trial.link" )  ).open();
		}
	}
	
	/** 
	 * Apply ROT13 to letters and ROT5 to digits of a string.
	 */
	static String rot13(String s) {
		// Letters rotate by 13 and digits by 5, so applying it twice restores the input. Example:
		// 'N' becomes 'A' and '7' becomes '2'. Other characters pass through unchanged.
		if (s == null || s.length() == 0) return s;
		char[] chars = s.toCharArray();
		char[] newChars = new char[ chars.length ];
		for (int i = 0, n = chars.length; i < n; i++) {
			int c = chars[i];
			if (c >= (int) '0' && c <= (int) '9')
				c = ((c - (int)'0' + 5) % 10) + (int)'0';
			else if (c >= (int) 'A' && c <= (int) 'Z')
				c = ((c - (int)'A' + 13) % 26) + (int)'A';
			else if (c >= (int) 'a' && c <= (int) 'z')
				c = ((c - (int)'a' + 13) % 26) + (int)'a';
			newChars[i] = (char) c;
		}
		return String.valueOf( newChars );
	}
	
	public static void saveToken(String token) {	
		// An empty token gives an empty map, so nothing is written and no listener is notified.
		// The cached authToken is not updated here.
		Map<String, String> map = singletonMap("TOKEN", token);
		boolean isSaved = saveCodeMixProperty(map);
		if (isSaved)
			LicenseListenerRegistry.getDefault().notifyPersonalAuthenticationReceived(); 
	}
	
	public static String getToken() {
		// Reads the file directly, bypassing the cache; returns null when the file does not exist.
		final Properties props = getCodeMixProperties();
		return props != null ? props.getProperty( "TOKEN" ) : null;
	}	

	public static void saveActivationRecord(String activationRecord, PersonalActivationCode code) {		
		Map<String, String> propertiesMap = new HashMap<>();
		// The received-on date is stamped with the current time whenever a non-empty record is
		// stored.
		if (!PlatformUtil.isNullOrEmpty(activationRecord)) {
			LicenseUtil.activationRecord = activationRecord;
			propertiesMap.put("ACTIVATION_RECORD", activationRecord);
			
			personalLicenseARReceivedOn = new Date();			
			propertiesMap.put("PERSONAL_LAST_AR_ON", String.valueOf(personalLicenseARReceivedOn.getTime()));
		}
		// Both the license expiry and the activation-record expiry come from the code and are
		// cached alongside the file write.
		if (code != null) {
			propertiesMap.put("PERSONAL_LAST_EXPIRES", String.valueOf(code.getLicenseExpirationDate().getTime() ));
			LicenseUtil.personalLicenseExpiresOn = code.getLicenseExpirationDate();
			propertiesMap.put("PERSONAL_LAST_AR", String.valueOf(code.getExpirationDate().getTime() ));
			LicenseUtil.personalLicenseARExpiresOn = code.getExpirationDate();
		}
		// With neither a record nor a code the map is empty, nothing is saved and no notification
		// is sent.
		boolean isSaved = saveCodeMixProperty(propertiesMap);
		if (isSaved) {
			ViperCore.getDefault().setLicensedByAnyType();
			LicenseListenerRegistry.getDefault().notifyPersonalActivationRecieved();
		}
	}



	private static Map<String, String> singletonMap(String key, String value) {
		Map<String, String> map = null;
		// The empty map returned otherwise is immutable; callers here only read it.
		if (!PlatformUtil.isNullOrEmpty(key) && !PlatformUtil.isNullOrEmpty(value)) {
			map = new HashMap<>();
			map.put(key, value);
		} else {
			map = Collections.emptyMap();
		}
		
		return map;
	}
	
	public static void signout() {
		ViperCore.getDefault().removeLoginCredentials();
		// Removes the token, the activation record and all three personal date keys in one
		// rewrite.
		boolean isSaved = removePropertyKeys(new String[] {
				"TOKEN", "ACTIVATION_RECORD", 
				"PERSONAL_LAST_EXPIRES", "PERSONAL_LAST_AR_ON",
				"PERSONAL_LAST_AR"});
		// The cache is cleared and listeners notified only if the file update succeeded.
		if (isSaved) {
			authToken = "";
			activationRecord = "";
			personalLicenseARExpiresOn = null;
			personalLicenseARReceivedOn = null;
			personalLicenseExpiresOn = null;
			LicenseListenerRegistry.getDefault().notifyPersonalAuthenticationFailed(4); 
		}
	}

	
	public static void removeActivationRecord(int errorCode) {
		// No-op when no record is cached, even if the file still holds one.
		if (PlatformUtil.isNullOrEmpty(activationRecord))
			return;
		boolean isSaved = removePropertyKeys(new String[] { "ACTIVATION_RECORD" });
		if (isSaved) {
			activationRecord = "";
			LicenseListenerRegistry.getDefault().notifyPersonalActivationFailed(errorCode);
		}
	}
	
	public static void removeToken(int errorCode) {
		boolean isSaved = removePropertyKeys(new String[] { "TOKEN" });
		if (isSaved) {
			authToken = "";
			LicenseListenerRegistry.getDefault().notifyPersonalAuthenticationFailed(errorCode);
		}
	}
	
	/**
	 * Write property key and value to codemix.properties file.  
	 * 
	 * @param map  Map of property Key and Value
	 * @return true if property save successful else return false
	 */

	public static boolean saveCodeMixProperty(Map<String, String> map) {
		boolean isSuccess = false;
		
		// A null or empty map writes nothing and returns false.
		if (map == null || map.isEmpty())
			return isSuccess;
		
		boolean hasError = false;
		String errorMsg = "";
		
		File codeMixFile = getCodeMixPropFile();
		Properties props = new Properties();
		
		try
		{		
			// The file is created first so the load below has something to read.
			if (!codeMixFile.exists()) {
				codeMixFile.createNewFile();	
			}
		} catch (IOException e) {
			hasError = true;
			errorMsg = "Unable to create CodeMix propertie file. Error: " + e.getMessage();
		}
		
		if (!hasError) {				
			// The existing content must be fully loaded before the output stream opens, because
			// opening it truncates the file; new values are then merged over the old.
			try (FileInputStream ins = new FileInputStream(codeMixFile)) {				
				props.load(ins);				
			} catch (Exception e) {
				hasError = true;
				errorMsg = "Unable to load CodeMix properties. Error: " + e.getMessage();
			}
		}

		if (!hasError) {

			try (FileOutputStream out = new FileOutputStream(codeMixFile)) {

				// Entries with an empty key or value are skipped, so they neither set nor clear a
				// property.
				map.forEach((key, value) -> {	
					if(!PlatformUtil.isNullOrEmpty(key) && !PlatformUtil.isNullOrEmpty(value)) {
						props.setProperty(key, value);
						// For activation keys a notice text is written directly to the stream
						// ahead of the stored properties; a failure writing it is ignored.
						if("ACTIVATION_KEY".equals(key) || "ACTIVATION_RECORD".equals(key)) {
							try {
								out.write(("\n\n" + ViperCore.getDefault().getResourceString("activation_codes_are_unique")).getBytes(CharsetConstants.CHARSET));
							} catch (IOException e) {
								// the notice is optional
							}
						}
					}
				});				
								
				// Rewrites every property, old and new, after any notice text.
				props.store(out, "#CodeMix license file");
				isSuccess = true;
				
			} catch (Exception e) {
				hasError = true;
				errorMsg = "Unable to save CodeMix properties. Error: " + e.getMessage();
			}
		}

		if (hasError) {
			ViperCore.getDefault().log(errorMsg);
		} 
		// True only when the store completed without any earlier error.
		return isSuccess && !hasError;						
	}

	private static boolean removePropertyKeys(String[] keys) {
		if (keys == null)
			return false;
		
		boolean hasError = false;
		String errorMsg = "";
		boolean isSaved = false;
		
		File codeMixFile = getCodeMixPropFile();
		Properties props = new Properties();
		
		// A missing file is an error here, unlike in saveCodeMixProperty, which creates it.
		if (codeMixFile == null || !codeMixFile.exists()) {
			hasError = true;			
			errorMsg = "CodeMix properties file doesn't exist.";
		}
		
		if (!hasError) {				
			try (FileInputStream ins = new FileInputStream(codeMixFile)) {				
				props.load(ins);				
			} catch (Exception e) {
				hasError = true;
				errorMsg = "Unable to load CodeMix properties. Error: " + e.getMessage();
			}
		}

		if (!hasError) {

			// Same order as the save path: load first, then open the truncating stream.
			try (FileOutputStream out = new FileOutputStream(codeMixFile)) {

				for (String key : keys) {
					// Keys not present are ignored by remove.
					props.remove(key);
				}
				props.store(out, "#CodeMix license file");
				isSaved = true;

			} catch (Exception e) {
				hasError = true;
				errorMsg = "Unable to update CodeMix properties. Error: " + e.getMessage();
			}
		}

		if (hasError) {
			ViperCore.getDefault().log(errorMsg);
		} 
		return isSaved && !hasError;						
	}
	
	/**
	 * Returns CodeMix file Properties
	 * And if exception occurs during the reading operation associated error writes to log file with IStatus.ERROR status 
	 * 
	 * @return   Returns CodeMix file Properties
	 * If file not found returns null
	 */
	public static Properties getCodeMixProperties() {		
		return getPropertiesFromFile(getCodeMixPropFile());
	}
	
	public static Properties getPropertiesFromFile(File file) {		
		Properties properties = null;
		
		// Returns null when the file is null or absent.
		if (file != null && file.exists()) {
			
			try  {
				// Properties is created only after the stream opens, so a failure to open leaves
				// the result null.
				try (InputStream ins = new FileInputStream(file)) {
					properties = new Properties();				 		
					properties.load(ins);					
				} 
			} catch (IOException e) {
				ViperCore.getDefault().log(e);
			}
			
		}		
		
		return properties;
	}		
	
	public static void deletePersonalLicense() {
		// Removes only the record and token; the personal date keys stay in the file, unlike
		// signout. The cache is then cleared and reloaded on next access.
		removePropertyKeys(new String[] { "ACTIVATION_RECORD", "TOKEN" });	
		clearPersonalState();
	}
	
	public static void deleteProfessionalLicense() {
		// File keys are removed, then the cache is cleared with a forced reload.
		removePropertyKeys(new String[] { "LICENSE_KEY", "LICENSEE",  "ACTIVATION_KEY"});	
		clearProfessionalState();
	}	
	
	public static void removeAuthenticationKey() {
		// The cache is cleared before the file update and stays cleared even if the update fails.
		authToken = null;
		removePropertyKeys(new String[] { "TOKEN" });		
	}	

	/**
	 * Describe the current licensing mode, e.g. "trial.codemix" or "licensed.codemix".
	 */
	public static String getLicensingMode() {
		try {
			// Checks run in order: coexistence first, then a valid trial, then an invalid license;
			// the rest counts as licensed.
			if (ViperCore.getDefault().isInMyEclipseOrWebclipse()) {
				// The product title is lowercased with spaces removed, so "Some Product" becomes
				// "someproduct".
				String product = PrivavikCoexistenceProduct.getCurrentProduct().getTitle().toLowerCase().replace(" ", "");
				return "coexistence." + product;
			}
			if (ViperCore.getDefault().isTrialLicense() && ViperCore.getDefault().doIsTrialValid())
				return "trial.codemix";
			if (!ViperCore.getDefault().isLicenseValid(false, false))
				return "expired.codemix";
			return "licensed.codemix";
		} catch (Exception e) {
			// Any exception from these checks yields the unknown mode instead of propagating.
			return "unknown.codemix";
		}
	}

	/**
	 * toString gives the display name rather than the constant name.
	 */
	public static enum LicenseType {
		CODEMIX {
			public String toString() {
				return "Code Mix";
			}
		};
	}
	
	/**
	 * toString gives a lowercase token per action instead of the constant name.
	 */
	public static enum ThanksAction {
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
		};
	}
	
	
	/**
	 * Adds numeric codes to StatusInfo: errors are 1 to 5 and warnings start at 100.
	 */
	public static class Status extends StatusInfo {

		/**
		 * Invalid license code entered
		 */
		public static final int ERROR_INVALID= 1;
		
		/**
		 * Failed to decode the license key
		 */
		public static final int ERROR_DECODE_FAIL= 2;
		
		/**
		 * The public license code is expired
		 */
		public static final int ERROR_CODE_EXPIRED = 3;
		
		/**
		 * The actual grace period for the given install is expired
		 */
		public static final int ERROR_GRACEPERIOD_EXPIRED = 4;
		
		/**
		 * An incorrect product code was detected
		 */
		public static final int ERROR_WRONG_PRODUCT = 5;
		
		/**
		 * License code is about to expire
		 */
		public static final int WARNING_CODE_EXPIRING_SOON = 100;
		
		/**
		 * Grace period is about to expire
		 */
		public static final int WARNING_GRACEPERIOD_EXPIRING_SOON = 101;
		
		public Status() { 
			
		}

		public Status(int severity, String message, int code) {
			super(severity, message, code);
		}
		
		public Status(int severity, String message) {
			super(severity, message);
		}
		
		/**
		 * Only invalid or undecodable input counts as a data error; expiry and wrong-product codes
		 * do not.
		 */
		public boolean isDataError() {
			return getCode() == ERROR_INVALID || getCode() == ERROR_DECODE_FAIL;
		}
		
		/**
		 * Get the ME text for a given status code according to Status constants.
		 * If the text cannot be defined (as when there is no message), return null.
		 */
		public static String getMEMessageForCode(int code, int...args) {
			// Codes without a case, such as ERROR_INVALID and ERROR_WRONG_PRODUCT, leave key null
			// and give null.
			String key = null;
			switch (code) {
			case Status.ERROR_CODE_EXPIRED:
				key = "UpdateLicenseWizardPage_error_subscriptionexpired";
				break;
			case Status.ERROR_GRACEPERIOD_EXPIRED:
				key = "UpdateLicenseWizardPage_error_graceperiodexpired";
				break;
			case Status.ERROR_DECODE_FAIL:
				key = "UpdateLicenseWizardPage_error_enteredsubscriptioninvalid";
				break;
			case Status.WARNING_CODE_EXPIRING_SOON:
				key = "UpdateLicenseWizardPage_warning_subscriptionexpiressoon";
				break;
			case Status.WARNING_GRACEPERIOD_EXPIRING_SOON:
				// Requires at least one extra argument: args[0] is the days left, as set by
				// validateSubscriptionKey.
				return LicenseUtil.getActivationDescription(args[0]);
			}
			if (key != null) {
				return ViperCore.getDefault().getResourceString(key);	
			}
			else {
				return null;
			}
		}
	}
	
}
