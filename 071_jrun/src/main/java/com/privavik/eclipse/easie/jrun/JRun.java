/*
 * Adapts the generic server to JRun: it builds the launch manager, reads and checks its
 * preferences, and maps JSP paths to generated Java class names and back. getValidationMessage
 * checks the settings, then writes the derived JDK_HOME and LIBRARY_PATH values into the
 * preference store. The launch argument tables in JRunConstant read those values later. The JSP
 * name mapping is kept in an instance map, so a reverse lookup only finds paths that were
 * converted earlier by this same object.
 */
package com.privavik.eclipse.easie.jrun;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.jrun.preference.JRunPreferences;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Methods for launching JRun.
 */
public abstract class JRun extends EASIEServer {
    /**
     * Prefix of every generated class name; isProducedBy and javaClassnameNameForJspPath both
     * depend on it.
     */
    private static String JSP_PACKAGE_PREFIX = "jrun";

    /**
     * Maps each generated class name to the JSP path it came from; it grows with every forward
     * conversion and is never cleared.
     */
    private HashMap<String, String> javaToJspName = new HashMap<String, String>();

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServer#createAppServerManager()
     */
    protected IAppServerManager createAppServerManager() {
        return new JRunManager(this);
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServer#getServerName()
     */
    public String getServerName() {
        // A null value stays null; otherwise surrounding spaces are stripped.
        String serverName = getServerPreferences().getString(JRunConstant.SERVER_NAME_KEY);
        if (serverName != null)
            serverName = serverName.trim();
        return serverName;
    }

    public String javaClassnameNameForJspPath(String theJspPath) {
        try {
            // Encodes the path in three passes, and the order matters: "/a-b.jsp" becomes
            // "jrun/a-b.jsp", then "jrun/a2db.jsp", then "jrun__a2db2ejsp".
            String fullName = StringUtils.replace(JSP_PACKAGE_PREFIX + theJspPath, "-", "2d");
            fullName = StringUtils.replace(fullName, ".", "2e");
            fullName = StringUtils.replace(fullName, "/", "__");
            // Records the result so jspPathForJavaClassname can recover the path from this class
            // name or any longer name that starts with it.
            javaToJspName.put(fullName, theJspPath);
            return fullName;
        }
        catch (Exception ex) {
            return null;
        }
    }

    public boolean isProducedBy(String theJavaFilename) {
        // Only the leading "jrun" text is checked, so any name that starts with it counts.
        return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
    }

    public String jspPathForJavaClassname(String theJavaClassName) {
        Set<String> keys = javaToJspName.keySet();
        Iterator<String> keyIt = keys.iterator();

        // Matches by prefix, so a nested class name such as key + "$1" still finds its JSP. If
        // several keys match, HashMap order decides which one wins. With no recorded match, the
        // result is null.
        for (String key; keyIt.hasNext();) {
            key = keyIt.next();
            if (theJavaClassName.startsWith(key))
                return javaToJspName.get(key);
        }

        return null;
    }

    public boolean isSupportedModel(int theModel) {
        // True only when neither bit in 0x18 is set, so 0x08 or 0x10 gives false and 0x04 gives
        // true.
        return (theModel & 0x18) == 0;
    }

    public boolean useSuffixOnExplodedDirs() {
        return false;
    }

    public String getExplodedRootContextDirName() {
        return null;
    }

    public URL getImageURL() throws MalformedURLException {
        URL installURL = JRunLauncherPlugin.getInstance().getDescriptor().getInstallURL();
        // The icon path is resolved relative to the plugin's install location.
        URL imageURL = new URL(installURL, "icons/jrun_logo.gif");

        return imageURL;
    }

    protected IServerPreferences createServerPreferences() {
        return new JRunPreferences(this, getLauncherPlugin().getPreferenceStore());
    }

    @Override
    public String getValidationMessage() {
        IPreferenceStore prefs = getServerPreferences();

        // Base-class errors are reported first, and the JRun-specific steps below are skipped.
        String errorKey = super.getValidationMessage();
        if (errorKey != null)
            return errorKey;

        String jdkName = ServerPreferencesUtils.getJDKInstallationName(prefs);
        // JDK_HOME is derived from the chosen JDK, not entered directly, and the tools.jar
        // classpath entry reads it.
        prefs.setValue(JRunConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());

        String jrunHome = prefs.getString(JRunConstant.JRUN_HOME_KEY);
        // An empty, missing or non-directory JRUN_HOME fails, and the returned message is the
        // localized prompt text for that field.
        if ((jrunHome == null) || (jrunHome.length() == 0) || (!new File(jrunHome).isDirectory()))
            return getLauncherPlugin().getResourceString(JRunConstant.JRUN_HOME_PROMPT_KEY);

        // LIBRARY_PATH is only rebuilt after every check passes, so the java.library.path VM
        // argument sees a stale or missing value until validation succeeds.
        buildJavaLibraryPath();
        return null;
    }

    private void buildJavaLibraryPath() {
        IPreferenceStore prefs = getServerPreferences();

        StringBuffer libraryPath = new StringBuffer(128);

        // The whole list is wrapped in one pair of quotes, so paths that contain spaces stay a
        // single argument.
        libraryPath.append('"');
        libraryPath.append(JavaVMUtility.getVMInstallLocation(ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath());
        libraryPath.append(File.separator);
        libraryPath.append("bin");

        /*
         * Append any optional library path entries.
         */
        String optValue = prefs.getString("OPT_LIBRARYPATH1");
        if ((optValue != null) && (optValue.trim().length() > 0)) {
            ParameterizedArgument[] optLibs = { new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true) };
            String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
            for (int i = 0; i < optEntries.length; i++) {
                libraryPath.append(File.pathSeparator);
                // Quotes inside each entry are removed so they do not break the outer pair. For
                // example, JDK C:\jdk plus entry "D:\x" gives "C:\jdk\bin;D:\x" on Windows.
                libraryPath.append(optEntries[i].replaceAll("\"", ""));
            }
        }

        libraryPath.append('"');

        // Stored under the key that STARTUP_VM_ARGS reads for -Djava.library.path=.
        prefs.setValue("LIBRARY_PATH", libraryPath.toString());
    }
}
