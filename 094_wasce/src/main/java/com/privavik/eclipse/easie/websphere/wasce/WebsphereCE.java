/*
 * Describes one application server to the EASIE core. A lazily created singleton, registered with
 * EASIECore, supplies identity strings, deployment flags, a WebsphereManager for launching and
 * WebsphereCEPreferences for settings. getValidationMessage checks the install home and then
 * writes derived preferences (JDK_HOME, LIBRARY_PATH, ENDORSED_DIRS, EXT_DIRS and the java agent
 * path), several of which the launch tables in WebsphereConstant name. The HTTP port is read from
 * a properties file under the install home, with 8080 as the fallback, and feeds both the admin
 * console URL and resource URLs. JSP support keeps a per-instance map from generated class names
 * back to JSP paths.
 */
package com.privavik.eclipse.easie.websphere.wasce;

import org.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.ast.deploy.core.ServerUtil;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.EASIEServer;
import com.privavik.eclipse.easie.core.IAdminConsoleServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.IDebugServer;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.websphere.wasce.preference.WebsphereCEPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;

public class WebsphereCE extends EASIEServer implements IDebugServer, IAdminConsoleServer {

	private static String JSP_PACKAGE_PREFIX = "org.apache.jsp";

	/**
	 * This static initializer calls WebsphereLauncherPlugin.getInstance(), so the plugin must be
	 * constructed before this class is first loaded. Otherwise getInstance returns null and class
	 * initialization fails.
	 */
	private static String DEFAULT_INST_ID = WebsphereLauncherPlugin.getInstance().getResourceString("WebsphereCE_server_instanceid");

	private static String DEFAULT_INST_NAME = WebsphereLauncherPlugin.getInstance().getResourceString("WebsphereCE_server_instancename");

	private static WebsphereCE defaultInstance;

	/**
	 * Filled by javaClassnameNameForJspPath and read by jspPathForJavaClassname. Entries are never
	 * removed, and mapping the same class name again keeps only the latest JSP path.
	 */
	private HashMap<String, String> javaToJspName = new HashMap<String, String>();

	/**
	 * Not synchronized. The first call creates the instance and registers it with EASIECore, and
	 * every later call returns that same object without registering again.
	 */
	public static WebsphereCE getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new WebsphereCE();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	protected IAppServerManager createAppServerManager() {
		return new WebsphereManager(this);
	}

	public boolean shouldStopForDeployment() {
		return false;
	}

	public boolean isLooseConfigDeploymentModel() {
		return false;
	}

	public String getId() {
		return DEFAULT_INST_ID;
	}

	public String getName() {
		return DEFAULT_INST_NAME;
	}

	public PrivavikPlugin getLauncherPlugin() {
		return WebsphereLauncherPlugin.getInstance();
	}

    /**
     * Prefixes the Jasper-mangled package name with org.apache.jsp and records the reverse
     * mapping, so jspPathForJavaClassname can turn the generated name back into the JSP path.
     */
    public String javaClassnameNameForJspPath(String theJspPath) {
        String jasperName = JSP_PACKAGE_PREFIX + "." + JspUtil.makeJavaPackage(theJspPath);
        javaToJspName.put(jasperName, theJspPath);
        return jasperName;
    }

	public boolean isProducedBy(String theJavaFilename) {
		return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
	}

	/**
	 * Returns the recorded JSP path, or the class name unchanged when this instance never produced
	 * it through javaClassnameNameForJspPath.
	 */
	public String jspPathForJavaClassname(String theJavaClassName) {
		String jspFromClassName = javaToJspName.get(theJavaClassName);
		String jspfName = theJavaClassName;
		return (jspFromClassName != null) ? jspFromClassName : jspfName;
	}

	public String getRelativePackagedDeploymentLocation() {
		return WebsphereConstant.DEPLOY_DIR_NAME;
	}

	/**
	 * Accepts a model only when neither bit of the mask 0x18 is set. For example, 0x01 and 0x04
	 * pass, while 0x08, 0x10 and 0x1F fail.
	 */
	public boolean isSupportedModel(int theModel) {
		if ((theModel & 0x18) == 0) {
			return true;
		}
		return false;
	}
	
