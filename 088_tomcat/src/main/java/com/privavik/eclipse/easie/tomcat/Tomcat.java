/*
 * Describes a Tomcat server to the launcher framework. It checks the configured home, base and
 * temp directories, then derives launch values that TomcatConstant's argument arrays read back
 * from the preference store. The key order matters: JDK_HOME, ENDORSED_DIRS and LIBRARY_PATH are
 * written only by a successful validateTomcat, so they are current only after getValidationMessage
 * passes. It also maps JSP paths to generated class names, and the reverse lookup only knows names
 * produced earlier by the same instance.
 */
package com.privavik.eclipse.easie.tomcat;

import org.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.EASIEServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.tomcat.preference.TomcatPreferences;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jface.preference.IPreferenceStore;

public abstract class Tomcat extends EASIEServer {
    /**
     * Package under which generated JSP classes are named; both the forward mapping and
     * isProducedBy depend on it.
     */
    private static String JSP_PACKAGE_PREFIX = "org.apache.jsp";
    /**
     * Reverse index from generated class name to JSP path, filled only by
     * javaClassnameNameForJspPath and never pruned; if two paths yield the same class name, the
     * later one wins.
     */
    private HashMap<String, String> javaToJspName = new HashMap<String, String>();

    protected IAppServerManager createAppServerManager() {
        return new TomcatManager(this);
    }

    public String getBaseDeploymentLocation() {
        return Util.flipPathSeparatorsForward(getServerPreferences().getString(TomcatConstant.TOMCAT_BASE_KEY));
    }

    public String javaClassnameNameForJspPath(String theJspPath) {
        String jasperName = JSP_PACKAGE_PREFIX + "." + JspUtil.makeJavaPackage(theJspPath);
        javaToJspName.put(jasperName,theJspPath);
        
        return jasperName;
    }

    /**
     * A plain prefix test, so any name starting with org.apache.jsp counts, whether or not it was
     * ever registered in javaToJspName.
     */
    public boolean isProducedBy(String theJavaFilename) {
        return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
    }

    public String jspPathForJavaClassname(String theJavaClassName) { 
    	// When no forward mapping was recorded, the input class name itself is returned rather
    	// than null.
    	String jspFromClassName = javaToJspName.get( theJavaClassName );
    	String jspfName = theJavaClassName;
    	return ( jspFromClassName != null ) ? jspFromClassName : jspfName; 
    }

    public String getRelativePackagedDeploymentLocation() {
        return "webapps";
    }

