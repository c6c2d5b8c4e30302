/*
 * Adapts a Jetty installation to the AppServer framework. Start and stop go through a new
 * JettyManager, but only after validateConfiguration has asked the plug-in to check the Jetty home
 * and JDK preferences. Settings come from the plug-in's preference store, which is captured at
 * construction. Deployment hooks write a per-application context XML under the installation's
 * contexts directory and delete it again on undeployment. The class also maps JSP paths to the
 * Java class names Jasper generates, and maps them back for each pair it produced.
 */
package com.privavik.eclipse.easie.jetty;

import org.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.IAppServer2;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public abstract class Jetty 
	extends AppServer
	implements IAppServer2
{
	/**
	 * Package of every class name built by javaClassnameNameForJspPath, and the prefix that
	 * isProducedBy tests.
	 */
	private static String JSP_PACKAGE_PREFIX = "org.apache.jsp";

	private JettyLauncherPlugin plugin;
	/**
	 * Maps generated class name to JSP path; it is filled only by javaClassnameNameForJspPath, and
	 * entries are never removed.
	 */
	private HashMap javaToJspName;

	private IPreferenceStore prefs;



	/**
	 * Created by the first getSmallImage call that succeeds, then reused.
	 */
	private Image smallImage;

	public Jetty( JettyLauncherPlugin thePlugin ){
		plugin = thePlugin;
		prefs = thePlugin.getPreferenceStore();
		javaToJspName = new HashMap();
	}	

	public void start() throws PrivavikCoreException{
		// The debug flag comes from the START_IS_DEBUG preference; the superclass's no-arg start
		// runs only after the process launch returns.
		start( prefs.getBoolean( "START_IS_DEBUG" ) );		
		super.start();
	}
	
	public void start( boolean isDebug ) throws PrivavikCoreException {
		try {
			// Validation runs first because the plug-in's isConfigured also writes the JDK_HOME
			// and LIBRARY_PATH preferences that the launch arguments read. Any failure, from
			// validation or from the launch, is wrapped in PrivavikCoreException.
			validateConfiguration();
			getManager().start( getId(), isDebug, getName() );
			super.start( isDebug );			
		}
		catch ( Exception e ){
			throw new PrivavikCoreException( e );
		}
}

	public void shutdown() {
		try {
			validateConfiguration();
			getManager().stop(getId(), getName());
			super.shutdown();
		} 
		catch (Exception e) {
			// Stop failures are not rethrown; they are logged and shown in an error dialog that
			// has no parent shell.
			plugin.log("Error stopping Jetty: " + e.getMessage());
			MessageDialog.openError(null, JettyLauncherPlugin.getInstance().getResourceString("Jetty_dialog_errorstoppingjetty_title"), e.getMessage());
		}
	}

	/**
	 * Each call builds a new manager that holds nothing but the plug-in, so no state carries over
	 * between calls.
	 */
	protected JettyManager getManager(){
		return new JettyManager( plugin );
	}
	
	/**
	 * True exactly when validateConfiguration throws nothing; that check also updates preferences
	 * and may create the logs directory.
	 */
	public boolean isConfigured() {
		try {
			validateConfiguration();
			return true;
		}
		catch (PrivavikCoreException e) {
			return false;
		}
	}

	public boolean isEnabled(){
		return prefs.getBoolean( "SERVER_ENABLEMENT" );
	}

	public void validateConfiguration() throws PrivavikCoreException {
		String errorMsg = plugin.isConfigured();
		if (errorMsg != null)
			throw new PrivavikCoreException(errorMsg);
	}

	public String getInstallationDirectoryPathString(){
		return Util.flipPathSeparatorsForward(prefs.getString(JettyConstant.JETTY_HOME_KEY));
	}
	
	public String getJDKPathString() throws Exception{
		return Util.flipPathSeparatorsForward( Util.getJavaVMLocation( 
				ServerPreferencesUtils.getJDKInstallationName( prefs ) ) );
	}
	

	/**
	 * Prefixes Jasper's package form of the path and records the result, so
	 * jspPathForJavaClassname can map it back.
	 */
	public String javaClassnameNameForJspPath(String theJspPath) {
		String jasperName = 
			JSP_PACKAGE_PREFIX + "." + JspUtil.makeJavaPackage(theJspPath);
		
		javaToJspName.put(jasperName, theJspPath);
		return jasperName;
	}
	
	public boolean isProducedBy(String theJavaFilename) {
		return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
	}

	public String jspPathForJavaClassname(String theJavaClassName) {
		String jspFromClassName = (String) javaToJspName.get(theJavaClassName);
		String jspfName = theJavaClassName;
		
		// A class name that was never recorded is returned unchanged.
		return jspFromClassName != null ? jspFromClassName : jspfName;
	}

	public String getRelativePackagedDeploymentLocation() {
		return "webapps";
	}

	public boolean isSupportedModel( int theModel ){
		// & binds tighter than |, so this is true only when neither bit 4 nor bit 2 is set: model
		// 1 gives 0 and true, while model 6 gives 6 and false.
		return (theModel & 4 | 
				theModel & 2) == 0;
	}

	public boolean useSuffixOnExplodedDirs(){
		return false;
	}

	public Image getSmallImage() {
		if (smallImage != null){
			return smallImage;
		}

		try {
			URL imageURL = getImageURL();
			// A null URL leaves smallImage null, so the next call tries again.
			smallImage = imageURL != null 
						 	? ImageDescriptor.createFromURL( imageURL ).createImage() 
							: null;
			return smallImage;
		} catch (MalformedURLException e) {
			JettyLauncherPlugin.getInstance().log("Error initializing default image descriptor." + e);
		}

		// failed to create the image descriptor
		return null;
	}
	
	public String getExplodedRootContextDirName(){
		return "root";
	}
	
	/**
	 * Returns null when configured, otherwise the plug-in's message.
	 */
	public String getValidationMessage(){
		try {
			validateConfiguration();
			return null;
		} catch (PrivavikCoreException ex) {
			return ex.getMessage();
		}		
	}
	
    /**
     * Any failure, including in building the image URL, is wrapped in PrivavikCoreException.
     */
    public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
        try {
            // Uses the same START_IS_DEBUG preference that start() reads.
            return getManager().createLaunchConfiguration(prefs
                    .getBoolean("START_IS_DEBUG"), getId(),
                    getName(), getLauncherPlugin().getBundle()
                            .getSymbolicName(), this.getClass()
                            .getName(), getImageURL().toString(),
                    getBaseDeploymentLocation());
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }

	protected JettyLauncherPlugin getPlugin(){
		return plugin;
	}

	/** The Jetty launcher plug-in that holds this server's settings. */
	public PrivavikPlugin getLauncherPlugin(){
		return plugin;
	}
	
	public URL getImageURL() throws MalformedURLException{
		URL installURL = JettyLauncherPlugin.getInstance().getDescriptor().getInstallURL();
		return new URL(installURL, "icons/jetty_logo.gif");			
	}

	protected String getWebContextClassName(){
		return "org.mortbay.jetty.webapp.WebAppContext";
	}
	protected String[] getContextClassNames(){
		return new String[]{
			"org.mortbay.jetty.webapp.WebInfConfiguration",
			"org.mortbay.jetty.plus.webapp.EnvConfiguration",
			"org.mortbay.jetty.webapp.JettyWebXmlConfiguration",
			"org.mortbay.jetty.webapp.TagLibConfiguration",
			"org.mortbay.jetty.plus.webapp.Configuration",
		};
	}
	
	protected IPath getContextDirectoryPath(){
		return new Path(getInstallationDirectoryPathString())
            	.append("/contexts");
	}
	
	/**
	 * For a deployment path ending in shop.war, the context name is shop, which gives
	 * JETTY_HOME/contexts/shop.xml.
	 */
	protected File getContextFile(IPath deploymentPath ){
        return getContextDirectoryPath()
			 	.append(getContextName(deploymentPath) + ".xml")
			 	.toFile();
	}
	
	protected static String getContextName(IPath deploymentPath ){
		return deploymentPath.removeFileExtension().lastSegment();
	}
	
	public void afterDeployment(
			IPath deploymentPath, 
			boolean isExploded, 
			int projectType ) 
	throws PrivavikCoreException
	{
		// Template failures are only logged, so the deployment itself is not failed.
		try {
			File file = getContextFile( deploymentPath );
			ContextFile.generateTemplate( deploymentPath, file, getWebContextClassName(), getContextClassNames() );
		}
		catch( Exception e ){
			JettyLauncherPlugin.getInstance().log( e );
		}
	}
	
	public void beforeUndeployment(
			IPath deploymentPath, 
			boolean isExploded, 
			int projectType ) 
	throws PrivavikCoreException
	{
		// Derives the name the same way afterDeployment does, so the file it wrote is the one
		// removed; a missing file is ignored.
		File file = getContextFile( deploymentPath );
		if ( file != null && file.exists() ){
			file.delete();
		}		
	}	
	
	
}
