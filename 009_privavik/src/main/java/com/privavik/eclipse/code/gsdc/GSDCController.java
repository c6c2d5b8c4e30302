package com.privavik.eclipse.code.gsdc;

import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.activation.ActivationCode;
import com.privavik.eclipse.code.activation.InvalidSystemDataException;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.gsdc.SecureActivationReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Singleton that provides access to GSDC secure activation server
 * data-points. The secure data is only used after being loaded from a
 * verified source.
 */
public final class GSDCController {

    /** the config area id this controller looks for */
    private static final String CONFIG_AREA_ID = "com.privavik.myeclipse";

    /** the name of secure activation file expected in the data area */
    private static final String SECURE_ACTIVATION_FILE = "myeclipse.secure.activation";

    /** the name of our activation results file (local) */
    private static final String SECURE_ACTIVATION_PROPERTIES_FILE = "myeclipse.secure.activation.properties";

    /** property key for the activation server's URL path */
    private static final String ACTIVATION_SERVER_KEY = "ACTIVATION_SERVER";

    /** property key for the manual activation server's URL path */
    private static final String MANUAL_ACTIVATION_URL_KEY = "MANUAL_ACTIVATION_URL";

    /** property key for the activation server's public key text blob */
    private static final String ACTIVATION_PUBLIC_KEY_KEY = "ACTIVATION_PUBLIC_KEY";

    /** property key for the timestamp of the last activation attempt in millis */
    private static final String ACTIVATION_TIME_KEY = "ACTIVATION_TIME";

    /** property key for the number of days to warn before expiration */
    private static final String EXPIRY_WARN_DAYS_KEY = "EXPIRY_WARN_DAYS";

    /**
     * Never null once initialize() has run. An inactive instance holds a null directory and null
     * properties, and every getter checks isActive first.
     */
    private static GSDCController instance;

    private File configDir;
    private Properties secureProperties;
    private Properties activationProperties;
    private ActivationCode activationCode;

    /** thread-safe singleton construction */
    public static synchronized GSDCController getInstance() {
        // This method and initialize both lock on the class, so only one thread builds the
        // instance.
        initialize();
        return instance;
    }

    /**
     * Determines whether or not secure activation mode is active, i.e. whether
     * secure activation data was loaded.
     * 
     * @return true if secure activation is active; false otherwise
     */
    public boolean isActive() {
        // When this is true, activationProperties is also non-null, because initialize only builds
        // an active instance with both.
        return (secureProperties != null);
    }

    /**
     * Determines whether or not manual activation is allowed. Manual activation
     * is only permitted if secure activation is active and a manual activation
     * URL has been set in the secure data.
     * 
     * @return true if manual activation is allowed; false otherwise
     */
    public boolean isManualActivationAllowed() {
        return (isActive() && getActivationServerManualURL() != null);
    }

    /**
     * Get the licensee name.
     */
    public String getLicensee() {
        String licensee = null;
        if (isActive()) {
            licensee = secureProperties.getProperty("LICENSEE");
        }
        return licensee;
    }

    /**
     * Get the license key for the active user.
     * 
     * @return the license key; null if not applicable
     */
    public synchronized String getLicenseKey() {
        String licenseKey = null;
        if (isActive()) {
            // Until activation succeeds, the key comes from the secure file. After that it comes
            // from the parsed server response.
            if (needsActivation()) {
                licenseKey = secureProperties.getProperty("LICENSE_KEY");
            } else {
                licenseKey = getActivationCode().getLicenseCode();
            }
        }

        return licenseKey;
    }

    /** cache and return the activation code */
    private synchronized ActivationCode getActivationCode() {
        try {
            // Filled only while the stored response is current. A parse failure is logged and
            // leaves null, so the next call tries again.
            if (activationCode == null && !needsActivation()) {
                activationCode = ActivationCode.fromCode(getActivationServerResponse());
            }
        } catch (InvalidSystemDataException e) {
            ViperCore.getDefault().log("GSDC: Unable to create ActivationCode. Cause: ", e);
        }
        return activationCode;
    }

    /**
     * Get the activation server URL.
     * 
     * @return the activation server URL; null if not applicable
     */
    public String getActivationServerURL() {
        String activationURL = null;
        if (isActive()) {
            activationURL = secureProperties.getProperty(ACTIVATION_SERVER_KEY);
        }
        return activationURL;
    }

