package com.privavik.eclipse.core.gsdc;

import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.activation.ActivationCode;
import com.privavik.eclipse.core.activation.InvalidSystemDataException;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("nls")
/**
 * This class manages the Secure Activation (GSDC) properties, which
 * contain the activation server URL and the activation code.
 * <p>
 * Use the {@link #getInstance()} method to obtain the GSDCController instance,
 * which reads and caches its properties from a configuration file located in
 * the data area of the core plugin.  Two configuration files are used:
 * <ul>
 *   <li>myeclipse.secure.activation - contains signed secure settings
 *   <li>myeclipse.secure.activation.properties - properties file where
 *   the key server results may be stored
 * </ul>
 * <p>
 * Fields from these files are stored as properties and exposed in convenience
 * methods of this class.  Values may change at runtime: after successful
 * activation, the results are cached by the static instance.  The manager
 * updates configuration files and the cached values as necessary.
 * <p>
 * There can only be three valid states:
 * <ul>
 * <li>secure file does not exist = not secure
 * <li>secure file exists but can't be verified = will not activate
 * <li>secure file exists, can be verified and contains data
 * </ul>
 */
public final class GSDCController {

	// the location of shared settings
	private static final String DATA_AREA_ID = "com.privavik.myeclipse"; 
	/**
	 * Signed settings read through SecureActivationReader. Its presence alone decides whether
	 * secure mode is active.
	 */
	private static final String SECURE_CONFIG_FILE_NAME = "myeclipse.secure.activation"; 
	/**
	 * Plain properties file holding the activation key and time, rewritten by
	 * saveActivationResults.
	 */
	private static final String SECURE_PROPERTIES_FILE_NAME = "myeclipse.secure.activation.properties";

	// property names in the files above
	private static final String ACTIVATION_SERVER_PROPERTY = "ACTIVATION_SERVER";
	private static final String MANUAL_ACTIVATION_URL_PROPERTY = "MANUAL_ACTIVATION_URL";
	private static final String ACTIVATION_PUBLIC_KEY_PROPERTY = "ACTIVATION_PUBLIC_KEY";
	private static final String ACTIVATION_TIME_PROPERTY = "ACTIVATION_TIME";
	private static final String EXPIRY_WARN_DAYS_PROPERTY = "EXPIRY_WARN_DAYS";
	
	/**
	 * Never null after getInstance returns, because loadConfiguration always assigns at least an
	 * inactive instance.
	 */
	private static GSDCController instance;

	private File configDir;
	private Properties secureProperties;
	private Properties activationProperties;
	private ActivationCode cachedActivationCode;
	
	/**
	 * Get the GSDCController instance.  The instance is used to store properties
	 * loaded from configuration files in the data area.  The configuration
	 * files determine whether Secure Activation is used.<br>
	 * <br>
	 * The life of the instance is tied to the Eclipse session lifetime.
	 * It's lazy loaded and does a one-time scan of the configuration files,
	 * and remains active for the duration. 
	 * <p>
	 * Changing the configuration files in the data area for an active
	 * GSDCController won't have any effect - it can't jump secure
	 * activation servers or change the public key, for example.  The user
	 * will have to restart Eclipse and the activation dialog to see the
	 * changes.
	 * <p>
	 * Note that no tampering protection is used for the settings file,
	 * but any setting in it that makes the file invalid will cause
	 * activation to not function.
	 * 
	 * @return the singleton instance of GSDCController
	 */
	public static synchronized GSDCController getInstance() {
		// always load, it handles a non-null instance
		loadConfiguration();
		// The configuration is scanned once per session. Later calls reuse the first instance even
		// if the files change.
		return instance;
	}
	
	/**
	 * Determine if the GSDC is active.  In other words, check if Secure
	 * Activation was configured in the singleton instance.
	 * @return true if GSDC configuration was found, otherwise the user should
	 * use the regular MyEclipse product key
	 */
	public boolean isActive() {
		// Non-null only when the secure file was found and read without error. Every getter
		// returns null or a default otherwise.
		return this.secureProperties != null;
	}
	