	public boolean useSuffixOnExplodedDirs() {
		return true;
	}
	
	public boolean isExplodedDefaultDeploymentMode() {
		return true;
	}
	
	public String getExplodedRootContextDirName() {
		return "root"; //$NON-NLS-1$
	}

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.wasce.preferencepage";
	}
	
	public String getAdminConsoleURL() {
		return "http://localhost:" + getPortNumber() + "/console";
	}
	
	public URL getImageURL() throws MalformedURLException {
		URL installURL = WebsphereLauncherPlugin.getInstance().getDescriptor().getInstallURL();
		URL imageURL = new URL(installURL, "icons/websphere_logo.gif");
		return imageURL;
	}

	protected IServerPreferences createServerPreferences() {
		return new WebsphereCEPreferences(this, getLauncherPlugin().getPreferenceStore());
	}

	public String getValidationMessage() {
		IPreferenceStore prefs = getServerPreferences();
		String wasceHome = prefs.getString(WebsphereConstant.WASCE_HOME_KEY);
		String jdkName = ServerPreferencesUtils.getJDKInstallationName(prefs);
		
		// The home must be non-empty and an existing directory. Otherwise the prompt resource
		// string is returned and no derived preference is written.
		if (wasceHome == null || wasceHome.length() == 0 || !new File(wasceHome).isDirectory()) {
			return getLauncherPlugin().getResourceString(WebsphereConstant.WEBSPHERE_HOME_PROMPT_KEY);
		}
		
		// The base class checks run only after the home passes. Any message they return stops
		// validation before the derived values are written.
		String errorKey = super.getValidationMessage();
		if (errorKey != null)
			return errorKey;
		
		// establish JDK_HOME
		prefs.setValue(WebsphereConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());
		
		// LIBRARY_PATH
		buildJavaLibraryPath();
		
		// establish ENDORSED_DIRS
		buildEndorsedDirs();
		
		// EXT_DIRS
		buildExtDirs();

		// build java agent string
		buildJavaAgent();

		// Reaching this point means every derived preference was written. JDK_HOME is set first
		// because buildEndorsedDirs and buildExtDirs read it back from the store.
		return null;
	}

    /**
     * Builds one quoted path: the JDK bin directory followed by each optional entry. Quotes are
     * stripped from the entries so the outer pair is the only one. With a JDK at /opt/jdk, one
     * optional entry lib1 and a colon path separator, the result is "/opt/jdk/bin:lib1" including
     * the quotes.
     */
    private void buildJavaLibraryPath() {
		IPreferenceStore prefs = getServerPreferences();
		
        StringBuffer libraryPath= new StringBuffer(128);
        libraryPath.append('"');
        libraryPath.append(JavaVMUtility.getVMInstallLocation(ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath());
        libraryPath.append(File.separator);
        libraryPath.append("bin"); //$NON-NLS-1$
   
        String optValue = prefs.getString("OPT_LIBRARYPATH1");
        // A blank or whitespace-only option skips conversion, leaving only the JDK bin directory.
        if (optValue != null && optValue.trim().length() > 0) {
	        ParameterizedArgument optLibs[] = { new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true) };
	        String optEntries[] = ParameterizedArgument.convertToStringArray(optLibs, prefs); 
	        for (int i=0;i<optEntries.length;i++) {
	        	libraryPath.append(File.pathSeparator);
	        	libraryPath.append(optEntries[i].replaceAll("\"", ""));
	        }
        }
        
        libraryPath.append('"');
        prefs.setValue("LIBRARY_PATH", libraryPath.toString());
    }
        
	/**
	 * Joins the JDK_HOME and WASCE_HOME values with forward-slash suffixes. For example, /opt/jdk
	 * and /srv/app give "/opt/jdk/jre/lib/endorsed:/srv/app/lib/endorsed".
	 */
	private void buildEndorsedDirs() {
		IPreferenceStore prefs = getServerPreferences();
		String jdkDir = prefs.getString(WebsphereConstant.JDK_HOME_KEY);
		String rootDir = prefs.getString(WebsphereConstant.WASCE_HOME_KEY);

		StringBuffer endorsedPath = new StringBuffer(256);
		endorsedPath.append('"');
		endorsedPath.append(jdkDir);
		endorsedPath.append("/jre/lib/endorsed");
		endorsedPath.append(File.pathSeparator);
		endorsedPath.append(rootDir);
		endorsedPath.append("/lib/endorsed");
		endorsedPath.append('"');
		
		prefs.setValue(WebsphereConstant.ENDORSED_DIRS_KEY, endorsedPath.toString());
	}

	/**
	 * Same shape as buildEndorsedDirs, but with lib/ext suffixes, stored under EXT_DIRS_KEY.
	 */
	private void buildExtDirs() {
		IPreferenceStore prefs = getServerPreferences();
		String jdkDir = prefs.getString(WebsphereConstant.JDK_HOME_KEY);
		String installDir = prefs.getString(WebsphereConstant.WASCE_HOME_KEY);

		StringBuffer extPath = new StringBuffer(256);
		extPath.append('"');
		extPath.append(jdkDir);
		extPath.append("/jre/lib/ext");
		extPath.append(File.pathSeparator);
		extPath.append(installDir);
		extPath.append("/lib/ext");
		extPath.append('"');
		
		prefs.setValue(WebsphereConstant.EXT_DIRS_KEY, extPath.toString());
	}

	/**
	 * Stores the quoted path of bin/jpa.jar under the install home. STARTUP_VM_ARGS pairs this key
	 * with -javaagent:.
	 */
	protected void buildJavaAgent() {
		IPreferenceStore prefs = getServerPreferences();
		String installDir = prefs.getString(WebsphereConstant.WASCE_HOME_KEY);

		StringBuffer extPath = new StringBuffer(256);
		extPath.append('"');
		extPath.append(installDir);
		extPath.append("/bin/jpa.jar");
		extPath.append('"');
		
		prefs.setValue(WebsphereConstant.JAVA_AGENT_KEY, extPath.toString());
	}
		
	public String getURL(IResource resource) {
		return ServerUtil.getURL(resource, this, getPortNumber());
	}
	
	/**
	 * When the file is absent or empty, 8080 is returned without logging. A missing HTTPPort key
	 * makes parseInt(null) throw NumberFormatException, which is logged and falls through to 8080,
	 * as does a non-numeric value.
	 */
	protected int getPortNumber() {
		int port = 8080;
		
		Properties properties = getProperties();
		if(properties != null && ! properties.isEmpty()) {
			try {
				String value = properties.getProperty("HTTPPort");
				return Integer.parseInt(value);
			} catch (NumberFormatException ne) {
				WebsphereLauncherPlugin.getDefault().log("Exception while getting HTTP port number from config file", ne);
			}
		}
		
		return port;
	}
	
	/**
	 * Rereads the file on every call, without caching. Returns null when the home is unset, the
	 * file is absent or loading throws IOException.
	 */
	protected Properties getProperties() {
		File file = getConfigFile();
		if(file != null && file.exists()) {
			try {
				Properties properties = new Properties();
				FileInputStream fileInputStream = new FileInputStream(file);
				properties.load(fileInputStream);
				fileInputStream.close();
				return properties;
			} catch (IOException e) {
				WebsphereLauncherPlugin.getDefault().log(e);
				return null;
			}
		}
		return null;
	}
		
	/**
	 * Returns null for an unset or empty home. Otherwise it returns
	 * var/config/config-substitutions.properties under the home, whether or not that file exists.
	 */
	protected File getConfigFile() {
		String homeDirectry = getServerPreferences().getString(WebsphereConstant.WASCE_HOME_KEY);
		return Util.isNullOrEmpty(homeDirectry) ? null : new Path(homeDirectry + "/var/config/config-substitutions.properties").toFile();
	}
}