    /**
     * Get the manual activation server URL.
     * 
     * @return the manual activation server URL; null if not applicable
     */
    public String getActivationServerManualURL() {
        String manualActivationURL = null;
        if (isActive()) {
            manualActivationURL = secureProperties.getProperty(MANUAL_ACTIVATION_URL_KEY);
        }
        return manualActivationURL;
    }

    /** default number of days in which to warn before expiry is 15 */
    private static final int DEFAULT_DAYS_BEFORE_WARN = 15;

    /**
     * Get the number of days warning before product expiry.
     */
    public int getExpiryWarnDays() {
        if (isActive()) {
            String daysStr = secureProperties.getProperty(EXPIRY_WARN_DAYS_KEY);

            // A missing or empty setting returns the default of 15. A non-integer value is logged
            // and also yields 15. Zero or negative values are accepted as given.
            if (!PlatformUtil.isNullOrEmpty(daysStr)) {
                int days = DEFAULT_DAYS_BEFORE_WARN;
                try {
                    days = Integer.parseInt(daysStr);
                    ViperCore.getDefault().log(
                            "GSDC: Number of days warning prior to product expiry was set to " + days + " days.",
                            IStatus.INFO);

                } catch (NumberFormatException e) {
                    ViperCore.getDefault().log(
                            "GSDC: Expiry warning days in configuration file was not a valid integer number of days. "
                                    + "The setting was ignored and the default of 30"
                                    + " days will be used. Cause: ",
                            e);

                }
                return days;
            }
        }
        return DEFAULT_DAYS_BEFORE_WARN;
    }

    /**
     * Get the activation server public key.
     * 
     * @return the activation server public key; null if not applicable
     */
    public String getActivationServerPublicKey() {
        String activationKey = null;
        if (isActive()) {
            activationKey = secureProperties.getProperty(ACTIVATION_PUBLIC_KEY_KEY);
        }
        return activationKey;
    }

    /**
     * Return the raw activation server response data.
     * 
     * @return our activation server response data; null if not applicable
     */
    public String getActivationServerResponse() {
        String response = null;
        if (isActive()) {
            response = activationProperties.getProperty("ACTIVATION_KEY");
        }
        return response;
    }

    /**
     * Return the timestamp of when the last activation results were saved.
     * 
     * @return the timestamp of the server response; 0 if not applicable
     */
    public long getActivationServerResponseTime() {
        if (isActive()) {
            String activationTime = activationProperties.getProperty(ACTIVATION_TIME_KEY);

            // An unparsable time yields 0, which is older than any recheck threshold, so
            // needsActivation then asks for a recheck of an expired or expiring key.
            if (!PlatformUtil.isNullOrEmpty(activationTime)) {
                long time = 0;
                try {
                    time = Long.parseLong(activationTime);

                } catch (NumberFormatException e) {
                    ViperCore.getDefault().log(
                            "GSDC: Activation time was not a valid time in millis. Ignored. Cause: ", e);

                }
                return time;
            }
        }
        return 0;
    }

    /**
     * Determines whether or not activation is required. This will be true if
     * secure activation is active and we have no usable server response, or
     * the key is expired or about to expire and the last check is too old.
     * 
     * @return true if activation is still required; false otherwise
     */
    public synchronized boolean needsActivation() {
        if (!isActive()) {
            return false;
        }

        // do we have a server response? if not, we have no choice
        String activationKey = getActivationServerResponse();
        if (activationKey == null) {
            return true;
        }

        try {
            // parse what we do have
            ActivationCode subKey = ActivationCode.fromCode(activationKey);

            // we look for: (1) the key is expired; or (2) the key expires in
            // next 30 days
            long now = System.currentTimeMillis();
            // Example: a key expiring in 10 days whose last save was 5 minutes ago gives false,
            // and the same key saved 15 minutes ago gives true. An expired key is rechecked once
            // its last save is over 3 minutes old. A key expiring more than 30 days out never
            // needs activation.
            long soon = now + TimeUnit.DAYS.toMillis(30);
            long twelveMinutesAgo = now - TimeUnit.MINUTES.toMillis(12);
            long threeMinutesAgo = now - TimeUnit.MINUTES.toMillis(3);
            long keyExpires = subKey.getExpirationDate().getTime();

            // (1) expired key: recheck if the last check is older than 3 minutes
            // (2) key expiring soon: recheck if the last check is older than
            // 12 minutes
            long lastCheckTime = getActivationServerResponseTime();
            return ((now > keyExpires && lastCheckTime < threeMinutesAgo)
                    || (soon > keyExpires && lastCheckTime < twelveMinutesAgo));

        } catch (InvalidSystemDataException e) {
            ViperCore.getDefault().log("GSDC: Unable to create ActivationCode. Cause: ", e);
        }

        // An unparsable stored response counts as needing activation, just like having no response
        // at all.
        return true;
    }

