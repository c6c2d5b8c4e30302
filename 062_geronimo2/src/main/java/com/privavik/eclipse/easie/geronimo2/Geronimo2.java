/*
 * Plugs a Geronimo 2 server into the EASIE framework as a lazily created singleton that registers
 * itself with EASIECore on first access. It turns JSP paths into Java class names under
 * org.apache.jsp and keeps each pair, so jspPathForJavaClassname can map a class back to its JSP.
 * getValidationMessage first checks the configured install directory and the base checks. It then
 * writes derived launch preferences: the JDK home, a quoted native library path, endorsed dirs,
 * the java agent and ext dirs. JDK_HOME is written first because buildEndorsedDirs and
 * buildExtDirs read it back from the store.
 */
package com.privavik.eclipse.easie.geronimo2;

import org.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.EASIEServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.geronimo2.preference.Geronimo2Preferences;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Geronimo 2 server
 */
public class Geronimo2 extends EASIEServer {
    /**
     * Read once at class load; the two resource-string constants below are looked up through this
     * instance.
     */
    private static Geronimo2LauncherPlugin plugin = Geronimo2LauncherPlugin.getInstance();
    /** The package prefix for Jasper-generated Java source. */
    private static String JSP_PACKAGE_PREFIX = "org.apache.jsp";

    /** The server's instance ID */
    private static String DEFAULT_INST_ID = plugin.getResourceString("Geronimo2_server_instanceid");
    /** The server's instance name shown to the user */
    private static String DEFAULT_INST_NAME = plugin.getResourceString("Geronimo2_server_instancename");

    /**
     * Set only by getDefault.
     */
    private static Geronimo2 defaultInstance;
    
    /** Map of java class names to their JSP source paths (relative to the application web root.) */
    private HashMap<String, String> javaToJspName = new HashMap<String, String>();

