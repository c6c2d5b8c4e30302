package com.privavik.eclipse.easie.bejy;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.wdt.jsp.debug.JSPDebugUtility;

import de.bb.jsp.JspCC;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Implementation of the <code>IAppServer</code> interface for Bejy.
 * 
 */
public class Bejy implements IAppServer
{
    /**
     * These statics are initialised when the class loads, through
     * BejyLauncherPlugin.getInstance(). The plugin constructor must therefore run before Bejy is
     * first touched, or the initialiser fails on a null plugin.
     */
    private static String TYPE_NAME
        = BejyLauncherPlugin.getInstance().getResourceString("Bejy_server_typename");

    private static String DEFAULT_INST_ID
        = BejyLauncherPlugin.getInstance().getResourceString("Bejy_server_defaultinstanceid");
 
    private static String DEFAULT_INST_NAME
        = BejyLauncherPlugin.getInstance().getResourceString("Bejy_server_defaultinstancename");

    private static Bejy defaultInstance = null;
    
    private BejyLauncherPlugin plugin;
    private HashMap javaToJspName;
    private IPreferenceStore prefs;
    private Image smallImage;

    /**
     * The first call creates the instance and registers it with EASIECore. Later calls return the
     * same instance, so repeated plugin startups register it only once.
     */
    public static Bejy getDefault()
    {
    	if (defaultInstance == null) {
    		defaultInstance = new Bejy(BejyLauncherPlugin.getInstance());
    		EASIECore.getDefault().registerServer(defaultInstance);
    	}
    	return defaultInstance;
    }
    
    public Bejy(BejyLauncherPlugin thePlugin)
    {
        plugin = BejyLauncherPlugin.getInstance();
        prefs = thePlugin.getPreferenceStore();
        // Filled only by javaClassnameNameForJspPath; isProducedBy and jspPathForJavaClassname
        // depend on it.
        javaToJspName = new HashMap();
    }	
    
    public void start() throws PrivavikCoreException
    {
        // Uses the stored START_IS_DEBUG preference to choose run or debug mode.
        start(prefs.getBoolean( "START_IS_DEBUG" ));
    }

    public void start(boolean isDebug) throws PrivavikCoreException
    {
        try
        {
            // Validation comes first. It rejects a missing port or home directory before any
            // launch work, and on success it rebuilds the LIBRARY_PATH preference that the startup
            // VM arguments read.
            validateConfiguration();
     		
            JSPDebugUtility.getInstance().reregisterJSPBreakpoints();
    
            // Any failure, including a validation message, reaches the caller as a
            // PrivavikCoreException.
            new BejyManager().start(getId(), isDebug);
        }
        catch(Exception e)
        {
            throw new PrivavikCoreException(e);
        }
     }

    public void shutdown()
    {
        try
        {
            // Shutdown validates too, so the shared VM arguments get a fresh LIBRARY_PATH. Errors
            // are logged and shown in a dialog rather than thrown, so callers of shutdown never
            // see an exception.
            validateConfiguration();

            new BejyManager().stop(getId());
        }
        catch(Exception e)
        {
            plugin.log("Error stopping Bejy: " + e.getMessage());
            
            MessageDialog.openError(null, 
            		BejyLauncherPlugin.getInstance().getResourceString("Bejy_dialog_errorstopping_title"), 
                    e.getMessage());
        }
    }

    /** @see com.privavik.eclipse.easie.core.IAppServer#isConfigured() */
    public boolean isConfigured()
    {
        try 
        {
            // A false result means validateConfiguration failed. A true result also means
            // LIBRARY_PATH was just rebuilt as a side effect.
            validateConfiguration();
        } 
        catch (PrivavikCoreException e) 
        {
            return false;
        }
        
        return true;
    }

    /** @see com.privavik.eclipse.easie.core.IAppServer#isEnabled() */
    public boolean isEnabled()
	{
		return plugin.getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
	}
    
    public void validateConfiguration() throws PrivavikCoreException
    {
        String errorMsg = plugin.isConfigured();
        if(errorMsg != null)
            throw new PrivavikCoreException(errorMsg);
    }
    
    public String getInstallDirectoryPathString()
    {
        // Forward separators keep this consistent with the "/webapps" suffix added in
        // getPackagedDeploymentLocation.
        return Util.flipPathSeparatorsForward(prefs.getString( BejyConstant.BEJY_HOME_KEY ));
    }

    public String getJDKPathString() throws Exception
    {
        return Util.flipPathSeparatorsForward(
        	Util.getJavaVMLocation(prefs.getString( "JDK_INSTALLATION_NAME" )));
    }

    /** @see com.privavik.eclipse.easie.core.IAppServer#getTypeName() */
    public String getTypeName()
    {
        return TYPE_NAME;
    }

    /** @see com.privavik.eclipse.easie.core.IAppServer#getId() */
    public String getId()
    {
        return DEFAULT_INST_ID;
    }

    /** @see com.privavik.eclipse.easie.core.IAppServer#getName() */
    public String getName()
    {
        return DEFAULT_INST_NAME;
    }

