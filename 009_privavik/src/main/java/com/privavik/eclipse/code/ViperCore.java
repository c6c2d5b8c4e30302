/*
 * Runs as the plug-in activator that ties license checking, logging, images, proxy lookup and
 * stored login details to the bundle lifecycle. start() publishes the singleton, opens a proxy
 * service tracker, loads the configuration resource bundle and then runs startup(). startup()
 * records whether the core bundle carries the expected signature, copies an older license file
 * once if none exists, and schedules the phoning-home job. Most license queries delegate to one
 * lazily built ILicenseValidator held in a field, and licenseHasBeenModified() disposes it so the
 * next query builds a fresh one. stop() clears the singleton, closes the tracker and disposes the
 * validator and the listener registry.
 */
package com.privavik.eclipse.code;

import com.privavik.eclipse.code.activation.ActivationCode;
import com.privavik.eclipse.code.activation.InvalidSystemDataException;
import com.privavik.eclipse.code.common.PrivavikCoreException;
import com.privavik.eclipse.code.common.util.PrivavikCoexistenceProduct;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.common.util.StringEncrypter;
import com.privavik.eclipse.code.common.util.Util;
import com.privavik.eclipse.core.TerminateDialog;
import com.privavik.eclipse.code.listener.LicenseListenerRegistry;
import com.privavik.eclipse.code.personal.PhoningHomeJob;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.util.tracker.ServiceTracker;