	/**
	 * Determine if manual activation is active.  In order for it to be
	 * active, we must be in secure mode, and have a portal to go to.
	 * @return true to allow the user to activate manually.
	 */
	public boolean isManualActivationAllowed() {
		return isActive() && getActivationServerManualURL() != null;
	}

	/**
	 * Retrieve the licensee.  This comes from the secure properties
	 * file.
	 * 
	 * @return the name of the licensee, null if unset
	 */
	public String getLicensee() {
        return isActive() ? secureProperties.getProperty( "LICENSEE" ) : null;
	}
	
	/**
	 * Retrieves the license key.  The key comes from one of two locations.
	 * If activation is still needed, then it is read from the
	 * secure properties file.  Otherwise the key in the ActivationCode
	 * itself is returned.
	 * 
	 * @return the licence key, null if unset
	 */
	public synchronized String getLicenseKey() {
		if (!isActive())
			return null;
		// Before activation the key comes from the secure file. After activation it comes from the
		// parsed activation code.
		return needsActivation()
			? secureProperties.getProperty( "LICENSE_KEY" )
			: getActivationCode().getLicenseCode();
	}
	
	/**
	 * Retrieve the activation code.  This is read, and subsequently cached,
	 * the first time this method is called.
	 * 
	 * @return the cached activation code, null if it could not be created
	 */
	private synchronized ActivationCode getActivationCode() {
		try {
			// Filled only once no activation is needed. If parsing fails it stays null and parsing
			// is retried on the next call.
			if (cachedActivationCode == null && !needsActivation())
				cachedActivationCode = ActivationCode.fromCode(getActivationServerResponse());
		} catch (InvalidSystemDataException e) {
			// TODO condition indicates tampered data, ie key server or public key has been erased,
			// need a different strategy
			ViperCore.getDefault().log("GSDC: Unable to create ActivationCode. Cause: ", e);
		}
		return cachedActivationCode;
	}
	
	/**
	 * Retrieve the activation server URL.  This value comes from the static
	 * properties file, and reflects the portal for online activation, without
	 * account-specific context.
	 * 
	 * @return the URL of the activation server root
	 */
	public String getActivationServerURL() {
		return isActive() ? secureProperties.getProperty( ACTIVATION_SERVER_PROPERTY ) : null;
	}
	
	/**
	 * Retrieve the manual key activation page URL.  This value comes from the
	 * static properties file, and reflects the portal for manual activation, without
	 * account-specific context.
	 * 
	 * @return the URL to the manual activation portal
	 */
	public String getActivationServerManualURL() {
		return isActive() ? secureProperties.getProperty( MANUAL_ACTIVATION_URL_PROPERTY ) : null;
	}
	
	/**
	 * Get the ExpiryWarnDays property from config files.  If not specified,
	 * then the default used is 15.
	 * 
	 * @return number of days before expiry to warn
	 */
	public int getExpiryWarnDays() {
		if (this.isActive()) {
			String daysStr = secureProperties.getProperty( EXPIRY_WARN_DAYS_PROPERTY );
			if (!PlatformUtil.isNullOrEmpty( daysStr )) {
				// 15 is also the fallback for a value that is not an integer. The catch block logs
				// 15 because the assignment never happened.
				int days = 15;
				try {
					days = Integer.parseInt( daysStr );
					ViperCore.getDefault().log("GSDC: Number of days warning prior to product expiry was set to " + days + " days.", IStatus.INFO);
				} catch (NumberFormatException e) {
					ViperCore.getDefault().log("GSDC: Expiry warning days in configuration file was not a valid integer number of days. "
										+ "The setting was ignored and the default of " + days + " days will be used. Cause: ", e);
				}
				return days;
			}
		}
		return 15;
	}
	
	/**
	 * Retrieve the activation server public key.  This is provided in the
	 * static properties file.
	 * 
	 * @return the public key as stored in the secure configuration
	 */
	public String getActivationServerPublicKey() {
		return isActive() ? secureProperties.getProperty( ACTIVATION_PUBLIC_KEY_PROPERTY ) : null;
	}