    /**
     * Save the results of an activation server communication.
     * 
     * @param activationCode
     *            the activation code built from the activation server response
     */
    public synchronized void saveActivationResults(ActivationCode activationCode) {
        if (isActive()) {
            String activationKey = activationCode.getActivationServerResponse();
            // Memory is updated before the file write, so this session uses the new code even if
            // saving fails. A write failure is only logged.
            activationProperties.setProperty("ACTIVATION_KEY", activationKey);
            activationProperties.setProperty(ACTIVATION_TIME_KEY, String.valueOf(System.currentTimeMillis()));

            this.activationCode = activationCode;

            File activFile = new File(configDir, SECURE_ACTIVATION_PROPERTIES_FILE);
            OutputStream os = null;
            try {
                String subscriptionKey = activationCode.getLicenseCode();

                // Overwrites the whole results file each time.
                os = new FileOutputStream(activFile);
                activationProperties.store(os,
                        "Activation results from GSDC. Subscription key in use is: " + subscriptionKey);

                ViperCore.getDefault().log(
                        "GSDC: Activation results stored successfully.",
                        IStatus.INFO);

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

    /** thread-safe method for initializing the controller singleton */
    private synchronized static void initialize() {
        if (instance == null) {
            try {
                // locate the configuration data area
                URL dataURL = Platform.getConfigurationLocation().getDataArea(CONFIG_AREA_ID);
                // new URI throws URISyntaxException on a raw space, which a local path in URL form
                // can contain.
                URI dataURI = new URI(PlatformUtil.urlEncodeForSpaces(dataURL.toExternalForm()));
                File configFolder = new File(dataURI);

                // if the data area does not exist, fall back to the
                // installation folder
                if (!configFolder.exists()) {
                    dataURL = Platform.getInstallLocation().getDataArea("configuration/" + CONFIG_AREA_ID);
                    dataURI = new URI(PlatformUtil.urlEncodeForSpaces(dataURL.toExternalForm()));
                    configFolder = new File(dataURI);
                }

                // Setting the system property skip.secure.license.activation to true keeps the
                // controller inactive even when the secure file exists.
                boolean bootFile = Boolean.getBoolean("skip.secure.license.activation");
                if (configFolder.exists() && !bootFile) {
                    ViperCore.getDefault().log(
                            "GSDC: Configuration directory exists at " + configFolder.getAbsolutePath(), IStatus.INFO);
                    File secureFile = new File(configFolder, SECURE_ACTIVATION_FILE);

                    if (secureFile.exists()) {
                        ViperCore.getDefault().log(
                                "GSDC: Secure configuration file exists at " + secureFile.getAbsolutePath(),
                                IStatus.INFO);

                        // read the secure activation data and cache
                        Properties secureProperties = SecureActivationReader.readSecurely(secureFile);

                        // load our activation code if we have one
                        File genutecFile = new File(configFolder, SECURE_ACTIVATION_PROPERTIES_FILE);
                        Properties activationProperties = new Properties();
                        // With no results file yet the properties are empty, so needsActivation
                        // reports true.
                        if (genutecFile.exists()) {
                            activationProperties.load(new FileInputStream(genutecFile));
                        }

                        instance = new GSDCController(configFolder, secureProperties, activationProperties);
                        ViperCore.getDefault().log("GSDC: Secure mode is active.", IStatus.INFO);
                    }
                }
            } catch (Exception e) {
                ViperCore.getDefault().log("GSDC: Error while attempting to configure Examplesoft secure activation server:\n", e);

            } finally {
                // Any failure, including a missing folder or file, ends here with an inactive
                // instance, so getInstance never returns null.
                if (instance == null) {
                    // OK - nothing to do, we're just not active
                    instance = new GSDCController(null, null, null);
                }
            }
        }
    }

    private GSDCController(File configDir, Properties secureProperties, Properties activationProperties) {
        this.configDir = configDir;
        this.secureProperties = secureProperties;
        this.activationProperties = activationProperties;
    }

}