public class ViperCore extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.code";

    public static final String LICENSE_WIZBAN_IMG = "icons/subscription_wizban.gif";
    public static final String SUBSCRIPTION_WARNING_IMG = "icons/warning_icon.gif";

    public static final String PREF_SPLASH_IMG = "images/preference-page-bkg.png";
    public static final String PREF_DIALOG_IMG = "images/license-bkg.png";
    public static final String PREF_CODEMIX_ICON = "icons/CodeMix-icon-32px.png";
    public static final String PREF_WARNING_ICON = "icons/warning-64.png";
    public static final String PREF_PRO_CODER_BADGE_IMG = "icons/pro-badge.png";

    /**
     * Configuration-scope flag set once migrateLicenseFile has run, so copying an older license
     * file is attempted at most once per configuration.
     */
    public static final String PREF_HAD_LICENSE_CHECK = "had.license.check";
    /**
     * Configuration-scope flag that setLicensedByAnyType turns on the first time a professional
     * license is seen; this class only ever writes it as true.
     */
    public static final String PREF_HAD_LICENSE = "had.license";

    public static final String PREF_LAST_ACTIVATION_CODE = "LAST_ACTIVATION_CODE";

    public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;

    public static final String PREF_USE_CODE_EDITORS = "useCodeEditors";

    /**
     * Singleton published in start() and cleared in stop(); getDefault() returns null outside that
     * window.
     */
    private static ViperCore defaultPlugin;

    /**
     * Filled lazily by getLicenseValidator(). licenseHasBeenModified() disposes and clears it,
     * while shutdown() disposes it but leaves the reference set.
     */
    private ILicenseValidator cachedLicenseValidator;  

    /**
     * Null until startup() computes it once; isInMyEclipseOrWebclipse() unboxes it, so that method
     * needs startup() to have run first.
     */
    private Boolean coreBundleSigned;

    private ResourceBundle resourceBundle;

    /**
     * Tracks the OSGi IProxyService; opened in start(), closed in stop(), and queried on each
     * getProxyData() call, so a service registered later is still found.
     */
    ServiceTracker proxyServiceTracker;

    /**
     * The constructor.
     */
    public ViperCore() {
        super();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set before the resource bundle is loaded because the catch block below reaches this
        // instance through getDefault().
        defaultPlugin = this;

        proxyServiceTracker = new ServiceTracker(getBundle().getBundleContext(), IProxyService.class.getName(), null);
        proxyServiceTracker.open();

        try {
            // If the bundle is missing, resourceBundle stays null and getResourceString() returns
            // the key itself, so the message built in the catch block still has text.
            this.setResourceBundle(PropertyResourceBundle
                    .getBundle("com.privavik.eclipse.code.configuration")); //$NON-NLS-1$
        }

        catch (java.util.MissingResourceException e) {
            log("Can not find resource bundle 'com.privavik.eclipse.code.configuration"
                    + ViperCore.getDefault().getResourceString("ViperCore_error_exception_message") + e); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Runs after the tracker and resource bundle are ready; a CoreException from it propagates
        // out of start().
        startup();
    }

    public void log(String msg) {
        log(msg, IStatus.ERROR);
    }

    public void logInfo(String msg) {
        log(msg, IStatus.INFO);
    }

    public void logwarn(String msg) {
        log(msg, IStatus.WARNING);
    }

    /**
     * Formats with MessageFormat placeholders: log("Cannot open {0}", "a.txt") logs "Cannot open
     * a.txt" at ERROR. A call with one string argument resolves to log(String) instead, so no
     * formatting happens there.
     */
    public void log(String format, String... params) {
        log(MessageFormat.format(format, (Object[]) params), null, IStatus.ERROR);
    }

    public void log(String msg, int severity) {
        log(msg, null, severity);
    }

    public void log(Throwable e) {
        // A PrivavikCoreException logs itself. Any other throwable is logged with its message,
        // which appears as "<null>" if absent.
        if (e instanceof PrivavikCoreException) {
            ((PrivavikCoreException)e).log();
        } else {
            log(e.getMessage(), e);
        }
    }

    public void log(String msg, Throwable e) {
        log(msg, e, IStatus.ERROR);
    }


    /**
     * Same formatting as the varargs overload above, but also attaches the throwable to the
     * status.
     */
    public void log(String format, Throwable e, String...params) {
        log(MessageFormat.format(format, (Object[])params), e, IStatus.ERROR);
    }

    public void log(String msg, Throwable e, int severity) {
        // Severities outside 0..8 fall back to ERROR, so a caller passing -1 or 16 still produces
        // a valid status.
        if (severity < 0 || severity > 8) {
            severity = IStatus.ERROR;
        }
        // Every status is attributed to this bundle's symbolic name with code 0, and a null
        // message becomes the literal text "<null>".
        getLog()
        .log(
                new Status(severity, getBundle().getSymbolicName(), 0,
                        msg != null ? msg : "<null>", e));
    }

    public void log(IStatus status) {
        getLog().log(status);
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * Returns the key itself when no bundle was loaded or the key is absent, so a missing
     * "X_title" yields "X_title" rather than an exception.
     */
    public String getResourceString(String name) {
        try {
            return getResourceBundle() != null ? getResourceBundle().getString(
                    name) : name;
        } catch (MissingResourceException e) {
            return name;
        }
    }

    /**
     * Keys are lowercased to match registerImages(), which stores each entry under its lowercased
     * path, so a path constant finds its image whatever its case.
     */
    public Image getImage(String key) {
        return getImageRegistry().get(key.toLowerCase());
    }

    public ImageDescriptor getImageDescriptor(String name) {
        return getImageRegistry().getDescriptor(name.toLowerCase());
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The singleton is cleared first, so code reached during the rest of shutdown sees
        // getDefault() as null.
        defaultPlugin = null;
        if (proxyServiceTracker != null) {
            proxyServiceTracker.close();
        }
        // Disposes the cached validator before the listener registry is torn down and before the
        // superclass stops.
        shutdown();
        LicenseListenerRegistry.getDefault().dispose();
        super.stop(context);
    }

    public void startup() throws CoreException {
        // The signature check runs only once per instance, even if startup() is called again.
        if (coreBundleSigned == null) {
            coreBundleSigned = isCoreBundleSigned();
        }

        // Migration runs before the license query so that a freshly copied license file can count
        // as a professional license.
        migrateLicenseFile();
        // Without a professional license the job runs; with one it runs only when an
        // authentication key is present, and the license is also recorded through
        // PREF_HAD_LICENSE.
        boolean phoneHome = true;
        if (LicenseUtil.hasProfessionalLicense()) {
            setLicensedByAnyType();
            phoneHome = LicenseUtil.hasAuthenticationKey();
        }
        // Setting the system property skip.startup.phoning.home.job to true suppresses the job
        // entirely.
        if (phoneHome && !Boolean.getBoolean("skip.startup.phoning.home.job")) {
            // The delay is read in seconds and defaults to 30 when the property is absent or not
            // an integer; -Dstartup.phoning.home.delay=5 schedules the job after 5000 ms.
            Integer delay = Integer.getInteger("startup.phoning.home.delay");
            if (delay == null) {
                delay = 30;
            }
            PhoningHomeJob.getDefault().schedule(TimeUnit.SECONDS.toMillis(delay));
        }
    }

    @Override
    public void saveDialogSettings() {
        super.saveDialogSettings();
    }

    private void migrateLicenseFile() {
        IEclipsePreferences prefs = ConfigurationScope.INSTANCE
                .getNode(ViperCore.PLUGIN_ID);
        boolean checked = prefs
                .getBoolean(ViperCore.PREF_HAD_LICENSE_CHECK, false);
        if (!checked) {
            try {
                // The flag is written and flushed before the copy is attempted, so a skipped or
                // failed copy is not retried on later starts; a flush failure is only logged.
                prefs.putBoolean(PREF_HAD_LICENSE_CHECK, true);
                prefs.flush();
            } catch (BackingStoreException e) {
                log(e);
            }
            // Copies only when no license file exists yet at the destination and the property
            // skip.compatible.license.copy is not true.
            if (!LicenseUtil.getCodeMixPropFile().exists()
                    && !Boolean.getBoolean("skip.compatible.license.copy")) { // no
                // License.
                // So
                // Copy
                File licPropFile = LicenseUtil.getWebclipsePropFile();
                // Falls back to the second source file when the first is null or not on disk.
                if (licPropFile == null || !licPropFile.exists()) {
                    licPropFile = LicenseUtil.getMyEclipsePropFile();
                }
                // The source is copied only if it passes isLicenseFileValid; otherwise nothing is
                // written.
                if (isLicenseFileValid(licPropFile))
                    copyFileContents(licPropFile.getAbsolutePath(),
                            LicenseUtil.getCodeMixPropFile().getAbsolutePath());
            }
        }
    }

    /**
     * Returns true only when the file exists and its properties are non-empty. LICENSE_KEY,
     * LICENSEE and ACTIVATION_KEY must all be non-blank, and the activation code must parse and
     * not be expired. Finally, a validator built from the trimmed values must accept the license
     * without showing a dialog.
     */
    private boolean isLicenseFileValid(File licPropFile) {
        if (licPropFile == null || !licPropFile.exists())
            return false;
        Properties props = LicenseUtil.getPropertiesFromFile(licPropFile);
        if (props == null || props.isEmpty()) {
            return false;
        }

        String key = props.getProperty("LICENSE_KEY",
                "");
        if (PlatformUtil.isNullOrEmpty(key))
            return false;

        String licensee = props.getProperty("LICENSEE", "");
        if (PlatformUtil.isNullOrEmpty(licensee))
            return false;

        String ack = props.getProperty("ACTIVATION_KEY", "");
        if (PlatformUtil.isNullOrEmpty(ack))
            return false;

        // if we are here license lines have been found.
        // So Check for validity , check for exists and for expired
        ActivationCode activation = null;
        try {
            // A parse failure is swallowed and leaves activation null, which the next check turns
            // into false.
            activation = ActivationCode.fromCode(ack.trim());
        } catch (InvalidSystemDataException e) {
        }
        if (activation == null)
            return false;
        if (activation.isExpired())
            return false;

        CodeMixLicenseValidator validator = new CodeMixLicenseValidator(licensee.trim(), key.trim(), activation);
        // Passing false keeps the check silent, so no dialog appears during migration.
        boolean valid = validator.isValid(false);
        return valid;
    }

    /**
     * Builds the validator on first use and reuses it until licenseHasBeenModified() clears the
     * cache; every license query in this class goes through here.
     */
    public ILicenseValidator getLicenseValidator() {
        ILicenseValidator retVal = cachedLicenseValidator;
        if (retVal == null) {
            retVal = LicenseUtil.getLicenseValidator();
            cachedLicenseValidator = retVal;
        }
        return retVal;
    }

	public String getLicenseDescription() {
		return getLicenseValidator().getLicenseDescription();
	}
	
	public String[] getRichLicenseDescription() {
		return getLicenseValidator().getRichLicenseDescription(true);
	}

    /**
     * Runs the license check with a dialog allowed and discards the boolean result.
     */
    public void updateProjectPaths() {
        checkLicenseValidity(true);
    }

    private boolean checkLicenseValidity(boolean showDialog) {
        return getLicenseValidator().isValid(showDialog);
    }

    private boolean verifyLicenseChecked(boolean showDialog, boolean showAuthErrors) {
        return getLicenseValidator().isValid(showDialog, showAuthErrors);
    }

    /**
     * These package-private entry points each forward through a private helper to the cached
     * validator with the same flags.
     */
    boolean verifyLicense(boolean showDialog) {
        return checkLicenseValidity(showDialog);
    }

    public boolean isLicenseValid(boolean showDialog, boolean showAuthErrors) {
        return verifyLicenseChecked(showDialog, showAuthErrors);
    }

    boolean isTrialLicense() {
        return this.isLicenseTrial2();
    }

    boolean hasExpiredLicense() {
        return isLicenseExpired2();
    }

    boolean hasExpiredLicenseQuiet(boolean quiet) {
        return isLicenseExpiredQuiet(quiet);
    }

    private boolean isLicenseTrial2() {
        return getLicenseValidator().isLicenseTrial();
    }

    private boolean isLicenseExpired2() {
        return getLicenseValidator().isLicenseExpired();
    }

    private boolean isLicenseExpiredQuiet(boolean quiet) {
        return getLicenseValidator().isLicenseExpired(quiet);
    }

    public boolean doIsTrialValid() {
        return getLicenseValidator().doIsTrialValid();
    }

    public IStatus getLicenseStatus() {
        return getLicenseValidator().getLicenseStatus(false);
    }

    /**
     * Call after the stored license changes: disposes the current validator and clears the cache
     * so the next getLicenseValidator() call builds a new one.
     */
    public void licenseHasBeenModified() {
        if (cachedLicenseValidator != null) {
            cachedLicenseValidator.dispose();
        }
        cachedLicenseValidator = null;
    }

    public static ViperCore getDefault() {
        return defaultPlugin;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        super.initializeImageRegistry(registry);

        // Each path is both the file location inside the bundle and, lowercased, the registry key.
        registerImages(registry, PREF_SPLASH_IMG, LICENSE_WIZBAN_IMG,
                SUBSCRIPTION_WARNING_IMG, PREF_DIALOG_IMG, PREF_CODEMIX_ICON,
                PREF_WARNING_ICON, PREF_PRO_CODER_BADGE_IMG);
    }

    protected void registerImages(ImageRegistry registry, String... files) {
        for (String file : files) {
            registry.put(file.toLowerCase(), PlatformUIUtil.createImageDescriptor(
                    getBundle(), new Path(file)));
        }
    }

    /**
     * Disposes the validator but keeps the reference; only licenseHasBeenModified() clears it.
     */
    public void shutdown() throws CoreException {
        if (cachedLicenseValidator != null)
            cachedLicenseValidator.dispose();
    }

    /**
     * Passes false to the validator; the date feeds getExpirationDateToDisplay() and
     * expiringSoon().
     */
    public Date getExpirationDate() {
        return getLicenseValidator().getLicenseExpirationDate(false);
    }

    public String getExpirationDateToDisplay() {
        return dateToDisplay(getExpirationDate());
    }

    /**
     * Produces the full month name, an unpadded day and a four-digit year, using a new formatter
     * on each call.
     */
    public String dateToDisplay(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy");
        return format.format(date);
    }

    public void showExpiredDialog(boolean now) {
        getLicenseValidator().showExpiredDialog(now);
    }

    public void shutdownProductIfNeeded(boolean now, Shell shell, String desc) {
        // The product is shut down only when the license check, run with no dialog and no
        // authentication errors, reports the license invalid.
        boolean shutdown = !isLicenseValid(false, false);
        if (!shutdown) {
            return;
        }
        shutdownProduct(now, shell, desc);
    }

    /**
     * With now true a TerminateDialog is opened; otherwise the workbench is closed with no dialog.
     * In both cases the work is handed to PlatformUIUtil.postOnDisplayQueue rather than run on the
     * calling thread.
     */
    public void shutdownProduct(boolean now, Shell shell, String desc) {
        Runnable runnable = null;
        final TerminateDialog dialog = now ? new TerminateDialog(shell, desc,
                null, 4, null) : null;

        if (dialog != null) {
            runnable = new Runnable() {
                public void run() {
                    dialog.open();
                }
            };
        } else {
            runnable = new Runnable() {
                public void run() {
                    PlatformUIUtil.closeWorkbench();
                }
            };
        }
        PlatformUIUtil.postOnDisplayQueue(runnable);
    }

    /**
     * Returns true only when the core bundle exists, has major version 15 or higher, is signed and
     * passes checkContent. Its first signer must also be trusted and have a certificate chain
     * containing the public key built from the embedded hex string. Any exception along the way
     * yields false.
     */
    private boolean isCoreBundleSigned() {
        String hex = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001";

        Bundle coreBundle = Platform.getBundle("com.privavik.eclipse.core");
        if (coreBundle == null) {
            return false;
        }
        Version version = coreBundle.getVersion();
        if (version == null || version.getMajor() < 15) {
            return false;
        }

        BundleContext bundleContext = null;
        ServiceReference<SignedContentFactory> signedContentRef = null;
        try {
            bundleContext = coreBundle.getBundleContext();
            // The service reference is released in finally whenever one was obtained, including on
            // the early returns.
            signedContentRef = bundleContext.getServiceReference(SignedContentFactory.class);
            SignedContentFactory signedContentFactory = (SignedContentFactory) bundleContext.getService(signedContentRef);
            SignedContent signedContent = signedContentFactory.getSignedContent(coreBundle);
            if (!signedContent.isSigned()) {
                return false;
            }
            try {
                // checkContent reports certificate expiry or not-yet-valid as a
                // CertificateException, handled here; a bad entry surfaces as a SecurityException,
                // which the outer catch turns into false.
                checkContent(signedContent);
            } catch (CertificateException e) {
                return false;
            }
            SignerInfo[] signerInfos = signedContent.getSignerInfos();
            // Only the first signer is examined; an empty array throws here and ends in the outer
            // catch as false.
            SignerInfo signerInfo = signerInfos[0];
            if (signerInfo.isTrusted()) {
                final KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA");
                // The hex string is decoded to bytes and parsed as an X.509-encoded RSA public
                // key.
                final PublicKey rsaPublicKey =  rsaKeyFactory.generatePublic(new X509EncodedKeySpec(Hex.decodeHex(hex.toCharArray())));
                boolean found = false;
                Certificate[] certificateChain = signerInfo.getCertificateChain();
                // The loop stops at the first certificate whose public key equals the expected
                // key.
                for (int i = 0; i < certificateChain.length && !found; i++) {
                    Certificate certificate = certificateChain[i];
                    found = certificate.getPublicKey().equals(rsaPublicKey);
                }
                return found;
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (bundleContext != null && signedContentRef != null) {
                bundleContext.ungetService(signedContentRef);
            }
        }
        return false;
    }

    /**
     * Verifies each signed entry, rethrowing InvalidContentException or IOException as an
     * unchecked SecurityException with the original as cause. It then checks each signer's
     * certificate dates, which throws the declared expired or not-yet-valid exceptions.
     */
    public void checkContent(SignedContent content) throws CertificateExpiredException, CertificateNotYetValidException {
        // just make sure the content matches
        SignedContentEntry[] entries = content.getSignedEntries();
        for (int i = 0; i < entries.length; i++) {
            try {
                entries[i].verify();
            } catch (InvalidContentException e) {
                SecurityException se = new SecurityException(e.getMessage());
                se.initCause(e);
                throw se;
            } catch (IOException e) {
                SecurityException se = new SecurityException(e.getMessage());
                se.initCause(e);
                throw se;
            }
        }
        SignerInfo[] signers = content.getSignerInfos();
        for (int i = 0; i < signers.length; i++) {
            content.checkValidity(signers[i]);
        }
    }

    public boolean isInMyEclipseOrWebclipse() {
        // True only when the core bundle signature check passed and the current coexistence
        // product delegates licensing.
        if (coreBundleSigned) {
			if (PrivavikCoexistenceProduct.getCurrentProduct().isDelegateLicensing()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
    }

    public void copyFileContents(String inputFile, String outputFile) {
        // Copies character by character through a reader and writer using the default charset, and
        // try-with-resources closes both. The destination is created or truncated when the writer
        // opens, and an IOException is logged, not thrown.
        try (FileReader inputStream = new FileReader(inputFile);
                FileWriter outputStream = new FileWriter(outputFile);) {

            int c;
            while ((c = inputStream.read()) != -1) {
                outputStream.write(c);
            }
        } catch (IOException e) {
            log("Unable to Copy file contents :" + e);
        }
    }

    /**
     * Returns null when the proxy service is absent or proxies are disabled. Otherwise it tries
     * HTTPS, then HTTP, then SOCKS, taking the first entry that exists and has a port other than
     * -1. An HTTPS entry with port -1 and an HTTP entry on 8080 therefore return the HTTP data.
     */
    public IProxyData getProxyData() {
        IProxyService proxyService = (IProxyService) proxyServiceTracker.getService();
        if (proxyService == null) {
            return null;
        }

        if (!proxyService.isProxiesEnabled()) {
            return null;
        }
        IProxyData data = proxyService.getProxyData(IProxyData.HTTPS_PROXY_TYPE);
        if (data == null || data.getPort() == -1) {
            data = proxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);
            if (data == null || data.getPort() == -1) {
                data = proxyService.getProxyData(IProxyData.SOCKS_PROXY_TYPE);
                if (data == null || data.getPort() == -1) {
                    return null;
                }
            }
        }
        return data;
    }

    public HttpURLConnection createURLConnection(URL url, IProxyData proxyData) throws IOException {
        HttpURLConnection conn;
        // A null proxyData opens a direct connection and leaves the system properties untouched.
        if (proxyData == null) {
            conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        } else {
            // Only the SOCKS type selects a SOCKS proxy; every other type, HTTPS included, is
            // treated as an HTTP proxy.
            Proxy proxy = new Proxy((proxyData.getType().equalsIgnoreCase(IProxyData.SOCKS_PROXY_TYPE) ? Proxy.Type.SOCKS
                    : Proxy.Type.HTTP), new InetSocketAddress(proxyData.getHost(), proxyData.getPort()));
            conn = (HttpURLConnection) url.openConnection(proxy);
            // For SOCKS this also sets the JVM-wide socksProxyHost and socksProxyPort properties,
            // and for HTTP it removes them. The call therefore changes proxy settings seen by
            // other code in the same JVM.
            if (proxy != null && proxy.type() == Proxy.Type.SOCKS) {
                Properties properties = System.getProperties();
                properties.setProperty("socksProxyHost", ((InetSocketAddress) proxy.address()).getHostName());
                int port = ((InetSocketAddress) proxy.address()).getPort();
                if (port != -1) {
                    properties.setProperty("socksProxyPort", String.valueOf(port));
                }
            } else {
                System.getProperties().remove("socksProxyHost");
                System.getProperties().remove("socksProxyPort");
            }
        }
        return conn;
    }

    public void openInformation(String title, String message) {
        // Uses the active shell as parent; the dialog is modal and returns once closed.
        MessageDialog.openInformation(PlatformUIUtil.getActiveShell(), title,
                message);
    }

    public void openError(String title, String message) {
        MessageDialog.openError(PlatformUIUtil.getActiveShell(), title, message);
    }

    public Date getActivationGraceStart() {
        return getLicenseValidator().getActivationGraceStart();
    }

    public Date getFirstUsage() {
        return getLicenseValidator().getFirstUsage();
    }
    
    public boolean isLoggedIn(){
        return getLicenseValidator().isLoggedIn();
    }
    /**
     * Returns true only when the validator reports a past license and the system property
     * codemix.assume.unlicensed is not true; setting that property forces false.
     */
    public boolean hasBeenLicensedByAnyType() {
		if (getLicenseValidator().hasBeenLicensedByAnyType()) {
			if (!Boolean.getBoolean("codemix.assume.unlicensed")) {
				return true;
			}
		};
		return false;
	}

	/**
	 * Writes PREF_HAD_LICENSE only on the first change to true, so repeated calls cause no extra
	 * flushes; a flush failure is logged and the in-memory value stays set.
	 */
	public void setLicensedByAnyType() {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE
				.getNode(ViperCore.PLUGIN_ID);
		if (prefs != null) {
			boolean hadLicense = prefs.getBoolean(
					ViperCore.PREF_HAD_LICENSE, false);
			if (!hadLicense) {
				prefs.putBoolean(ViperCore.PREF_HAD_LICENSE, true);
				try {
					prefs.flush();
				} catch (BackingStoreException e) {
					log(e);
				}
			}
		}
	}

    
    /**
     * These queries forward straight to the cached validator, so their answers come from whatever
     * instance getLicenseValidator() currently holds.
     */
    public boolean isEvalAlreadyUsed() {
        return getLicenseValidator().isEvalAlreadyUsed();
    }
    
    public boolean isTooManySystems() {
        return getLicenseValidator().isTooManySystems();
    }
    
    public boolean isNotActiveAccount() {
        return getLicenseValidator().isNotActiveAccount();
    }
    
    public int getDaysRemaining() {
        return getLicenseValidator().getDaysRemaining();
    }
    
    /**
     * Whole days from d1 to d2, truncated toward zero: 36 hours ahead gives 1, and 36 hours behind
     * gives -1.
     */
    public long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
    
    public boolean expiringSoon(Date expirationDate){
        // Counts days from now, so a date already past gives a negative count and also reports
        // true. A date 7 days 23 hours ahead truncates to 7 and is expiring soon, while 8 days
        // ahead is not.
        long dif = getDifferenceDays(new Date(), expirationDate);
        if (dif <= 7) {
            return true;
        }
        return false;
    }
    
    public boolean expiringSoon(){
        return expiringSoon(getExpirationDate());
    }
    
    public boolean needsActivationOfKey(){
        return getLicenseValidator().needsActivationOfKey();
    }
    
    public ILicenseValidator.LICENSE_STATE getLicenseState() {
        return getLicenseValidator().getLicenseState();
    }
    
    public String getCurrentUserName() {
        return getLicenseValidator().getCurrentUserName();
    }
    
    public void signout() {
        getLicenseValidator().signout();
    }
    
    public boolean hasPersonalLicense() {
        return getLicenseValidator().hasPersonalLicense();
    }
    
    /**
     * Does nothing if either argument is null or no dialog settings exist. A non-empty password is
     * passed through Util.encrypt before storage, and an empty one is stored as is. If encryption
     * fails, the error is logged and the password entry keeps its old value, but the username is
     * still updated and saved.
     */
    public void saveLoginCredentials(final String userId, final String password) {
        if (userId == null || password == null) 
            return;
        try {
            IDialogSettings section = getDialogSettings();
            if (section == null)
                return;
            section.put("username", userId);
            try {
                String pwd = password;
                if (!pwd.isEmpty())
                    pwd = Util.encrypt(pwd);
                section.put("password", pwd);
            } catch (StringEncrypter.EncryptionException e) {
                log(e);
            }
            // Persists immediately; any other failure in this block is logged rather than thrown.
            saveDialogSettings();
        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Remove saved login credentials from plugin dialog settings file
     */
    public void removeLoginCredentials() {
        try {
            IDialogSettings section = getDialogSettings();
            if (section == null)
                return;
            // Both entries are overwritten with empty strings rather than removed, so the keys
            // remain in the settings file.
            section.put("username", "");
            String newPwd = "";
            section.put("password", newPwd);
            saveDialogSettings();
        } catch (Exception e) {
            log(e);
        }
    }

}