    public boolean isSupportedModel(int theModel) {
        // True only when none of bits 2, 4, 8 and 16 is set: 0 or 1 gives true, while 6 gives
        // false because it sets bits 2 and 4.
        if (((theModel & 4) | (theModel & 2) | (theModel & 8) | (theModel & 0x10)) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getValidationMessage() {
        // Tomcat's own checks run first and their message wins; the inherited validation is
        // reached only when all three directories are valid.
        String errorKey = validateTomcat();
        if (errorKey != null) {
            return errorKey;
        } else {
            return super.getValidationMessage();
        }
    }

    /**
     * Returns the prompt for the first path that is empty or not a directory, checked in the order
     * home, base, temp, or null when all pass.
     */
    protected String validateTomcat() {
        IPreferenceStore prefs = getServerPreferences();
        String tomcatHome = prefs.getString(TomcatConstant.TOMCAT_HOME_KEY);
        String tomcatBase = prefs.getString(TomcatConstant.TOMCAT_BASE_KEY);
        String tomcatTemp = prefs.getString(TomcatConstant.TOMCAT_TEMP_KEY);
        String jdkName = ServerPreferencesUtils.getJDKInstallationName(prefs);
        PrivavikPlugin plugin = getLauncherPlugin();
        if (tomcatHome == null || tomcatHome.length() == 0 || !new File(tomcatHome).isDirectory()) {
            return plugin.getResourceString(TomcatConstant.TOMCAT_HOME_PROMPT_KEY);
        }
        if (tomcatBase == null || tomcatBase.length() == 0 || !new File(tomcatBase).isDirectory()) {
            return plugin.getResourceString(TomcatConstant.TOMCAT_BASE_PROMPT_KEY);
        }
        if (tomcatTemp == null || tomcatTemp.length() == 0 || !new File(tomcatTemp).isDirectory()) {
            return plugin.getResourceString(TomcatConstant.TOMCAT_TEMP_PROMPT_KEY);
        }

        // Reached only after all three checks pass, so the derived keys are never written for an
        // invalid layout.
        prefs.setValue(TomcatConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());
        buildEndorsedDirs();
        buildJavaLibraryPath();
        return null;
    }

    /**
     * Stores one double-quoted value under LIBRARY_PATH for the java.library.path VM argument;
     * e.g. JDK /opt/jdk and home /srv/tc on a Unix-like system give "/opt/jdk/bin:/srv/tc/bin".
     */
    protected void buildJavaLibraryPath() {
        IPreferenceStore prefs = getServerPreferences();
        StringBuffer libraryPath = new StringBuffer(128);
        libraryPath.append('"');
        libraryPath.append(JavaVMUtility.getVMInstallLocation(ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath());
        libraryPath.append(File.separator);
        libraryPath.append("bin"); //$NON-NLS-1$
        libraryPath.append(File.pathSeparator);
        libraryPath.append(prefs.getString(TomcatConstant.TOMCAT_HOME_KEY));
        libraryPath.append(File.separator);
        libraryPath.append("bin"); //$NON-NLS-1$
        String optValue = prefs.getString("OPT_LIBRARYPATH1");
        if (optValue != null && optValue.trim().length() > 0) {
            ParameterizedArgument[] optLibs = new ParameterizedArgument[] { new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true) };
            String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
            for (int i = 0; i < optEntries.length; i++) {
                libraryPath.append(File.pathSeparator);
                // Quotes are stripped from each optional entry so that the whole value stays
                // inside the single outer pair.
                libraryPath.append(optEntries[i].replaceAll("\"", ""));
            }
        }
        libraryPath.append('"');
        /* set value back into preferences */
        prefs.setValue("LIBRARY_PATH", libraryPath.toString());
    }

    /**
     * Stores the quoted home plus /common/endorsed under ENDORSED_DIRS for the java.endorsed.dirs
     * VM argument; the forward slash is used on every platform.
     */
    protected void buildEndorsedDirs() {
        IPreferenceStore prefs = getServerPreferences();
        String rootDir = prefs.getString(TomcatConstant.TOMCAT_HOME_KEY);
        StringBuffer endorsedPath = new StringBuffer(256);
        endorsedPath.append('"');
        endorsedPath.append(rootDir);
        endorsedPath.append("/common/endorsed"); //$NON-NLS-1$
        endorsedPath.append('"');
        prefs.setValue(TomcatConstant.ENDORSED_DIRS_KEY, endorsedPath.toString());
    }

    public boolean useSuffixOnExplodedDirs() {
        return false;
    }

    public String getExplodedRootContextDirName() {
        return "ROOT";
    }

    public URL getImageURL() throws MalformedURLException {
        URL installURL = TomcatLauncherPlugin.getInstance().getDescriptor().getInstallURL();
        URL imageURL = new URL(installURL, "icons/tomcat_logo.gif");
        return imageURL;
    }

    protected IServerPreferences createServerPreferences() {
        return new TomcatPreferences(this, getLauncherPlugin().getPreferenceStore());
    }

    public boolean isValidVM(IVMInstall vmInstall) {
        // These three ids get the inherited VM check; any other id accepts a VM whose install
        // location exists.
        if ("myeclipseTomcatServer".equals(getId()) ||
                "myeclipseTomcatServer7".equals(getId()) ||
                "tomcatServer".equals(getId())) {
            return super.isValidVM(vmInstall);
        }
        File rootDirectory = vmInstall.getInstallLocation();
        return rootDirectory.exists();
    }
}