    /** @see com.privavik.eclipse.easie.core.IAppServer#javaClassnameNameForJspPath(java.lang.String) */
    public String javaClassnameNameForJspPath(String theJspPath)
    {
        // Each class name produced here is remembered against its JSP path. The reverse lookups
        // only know names that were generated through this method on this instance.
        String javaName = JspCC.javaClassNameForJspPath(theJspPath);
        // convert slashes, for class name lookups
        javaName = javaName.replace('/','.');
        // If two JSP paths yield the same class name, the later path replaces the earlier one.
        javaToJspName.put(javaName, theJspPath);
        
        return javaName;
    }
    
    /** @see com.privavik.eclipse.easie.core.IAppServer#isProducedBy(java.lang.String) */
    public boolean isProducedBy(String theJavaFilename)
    {
        return javaToJspName.containsKey(theJavaFilename);
    }
    
    /** @see com.privavik.eclipse.easie.core.IAppServer#jspPathForJavaClassname(java.lang.String) */
    public String jspPathForJavaClassname(String theJavaClassName)
    {
        String jspFromClassName =
         (String) javaToJspName.get(theJavaClassName);
            String jspfName = theJavaClassName;

        // An unknown class name is returned unchanged rather than as null.
        return jspFromClassName != null ? jspFromClassName : jspfName;
    }	
    /** Deployments go to the webapps directory under the Bejy home. */
    public String getRelativePackagedDeploymentLocation()
    {
        return "webapps"; //$NON-NLS-1$
    }

    public PrivavikPlugin getLauncherPlugin()
    {
        return plugin;
    }

    /** Running while the launch that the manager started under this server's id has not ended. */
    public boolean isRunning()
    {
        ILaunch launch = JavaVMUtility.getLaunchByServerId(getId());
        return launch != null && !launch.isTerminated();
    }

    /**
     * @param theJ2EEProjectType
     *            which type of J2EE project is being deployed (web or EJB)
     * @return directory location for exploded app deploy for this server
     * @see com.privavik.eclipse.easie.core.IAppServer#getExplodedDeploymentLocation(int);
     */
    public String getExplodedDeploymentLocation(int theJ2EEProjectType)
    {
		// Exploded and packaged deployments both go to the same webapps directory.
		return getPackagedDeploymentLocation(theJ2EEProjectType);
	}
	
	/**
	 * @param theServerProjectTypeFlag
	 *            which type of J2EE project is being deployed (web or EJB)
	 * @return directory location for WAR file deploy for this server
	 * @see com.privavik.eclipse.easie.core.IAppServer#getPackagedDeploymentLocation(int)
	 */
	public String getPackagedDeploymentLocation(int theServerProjectTypeFlag)
    {
		// local path, relative to the server root
        return getInstallDirectoryPathString() + "/webapps";
    }
    
	/**
	 * Indicates whether or not the requested model is compatible with this
	 * server.
	 * 
	 * @param theModel
	 *            a model flag with associated project builder(s) (web or ejb)
	 * @return <code>true</code> if compatible with model flag,
	 *         <code>false</code> if not
	 */
	public boolean isSupportedModel(int theModel) 
    {
        // supported only when neither model bit 4 nor bit 2 is set
        return (((theModel & 4) | 
        		 (theModel & 2)) == 0);
    }
    
    /** @see com.privavik.eclipse.easie.core.IAppServer#useSuffixOnExplodedDirs() */
    public boolean useSuffixOnExplodedDirs()
    {
        return false; 
    }
    
    private Bejy()
    {
    }
    
	
    /**
     * Returns an SWT
     * <code>Image</code> object for this server. Intended for use in the
     * various GUI elements that display the server.
     * 
     * @return the server's small image, or <code>null</code> if it cannot be loaded
     */
    public Image getSmallImage()
    {
        // Only a loaded image is cached. After a failure the field stays null, so the next call
        // tries again.
        if(smallImage != null)
            return smallImage;
        
        try 
		{
            URL popImageURL;
			URL installURL = BejyLauncherPlugin.getInstance().getBundle().getEntry("/");
			popImageURL = new URL(installURL, "icons/bejy_logo.gif");
			
			smallImage = popImageURL != null ?
					ImageDescriptor.createFromURL(popImageURL).createImage() :
					null;
        }
		catch (MalformedURLException e) 
		{
			smallImage = null;
			
	  		BejyLauncherPlugin.getDefault()
				.log("Error initializing default image descriptor." + e);

		}
    	
    	return smallImage;
    }
    
    public String getExplodedRootContextDirName()
    {
    	return null;
    }

	public String getPreferenceRoot() 
	{
		return "com.privavik.eclipse.easie.bejy.preferencepage";
	}

    /**
     * @see com.privavik.eclipse.easie.core.IAppServer#getValidationMessage()
     */
    public String getValidationMessage()
	{
        // Returns null when the configuration is valid, otherwise the validation message.
        try
        {
            validateConfiguration();
        }
        catch(PrivavikCoreException ex)
        {
            return ex.getMessage();
        }
        
        return null;
	}

	public ILaunchConfigurationWorkingCopy createLaunchConfiguration() 
		throws PrivavikCoreException 
	{
        try
        {
            // The debug flag comes from the stored preference, as in start().
            return new BejyManager().createLaunchConfiguration(getId(), getName(), prefs.getBoolean( "START_IS_DEBUG" ));
        }
        catch(Exception e)
        {
            throw new PrivavikCoreException(e);
        }
	}
}