	/**
	 * Retrieve the activation server response.  This is provided in the
	 * dynamic properties file.
	 * 
	 * @return the response from the activation server
	 */
	public String getActivationServerResponse() {
		return isActive() ? activationProperties.getProperty( "ACTIVATION_KEY" ) : null;
	}
	
	/**
	 * Retrieve the activation server response time.  This is provided in the
	 * dynamic properties file.
	 * 
	 * @return the time in millis of the activation server response
	 */
	public long getActivationServerResponseTime() {
		if (isActive()) {
			String timeStr = activationProperties.getProperty( ACTIVATION_TIME_PROPERTY );
			if (!PlatformUtil.isNullOrEmpty( timeStr )) {
				long time = 0;
				try {
					time = Long.parseLong( timeStr );
				} catch (NumberFormatException e) {
					ViperCore.getDefault().log("GSDC: Activation time was not a valid time in millis. Ignored. Cause: ", e);
				}
				// A missing or unparsable time yields 0, which is older than any retry window and
				// so never suppresses reactivation.
				return time;
			}
		}
		return 0;
	}
	
	/**
	 * Determines if the current product key must be activated again to
	 * verify that it has not expired.  There are three conditions that will
	 * trigger this re-activation event:
	 * <ul>
	 * <li>no activation code is present
	 * <li>product key has expired
	 * <li>product key will expire in 30 days
	 * </ul>
	 * <p>
	 * Another condition would be tampering with the public key and key server
	 * in the secure configuration file, however that has the side-effect of
	 * causing activation to not work.
	 * <p>
	 * After obtaining a new activation code, ensure that it contains the
	 * latest expiration date, otherwise the product key will always trigger.
	 * The activation time should have been updated accordingly.
	 * 
	 * @return true if the product key should be validated
	 */
	public synchronized boolean needsActivation() {
		if (!isActive())
			return false;
		// get activation code
		String activationCode = getActivationServerResponse();
		if (activationCode == null)
			// if null code we still need to get the first activation code
			return true;
		try {
			ActivationCode code = ActivationCode.fromCode(activationCode);

			// The 1000l long literal matters here. In int arithmetic 1000*60*60*24*30 =
			// 2,592,000,000 overflows past 2,147,483,647.
			long THIRTY_DAYS = 1000l * 60 * 60 * 24 * 30;
			long THREE_MINUTES = 1000l * 60 * 3;
			long TWELVE_MINUTES = 1000l * 60 * 12;

			long expirationTime = code.getExpirationDate().getTime();
			long currentTime = System.currentTimeMillis();
			long thirtyDaysFromNow = currentTime + THIRTY_DAYS;
			long threeMinutesAgo = currentTime - THREE_MINUTES;
			long twelveMinutesAgo = currentTime - TWELVE_MINUTES;

			long lastActivationTime = this.getActivationServerResponseTime();
			// Reactivate when expired and the last activation is over 3 minutes old, or when
			// expiring within 30 days and the last activation is over 12 minutes old. The windows
			// stop repeated server calls. Example: key expires in 10 days, last activation 5
			// minutes ago gives false; 20 minutes ago gives true.
			return ((currentTime > expirationTime) && lastActivationTime < threeMinutesAgo)
							|| ((thirtyDaysFromNow > expirationTime) && lastActivationTime < twelveMinutesAgo);
		} catch (InvalidSystemDataException e) {
			// TODO condition indicates tampered data, ie key server or public key has been erased,
			// need a different strategy
			// TODO too aggressive to assume we need activation when this fails
			ViperCore.getDefault().log("GSDC: Unable to create ActivationCode. Cause: ", e);
		}
		// A stored code that cannot be parsed is treated as needing activation.
		return true;
	}
	