    /**
     * Creates and registers the instance on the first call only; later calls return the same
     * object without registering again.
     */
    public static Geronimo2 getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new Geronimo2();
            EASIECore.getDefault().registerServer(defaultInstance);
        }
        return defaultInstance;
    }
    
    protected IAppServerManager createAppServerManager() {
        return new Geronimo2Manager(this);
    }

    public String getId() {
        return DEFAULT_INST_ID;
    }

    public String getName() {
        return DEFAULT_INST_NAME;
    }

    public PrivavikPlugin getLauncherPlugin() {
        return Geronimo2LauncherPlugin.getInstance();
    }
    
    public String javaClassnameNameForJspPath(String theJspPath) {
        String jasperName = new StringBuilder(JSP_PACKAGE_PREFIX).append(".").append(JspUtil.makeJavaPackage(theJspPath)).toString();
        // The map only grows and lives in this instance, so a reverse lookup succeeds only for
        // names produced here earlier.
        javaToJspName.put(jasperName, theJspPath); //store relationship for a subsequent
                                                   //reverse lookup
        
        return jasperName;
    }

    /**
     * A plain prefix test: any name beginning with org.apache.jsp counts, even one never passed
     * through javaClassnameNameForJspPath.
     */
    public boolean isProducedBy(String theJavaFilename) {
        return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
    }

    public String jspPathForJavaClassname(String theJavaClassName) {
        String jspFromClassName = javaToJspName.get(theJavaClassName);
        String jspfName = theJavaClassName;
        // An unknown class name comes back unchanged as the JSP path.
        return jspFromClassName != null ? jspFromClassName : jspfName;
    }

    public String getRelativePackagedDeploymentLocation() {
        return Geronimo2Constant.DEPLOY_DIR_NAME;
    }

    public boolean isSupportedModel(int theModel) {
        // 0x18 masks the values 8 and 16, so a model with either bit set is rejected: 0x08 or 0x1C
        // give false, 0x04 gives true.
        if ((theModel & 0x18) != 0)
            return false;
        
        return true;
    }

    
    public boolean useSuffixOnExplodedDirs() {
        return true;
    }

	public String getExplodedRootContextDirName() {
		return "root";
	}	

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.geronimo2.preferencepage";
	}
	
	/**
	 * The icon is resolved relative to the plugin's install URL, so it follows wherever the plugin
	 * is installed.
	 */
	public URL getImageURL() throws MalformedURLException {
		URL installURL = Geronimo2LauncherPlugin.getInstance().getDescriptor().getInstallURL();
		return new URL(installURL, "icons/geronimo_logo.gif");

	}	    
	
	protected IServerPreferences createServerPreferences() {
	    return new Geronimo2Preferences(this, Geronimo2LauncherPlugin.getInstance().getPreferenceStore());
	}	
	


	/**
	 * Returns null when the settings are usable, otherwise a message for the user; on success it
	 * also rewrites several launch preferences as a side effect.
	 */
	public String getValidationMessage() {
	    IPreferenceStore prefs = getServerPreferences();
	    String geronimoHome = prefs.getString(Geronimo2Constant.GERONIMO_HOME_KEY);
	    String jdkName = ServerPreferencesUtils.getJDKInstallationName(prefs);

		// A missing, empty or non-directory home stops validation here, before the base checks and
		// before any preference is written.
		if (geronimoHome == null || geronimoHome.length() == 0 || !new File(geronimoHome).isDirectory()) {
		    return plugin.getResourceString(Geronimo2Constant.GERMONIMO_HOME_PROMPT_KEY);
		}
		
		String errorKey = super.getValidationMessage();
		if (errorKey != null) {
		    return errorKey;
		}
		
		// The JDK location is resolved only after the base checks pass, and must be stored before
		// the two build methods below read JDK_HOME_KEY.
		prefs.setValue(Geronimo2Constant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());
		

		buildJavaLibraryPath();
		buildEndorsedDirs();
		buildExtDirs();

		return null;
	}

	/**
	 * Builds one double-quoted value: the JDK bin directory, then any optional entries joined with
	 * the platform path separator; it is stored under LIBRARY_PATH, which STARTUP_VM_ARGS turns
	 * into -Djava.library.path=.
	 */
	private void buildJavaLibraryPath() {
		IPreferenceStore prefs = getServerPreferences();
		StringBuffer libraryPath = new StringBuffer(128);
		libraryPath.append('"');
		//append the jdk's 'bin' directory, for native library resolution
		File binDir = JavaVMUtility.getVMInstallLocation(ServerPreferencesUtils.getJDKInstallationName(prefs));
		libraryPath.append(binDir.getAbsolutePath()).append(File.separator).append("bin");
		
		String optValue = prefs.getString("OPT_LIBRARYPATH1");
		// A blank optional setting adds nothing, leaving just the bin directory inside the quotes.
		if (optValue != null && optValue.trim().length() > 0) {
			ParameterizedArgument [] optLibs = new ParameterizedArgument[] {
					new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true),
			};
			String [] optEntries = ParameterizedArgument.convertToStringArray(optLibs, prefs);
			for (int i = 0; i < optEntries.length; i++) {
				// Quotes inside each entry are stripped so the surrounding pair stays the only
				// quotes; on Unix, JDK /opt/jdk plus entry /usr/lib gives "/opt/jdk/bin:/usr/lib".
				libraryPath.append(File.pathSeparator).append(optEntries[i].replaceAll("\"", ""));
			}
		}
		libraryPath.append('"');
		prefs.setValue("LIBRARY_PATH", libraryPath.toString());
	}
	    
	/**
	 * On Linux, JDK /opt/jdk and home /g give "/opt/jdk/jre/lib/endorsed:/g/lib/endorsed"; on Mac
	 * the JDK part drops /jre.
	 */
	protected void buildEndorsedDirs() {
		IPreferenceStore prefs = getServerPreferences();
		String jdkDir = prefs.getString(Geronimo2Constant.JDK_HOME_KEY);
		String rootDir = prefs.getString(Geronimo2Constant.GERONIMO_HOME_KEY);
		StringBuffer endorsedPath = new StringBuffer(256);
		endorsedPath.append('"');
		endorsedPath.append(jdkDir);
		endorsedPath.append(PlatformUtil.isMacPlatform() ? "/lib/endorsed" : "/jre/lib/endorsed");
		endorsedPath.append(File.pathSeparator);		
		endorsedPath.append(rootDir);	
		endorsedPath.append("/lib/endorsed");
		endorsedPath.append('"');
		prefs.setValue(Geronimo2Constant.ENDORSED_DIRS_KEY, endorsedPath.toString());
		// The agent value is the unquoted path of bin/jpa.jar under the install root.
		prefs.setValue(Geronimo2Constant.JAVA_AGENT_KEY, rootDir.concat("/bin/jpa.jar"));
	}
	
	/**
	 * Same shape as buildEndorsedDirs but with lib/ext: JDK /opt/jdk and home /g on Linux give
	 * "/opt/jdk/jre/lib/ext:/g/lib/ext".
	 */
	private void buildExtDirs() {
		IPreferenceStore prefs = getServerPreferences();		
		String jdkDir = prefs.getString(Geronimo2Constant.JDK_HOME_KEY);
		String installDir = prefs.getString(Geronimo2Constant.GERONIMO_HOME_KEY);
		StringBuffer extPath = new StringBuffer(256);
		extPath.append('"');
		extPath.append(jdkDir);
		extPath.append(PlatformUtil.isMacPlatform() ? "/lib/ext" : "/jre/lib/ext");
		extPath.append(File.pathSeparator);
		extPath.append(installDir);		
		extPath.append("/lib/ext");
		extPath.append('"');
		prefs.setValue(Geronimo2Constant.EXT_DIRS_KEY, extPath.toString());
	}	    

}
