/*
 * Ties one WebLogic server to its launcher plugin's preference store and gives the IDE what it
 * needs to run it: start, stop and running state, paths, host, port and deployment locations.
 * Every lifecycle call first runs validateConfiguration, then hands the work to a fresh
 * WeblogicManager keyed by getId(). It also maps JSP paths to the Java class names of their
 * generated servlets. Each mapping it builds is kept per instance, so jspPathForJavaClassname can
 * map a class name back to its JSP. The conversion buffer is static and shared by all instances.
 */
package com.privavik.eclipse.easie.weblogic;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.wdt.jsp.debug.JSPDebugUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public abstract class WeblogicServer implements IAppServer {
	
	    private static String WEBLOGIC_COMPILER_NAME = "weblogic.ejbc";
				
		public static String JSP_PACKAGE_PREFIX = "jsp_servlet.";
		
		/**
		 * Cached form of the prefix, so each conversion can copy it into the buffer with one
		 * arraycopy.
		 */
		private static char[] JSP_PACKAGE_PREFIX_CHARS = JSP_PACKAGE_PREFIX.toCharArray();
		private static int JSP_PACKAGE_PREFIX_LEN = JSP_PACKAGE_PREFIX.length();
		/** fast buffer for building jsp to java name conversions */
		private static char jsp2JavaNameBuf[] = new char[512];
		/** maximum JSP file name length (capped on the java side) */
		private static int MAX_JSP_NAME_LEN = jsp2JavaNameBuf.length - JSP_PACKAGE_PREFIX.length() + 1;

		private WeblogicLauncherPlugin plugin;
		private IPreferenceStore prefs;
		/**
		 * Generated class name to the JSP path it came from. It is filled only by
		 * javaClassnameNameForJspPath and read by jspPathForJavaClassname.
		 */
		private HashMap javaToJspName;
		private Image smallImage;
		
		public WeblogicServer(WeblogicLauncherPlugin thePlugin) {
			plugin = thePlugin;
			prefs = thePlugin.getPreferenceStore();
			javaToJspName = new HashMap();
		}
		
	
		/**
		 * Debug or normal mode comes from the START_IS_DEBUG preference.
		 */
		public void start() throws PrivavikCoreException {
			start(prefs.getBoolean("START_IS_DEBUG"));
		}
		
		/**
		 * The configuration is checked before breakpoints or the server are touched. Any failure,
		 * including one from the manager, is rethrown wrapped in PrivavikCoreException.
		 */
		public void start(boolean isDebug) throws PrivavikCoreException {
			try {
				validateConfiguration();
				JSPDebugUtility.getInstance().reregisterJSPBreakpoints();
				getManager().start(getId(), isDebug);
			}catch(Exception e){
				throw new PrivavikCoreException(e);
			}
		}
		
		/**
		 * Errors are not rethrown. They are logged and shown in an error dialog, so callers never
		 * see a failure.
		 */
		public void shutdown() {
			try {
				validateConfiguration();
				WeblogicManager manager = getManager();
				manager.stop(getId());
			} catch (Exception e) {
				plugin.log("Error stopping WebLogic: " + e.getMessage());
				MessageDialog.openError(null, WeblogicLauncherPlugin.getInstance().getResourceString("WeblogicServer_dialog_errorstopping_title"), e.getMessage());
			}
		}
		
		public PrivavikPlugin getLauncherPlugin() {
			return plugin;
		}

		/**
		 * Running while the launch that the manager started under this server's id has not ended.
		 */
		public boolean isRunning() {
			ILaunch launch = JavaVMUtility.getLaunchByServerId(getId());
			return launch != null && !launch.isTerminated();
		}

		/**
		 * No location relative to the installation: a WebLogic domain gives its full deployment
		 * location (getPackagedDeploymentLocation).
		 */
		public String getRelativePackagedDeploymentLocation() {
			return null;
		}

		/**
		 * Gives the same check as validateConfiguration, as a boolean instead of an exception.
		 */
		public boolean isConfigured() {
			try {
				validateConfiguration();
				return true;
			} catch (PrivavikCoreException e) {
				return false;
			}
		}
		
		public boolean isEnabled() {
			return plugin.getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
		}
		
		public void validateConfiguration() throws PrivavikCoreException {
			// The plugin returns null when the preferences are complete, or else the message to
			// report.
			String errorMsg = plugin.isConfigured(prefs);
			if (errorMsg == null) {
				return;
			}
			throw new PrivavikCoreException(errorMsg);
		}

		public String getAdminPassword() {
			return getPreferences().getString("ADMIN_PASSWORD");
		}

		public String getAdminUser() {
			return getPreferences().getString("ADMIN_USER");
		}

		public String getDomainName() {
			return getPreferences().getString("DOMAIN_NAME");
		}
		
		
		public String getWeblogicJarPathString() {
			return getInstallDirectoryPathString() + "/server/lib/weblogic.jar";
		}
		
		public String getWeblogicProjectDirectoryPathString() {
			return Util.flipPathSeparatorsForward(getDomainDirectoryString() + File.separator + getDomainName());
		}
		
		/**
		 * Expects HOST_AND_PORT as host:port, so "localhost:7001" gives "localhost". Without a
		 * colon, the whole value comes back.
		 */
		public String getServerAddress() {
			String hostAndPort = getPreferences().getString("HOST_AND_PORT");
			int colonIdx = hostAndPort.indexOf(':');
			return (colonIdx < 0) ? hostAndPort : hostAndPort.substring(0, colonIdx);
		}
		
		public String getServerName() {
			return getPreferences().getString("SERVER_NAME");
		}
		
		/**
		 * Takes everything after the first colon, so "localhost:7001" gives "7001". Without a
		 * colon, indexOf gives -1, so the whole value comes back.
		 */
		public String getServerPort() {
			String hostAndPort = getPreferences().getString("HOST_AND_PORT");
			return hostAndPort.substring(hostAndPort.indexOf(':') + 1, hostAndPort.length());
		}
		
		public boolean shouldSuppressEjbcCall() {
			return getPreferences().getBoolean("GENERATE_EJB_STUBS");
		}
		
		public String getInstallDirectoryPathString() {
			return Util.flipPathSeparatorsForward(getPreferences().getString("ROOT_DIRECTORY"));
		}
		
		public String getDomainDirectoryString() {
			return Util.flipPathSeparatorsForward(getPreferences().getString("DOMAIN_DIRECTORY"));
		}

		public String getBEAHomePathString() {
			return Util.flipPathSeparatorsForward(getPreferences().getString("BEA_HOME"));
		}
		
		public String getJDKPathString() throws Exception{
			String jdk =  getPreferences().getString("JDK_INSTALLATION_NAME");
			String result = Util.getJavaVMLocation(jdk);
			return Util.flipPathSeparatorsForward(result);
		}
		
		public String getEJBCCompilerName() {
			return WEBLOGIC_COMPILER_NAME;
		}

		/**
		 * Converts a JSP path to a generated class name. For example, "/foo/Bar-x.jsp" is
		 * lowercased and gives "jsp_servlet._foo.__bar_45_x". Each '/' becomes "._" (just "_" at
		 * index 0), and the last one gets an extra '_'. Each '-' becomes "_45_". A path with no
		 * slash gets "__" before its first character.
		 */
		public String javaClassnameNameForJspPath(String theJspPath) {
			String javaName = null;
			
			if (theJspPath.length() > MAX_JSP_NAME_LEN) {
				return null;
			}
			
			int lastSlashIdx = theJspPath.lastIndexOf('/');
			char[] jspPathChars = theJspPath.toLowerCase().toCharArray();
			// A '-' writes four characters, so prefix length plus four per input character is the
			// most the loop can write.
			if (jsp2JavaNameBuf.length < JSP_PACKAGE_PREFIX_LEN + 4 * jspPathChars.length) {
				jsp2JavaNameBuf = new char[JSP_PACKAGE_PREFIX_LEN + 4 * jspPathChars.length];
			}
			System.arraycopy(JSP_PACKAGE_PREFIX_CHARS, 0, jsp2JavaNameBuf, 0, JSP_PACKAGE_PREFIX_LEN);
			int j = JSP_PACKAGE_PREFIX_LEN;
			// Stops three characters before the end, which leaves out a three-letter extension
			// such as "jsp". The dot before it is still copied, and the j-1 below drops it.
			for (int i = 0; i < jspPathChars.length - 3; i++) {
				char ch = jspPathChars[i];
				if (ch == '/') {
					if (i != 0) {
						jsp2JavaNameBuf[j++] = '.';
					}					
					jsp2JavaNameBuf[j++] = '_';
					if (i == lastSlashIdx) {
						jsp2JavaNameBuf[j++] = '_';						
					}
				} else if (i == 0 && lastSlashIdx == -1) {
					jsp2JavaNameBuf[j++] = '_';
					jsp2JavaNameBuf[j++] = '_';
					jsp2JavaNameBuf[j++] = ch;
				} else if (ch == '-') {
					jsp2JavaNameBuf[j++] = '_';
					jsp2JavaNameBuf[j++] = '4';
					jsp2JavaNameBuf[j++] = '5';
					jsp2JavaNameBuf[j++] = '_';
				} else {
					jsp2JavaNameBuf[j++] = ch;
				}
			}
			
			javaName = new String(jsp2JavaNameBuf, 0, j-1);
			// The reverse lookup works only for names that were converted here first.
			javaToJspName.put(javaName, theJspPath);
			return javaName;
		}
		
		/**
		 * A class name never converted here comes back unchanged as its own JSP path.
		 */
		public String jspPathForJavaClassname(String theJavaClassName) {
			String jspFromClassName = (String) javaToJspName.get(theJavaClassName);
			String jspfName = theJavaClassName;
			return (jspFromClassName != null) ? jspFromClassName : jspfName;
		}

		public boolean isProducedBy(String theJavaFilename) {
			return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
		}
				
		
		/* This class cannot be instantiated with a null reference to the
		 * WeblogicLauncherPlugin
		 */
		private WeblogicServer() {
			
		}
		
		/**
		 * Exploded and packaged deployments go to the same place, RUNTIME_ROOT_DIRECTORY +
		 * "/applications", for every project type.
		 */
		public String getExplodedDeploymentLocation(int theJ2EEProjectType) {
			return getPackagedDeploymentLocation(theJ2EEProjectType);
		}
		
		public String getPackagedDeploymentLocation(int theServerProjectTypeFlag) {
			return prefs.getString("RUNTIME_ROOT_DIRECTORY") + "/applications";
		}
		
		public boolean isSupportedModel(int theModel) {
			return true;
		}
		
		
		public boolean useSuffixOnExplodedDirs() {
			return false;
		}

		/**
		 * Created once from the plugin bundle's icons folder and cached. After a
		 * MalformedURLException it returns null and tries again on the next call.
		 */
		public Image getSmallImage() {
			if (smallImage != null) {
				return smallImage;
			}
			
			try {
				URL installURL = WeblogicLauncherPlugin.getInstance().getBundle().getEntry("/");
				URL imageURL = new URL(installURL, "icons/weblogic_logo.gif");
				
				smallImage = (imageURL != null) ? ImageDescriptor.createFromURL(imageURL).createImage() : null;
				return smallImage;
			} catch (MalformedURLException e) {
				WeblogicLauncherPlugin.getDefault().log("Error initializing default image descriptor." + e);
			}
			
			return null;
		}
		
		/**
		 * @return The name of the directory holding the default web
		 * application's exploded content, without any leading 'slashes'.
		 */		
		public String getExplodedRootContextDirName() {			
			return "DefaultWebApp";
		}
		
		protected IPreferenceStore getPreferences() {
			return prefs;
		}
		
		/**
		 * Builds a new manager on every call. No manager state is kept between start, stop and
		 * launch-configuration calls.
		 */
		protected WeblogicManager getManager() {
			return new WeblogicManager(plugin);
		}
		
		protected WeblogicLauncherPlugin getPlugin() {
			return plugin;
		}

		/**
		 * Null means the configuration is valid. Otherwise it returns the same message that
		 * validateConfiguration would throw.
		 */
		public String getValidationMessage() {
			try {
				validateConfiguration();
			}catch(PrivavikCoreException ex) {
				return ex.getMessage();
			}
			return null;
		}

		public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
			try {
				return getManager().createLaunchConfiguration(getId(),getName(), prefs.getBoolean("START_IS_DEBUG"));
			}catch(Exception e){
				throw new PrivavikCoreException(e);
			}
		}
		
	}