	/**
	 * Store activation results from the key server.  This stores the activation key,
	 * the activation time, and the key itself.
	 * <p>
	 * Once this has been performed successfully, it will not be performed
	 * again at least until 30 days before the key expires. 
	 * 
	 * @param code represents the activation code
	 */
	public synchronized void saveActivationResults(ActivationCode code) {
		if (isActive()) {
			String activationServerResponse = code.getActivationServerResponse();
			// Memory is updated before the file is written, so the new key and time stay in effect
			// for this session even if writing fails.
			activationProperties.setProperty( "ACTIVATION_KEY", activationServerResponse );
			// Records the local clock time. needsActivation measures its 3- and 12-minute retry
			// windows from this value.
			activationProperties.setProperty( ACTIVATION_TIME_PROPERTY, String.valueOf( System.currentTimeMillis() ) );
			cachedActivationCode = code;
			File activationFile = new File(configDir, SECURE_PROPERTIES_FILE_NAME);
			OutputStream os = null;
			try {
				String applyKeyStr = code.getLicenseCode(); // used in the file comment below
				os = new FileOutputStream(activationFile);
				// Rewrites the whole properties file from memory. The current license code goes
				// into the file's header comment.
				activationProperties.store( os, "Activation results from GSDC. Subscription key in use is: " + applyKeyStr);
				ViperCore.getDefault().log("GSDC: Activation results stored successfully.", IStatus.INFO);
			} catch (Exception e) {
				ViperCore.getDefault().log("GSDC: Unable to store activation results returned from secure server. Reason: ", e);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						ViperCore.getDefault().log("GSDC: Unable to close activation results file. Reason: ", e);
					}
				}
			}
		}
	}

	private static synchronized void loadConfiguration() {
		// Only the first call scans the files. Every later call returns without doing anything.
		if (instance == null) {
			try {
				URL dataAreaURL = Platform.getConfigurationLocation().getDataArea(DATA_AREA_ID);
				// Spaces are encoded first because the URI constructor rejects them, and File
				// needs a URI here.
				URI uri = new URI( PlatformUtil.urlEncodeForSpaces( dataAreaURL.toExternalForm() ) );
				File configDir = new File( uri );
				if (!configDir.exists()) {
					// Falls back to the configuration area under the install location when the
					// configuration data area has no directory.
					URL configURL = Platform.getInstallLocation().getDataArea("configuration/" + DATA_AREA_ID);
					uri = new URI( PlatformUtil.urlEncodeForSpaces( configURL.toExternalForm() ) );
					configDir = new File(uri);
				}
				
				if (configDir.exists()) { 
					ViperCore.getDefault().log("GSDC: Configuration directory exists at " + configDir.getAbsolutePath(), IStatus.INFO);
					File secureConfigFile = new File(configDir, SECURE_CONFIG_FILE_NAME);
					if (secureConfigFile.exists()) {
						ViperCore.getDefault().log("GSDC: Secure configuration file exists at " + secureConfigFile.getAbsolutePath(), IStatus.INFO);
						Properties secureProperties = SecureActivationReader.readSecurely(secureConfigFile);
						File activationFile = new File(configDir, SECURE_PROPERTIES_FILE_NAME);
						Properties activationProperties = new Properties();
						// The activation file is optional. Without it the properties stay empty,
						// so needsActivation returns true until results are saved.
						if (activationFile.exists())
							activationProperties.load( new FileInputStream( activationFile ) );
						instance = new GSDCController(configDir, secureProperties, activationProperties);
						ViperCore.getDefault().log("GSDC: Secure mode is active.", IStatus.INFO);
					}
				}
			} catch (Exception e) {
				// it would be nice to have a failsafe here, but if there are files that exist and have bad data
				// then we should disable secure mode
				ViperCore.getDefault().log("GSDC: Error while attempting to configure Examplesoft secure activation server:\n", e);
			} finally {
				// Any failure, or missing files, leaves an inactive instance, so the regular
				// product key path is used instead of secure mode.
				if (instance == null)
					instance = new GSDCController(null, null, null);
			}
		}
	}

	/**
	 * All arguments are null for the inactive instance. Getters check isActive before touching the
	 * properties.
	 */
	private GSDCController(File configDir, Properties secureProperties, Properties activationProperties) {
		this.configDir = configDir;
		this.secureProperties = secureProperties;
		this.activationProperties = activationProperties;
	}
	
}
