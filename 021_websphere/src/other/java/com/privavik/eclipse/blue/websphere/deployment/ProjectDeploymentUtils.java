/*
 * Holds project-level deployment preferences for the server and builds an application.xml wrapper
 * for a single Web or EJB module from a Velocity template. Loading the class first runs a static
 * check of the core plugin's bundle signature; if the check fails, it schedules an error dialog
 * and a JVM exit. The two boolean preferences live in one project-scoped node that stores only
 * values differing from their defaults, so a missing key reads back as the default. Both
 * generateEARWrapper variants share getEARWrapperParams, which rejects unsupported spec versions
 * and project types before the template runs.
 */
package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

import sun.security.rsa.RSAPublicKeyImpl;

public class ProjectDeploymentUtils {

    static {
        // Ends up holding the status of the last plugin checked. The loop breaks at the first
        // failure, so a non-OK value here is that failure.
        Status summaryStatus = null;
        {
            Status myEclipseStatus=null;
            // Only one plugin id is listed, so the loop runs once and summaryStatus is set before
            // it is read below.
            String[] thePluginIdArray = new String[] { 
                "com.privavik.eclipse.core"
            };
            for (int pluginIdNdx=0;pluginIdNdx<thePluginIdArray.length;pluginIdNdx++) {
                String curPluginId =  thePluginIdArray[pluginIdNdx];
                String thePluginId=curPluginId;
                {
                    boolean isSigned=false;
                    boolean isTrusted=false;
                    boolean isOurKey=false;
                    Bundle core = Platform.getBundle(thePluginId);
                    BundleContext bundleContext = null;
                    ServiceReference certRef = null;
                    // Any failure from here on, including a missing bundle or an empty signer
                    // list, lands in the Throwable handler and becomes an ERROR status.
                    try
                    {
                        // The expected signer's RSA public key, built from its hex-encoded bytes.
                        // Each certificate key in the chain is compared against it below.
                        final RSAPublicKeyImpl impl = new RSAPublicKeyImpl(Hex.decodeHex("30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001".toCharArray()));

                        bundleContext = core.getBundleContext();
                        // The signed-content service is looked up through the bundle's own context
                        // and released in the finally block.
                        certRef = bundleContext.getServiceReference(SignedContentFactory.class.getName());

                        final SignedContentFactory certFactory = (SignedContentFactory) bundleContext.getService(certRef);
                        final SignedContent verifier = certFactory.getSignedContent(core);

                        final SignerInfo[] certChains = verifier.getSignerInfos();
                        // Only the first signer is examined. Its certificate chain is what gets
                        // scanned for the expected key.
                        final SignerInfo chain = certChains[0];
                        final Certificate[] certs = chain.getCertificateChain();

                        SignedContent signedContent = verifier;
                        SignedContentEntry[] entries = signedContent.getSignedEntries();
                        // Verifies each signed entry. Content errors and read errors are rethrown
                        // as SecurityException, so the handler keeps their message.
                        for (int i = 0; i < entries.length; i++) {
                            try {
                                entries[i].verify();
                            } catch (InvalidContentException e) {
                                throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
                            } catch (IOException e) {
                                throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
                            }
                        }
                        // checkValidity is called once for each signer, and an exception from it
                        // also ends in the handler.
                        SignerInfo[] infos = signedContent.getSignerInfos();
                            for (int i = 0; i < infos.length; i++)
                                signedContent.checkValidity(infos[i]); 


                        isSigned = verifier.isSigned();
                        isTrusted = chain.isTrusted();
                        int certIndex=0;
                        // Scans the chain until one certificate's public key equals the expected
                        // key; a match anywhere in the chain is enough.
                        while (certIndex < certs.length && !isOurKey) {
                            isOurKey = certs[certIndex].getPublicKey().equals(impl);
                            certIndex++;
                        }
                        // The status is OK only when the content is signed, the first chain's
                        // isTrusted returns true and the expected key was found. Any other
                        // combination gives an ERROR status.
                        myEclipseStatus = 
                            (isSigned && isTrusted && isOurKey) ?
                                    new Status(Status.OK, 
                                        thePluginId,
                                        "Signature chain is valid and from Example Vendor.")
                                        : new Status(Status.ERROR, 
                                            thePluginId, 
                                            "Signature chain is not valid or is not from Example Vendor. MyEclipse features will not start with an unsigned installation.",
                                                new SecurityException("No trusted certificate chain used for signing."));
                    }
                    catch (Throwable e1) {
                        // A SecurityException keeps its own message for the status text. Any other
                        // Throwable is replaced by a generic SecurityException, and its original
                        // cause is not attached.
                        SecurityException securityException = (e1 instanceof SecurityException) ?
                                (SecurityException)e1 :
                                    new SecurityException("No trusted certificate chain used for signing.");
                        myEclipseStatus=new Status(Status.ERROR, thePluginId,
                                "The signature chain used to sign MyEclipse is either not valid or does not belong to Example Vendor. MyEclipse features will not start with an unsigned installation.  Reason: "
                                + securityException.getLocalizedMessage(),
                                securityException);
                    }
                    finally
                    {
                        // Either value may still be null if the failure happened before the
                        // service lookup.
                        if (bundleContext!=null && certRef!=null) {
                            bundleContext.ungetService(certRef);
                        }
                    }

                    if (!myEclipseStatus.isOK()) {
                        summaryStatus=myEclipseStatus;
                        break;
                    }
                    summaryStatus=myEclipseStatus;
                }
            }
        }
        final Status coreSigned = summaryStatus;
        // On failure, work is handed to two daemon timers, so the static initializer itself
        // returns at once.
        if (!coreSigned.isOK()) {
            // Fallback exit after 70 seconds, which still ends the JVM if the 55-second alert has
            // not already done so.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    System.exit(-1);
                }}, 70000);
            // After 55 seconds, shows the failure message, including the status text, and then
            // exits with -1.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    String securityMsg =
                        "SECURITY ALERT:  INTEGRITY CHECK ERROR\n\n" +
                        "This product did not pass the MyEclipse integrity check.  " +
                        "This security check is a prerequisite for launch of MyEclipse.  " +
                        "Please reinstall MyEclipse and try again.\n\n" +
                        "Specific Error: " + coreSigned.getMessage() + "\n\n" +
                        "For additional assistance contact support@vendor.example";
                    UIDelegationUtils.openError(true, "MyEclipse Security Alert", securityMsg);
                    System.exit(-1);
                }}, 55000);

        }
    }

    
    /**
     * The name of the preference node that getPrefs opens in the given project's scope.
     */
    private static final String PROP_EAR_NODE = "com.privavik.eclipse.j2eedt.core";
    private static final String PROP_PROCESS_CONFIG = "j2ee.deployment.ear.process_config";
    private static final String PROP_USE_METADATA_FROM_BIN = "ear.blue.use_metadata_from_bin";
    
    /**
     * These defaults serve both the getters and putBoolean, which uses them to decide whether to
     * store a key or remove it.
     */
    private static final boolean PROP_PROCESS_CONFIG_DEFAULT = true;
    private static final boolean PROP_USE_METADATA_FROM_BIN_DEFAULT = false;
    
    public static final boolean isUseMetadataFromBinary(IProject project) {
        return getPrefs(project).getBoolean(PROP_USE_METADATA_FROM_BIN, PROP_USE_METADATA_FROM_BIN_DEFAULT);
    }

    public static final boolean isProcessEmbeddedConfiguration(IProject project) {
        return getPrefs(project).getBoolean(PROP_PROCESS_CONFIG, PROP_PROCESS_CONFIG_DEFAULT);
    }
    
    /**
     * For example, passing false and true matches both defaults, so both keys are removed and the
     * flushed node holds neither.
     */
    public static final void setDeploymentProperties(IProject project, boolean useMetadataFromBinary, boolean processEmbeddedConfiguration) {
        IEclipsePreferences prefs = getPrefs(project);
        putBoolean(prefs, PROP_USE_METADATA_FROM_BIN, useMetadataFromBinary, PROP_USE_METADATA_FROM_BIN_DEFAULT);
        putBoolean(prefs, PROP_PROCESS_CONFIG, processEmbeddedConfiguration, PROP_PROCESS_CONFIG_DEFAULT);
        try {
            // The flush writes the changes. A BackingStoreException is only logged, so callers get
            // no sign that the write failed.
            prefs.flush();
        } catch (BackingStoreException e) {
            WebSpherePlugin.getDefault().log(e);
        }
    }
    
    private static IEclipsePreferences getPrefs(IProject project) {
        IScopeContext projectScope = new ProjectScope(project.getProject());
        return projectScope.getNode(PROP_EAR_NODE);
    }

    /**
     * Storing only non-default values keeps the node limited to overrides, and the getters'
     * default arguments fill in the rest.
     */
    private static void putBoolean(IEclipsePreferences prefs, String property, boolean value, boolean defaultVal) {
        if (value != defaultVal) {
            prefs.putBoolean(property, value);
        } else {
            prefs.remove(property);
        }
    }
    
    /**
     * Removing the keys is enough, because the getters then fall back to their defaults.
     */
    public static void restoreDefaults(IProject project) {
        IEclipsePreferences prefs = getPrefs(project);
        prefs.remove(PROP_PROCESS_CONFIG);
        prefs.remove(PROP_USE_METADATA_FROM_BIN);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            WebSpherePlugin.getDefault().log(e);
        }
    }
    
    public static void generateEARWrapper(IJEEProject project, File targetFile) throws PrivavikCoreException {
        // Creates the parent folders and deletes any existing target before generating.
        targetFile.getParentFile().mkdirs();
        if (targetFile.exists()) {
            targetFile.delete();
        }
        VelocityEvaluationOperation.generateFile("templates/application.xml.vtl", 
                "com.privavik.eclipse.blue.websphere.core", 
                getEARWrapperParams(project), null, targetFile);
    }
    
    /**
     * Renders the same template and parameters into a stream instead of a file.
     */
    public static ByteArrayInputStream generateEARWrapper(IJEEProject project) throws PrivavikCoreException {
        return VelocityEvaluationOperation.generateToStream("templates/application.xml.vtl", 
                "com.privavik.eclipse.blue.websphere.core", 
                getEARWrapperParams(project), null);
    }
    
    private static Map<String, Object> getEARWrapperParams(IJEEProject project) throws PrivavikCoreException {
        // Rejects any spec for which matches(null, JEE.V_7_0) is false, and puts the spec's string
        // in the message.
        if (!project.getJEESpec().matches(null, JEE.V_7_0)) {
            throw new PrivavikCoreException("Application.xml template does not support version {0}", 
                    WebSpherePlugin.getDefault(), new String[] { project.getJEESpec().toString() });
        }
        // Only Web and EJB modules can be wrapped, and the IWebProject cast below relies on this
        // check.
        if (project.getType() != JEEProjectType.WEB && project.getType() != JEEProjectType.EJB) {
            throw new PrivavikCoreException("Project {0} is neither Web or EJB.", 
                    WebSpherePlugin.getDefault(), new String[] { project.getName() });
        }
        Map<String, Object> params = new HashMap<String, Object>();
        boolean isWeb = project.getType() == JEEProjectType.WEB;
        params.put("web", isWeb);
        // Turns the version string into an integer by multiplying by ten; for example, "7.0" gives
        // 70.
        params.put("version", (int) (10 * Double.parseDouble(project.getJEESpec().getVersion())));
        String name = project.getArchiveName();
        // Strips a four-character .jar or .war suffix, so "shop.war" gives the name "shop". Other
        // names are kept whole, and "archive" always gets the full name.
        if (name.endsWith(".jar") || name.endsWith(".war")) {
            name = name.substring(0, name.length() - 4);
        }
        params.put("name", name);
        params.put("archive", project.getArchiveName());
        // Only Web modules have a context root; EJB modules get null here.
        params.put("context", isWeb ? ((IWebProject) project).getContextRoot() : null);
        return params;
    }
}
