/*
 * Adapts the shared Oracle server support to Oracle 10, taking its type name, id and display name
 * from the Oracle 10 plugin's resource strings. A lazily created shared instance is registered
 * with EASIECore, and the preference pages look it up by id. Start, stop and launch-configuration
 * requests each build a fresh Oracle10Manager and pass it this server's id and name. Start and
 * launch-configuration failures are rethrown as PrivavikCoreException, while shutdown failures are
 * logged and shown in an error dialog.
 */
package com.privavik.eclipse.easie.oracle10;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.oracle.Oracle;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;
import com.privavik.eclipse.easie.oracle10.preference.Oracle10Manager;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;

public class Oracle10 extends Oracle {
    
    /**
     * These strings are resolved once, when the class is initialised, so
     * Oracle10LauncherPlugin.getInstance() must already return a plugin at that point.
     */
    private static String TYPE_NAME = Oracle10LauncherPlugin.getInstance().getResourceString("Oracle10_server_typename"); //$NON-NLS-1$
    private static String DEFAULT_INST_ID = Oracle10LauncherPlugin.getInstance().getResourceString("Oracle10_server_defaultinstanceid"); //$NON-NLS-1$
    private static String DEFAULT_INST_NAME = Oracle10LauncherPlugin.getInstance().getResourceString("Oracle10_server_defaultinstancename"); //$NON-NLS-1$
    
    private static Oracle10 defaultInstance;

    /**
	 * gets the shared instance, registering it with the core on first use
	 */
	public static Oracle10 getDefault() {
	    // Registration happens only on the call that creates the instance; an Oracle10 built
	    // directly with the constructor is never registered.
	    if (defaultInstance == null) {
	        defaultInstance = new Oracle10();
	        EASIECore.getDefault().registerServer(defaultInstance);
	    }
	    
	    return defaultInstance;
	}
	
	/**
	 * constructor
	 */
	public Oracle10() {
		super(Oracle10LauncherPlugin.getInstance());
	}

    public String getTypeName() {
        return TYPE_NAME;
    }    
    
	public String getId() {
	    // The preference pages use this id to fetch the registered server from EASIECore.
	    return DEFAULT_INST_ID;
	}

	public String getName() {
	    return DEFAULT_INST_NAME;
	}	
    
    public PrivavikPlugin getLauncherPlugin() {
        return Oracle10LauncherPlugin.getInstance();
    }

    public String getPreferenceRoot() {
        return "com.privavik.eclipse.easie.oracle10.preferencepage"; //$NON-NLS-1$
    }
    
    public ILaunchConfigurationWorkingCopy createLaunchConfiguration(boolean create) throws PrivavikCoreException {
        try {
            Oracle10Manager manager = new Oracle10Manager(getPlugin());
            // The debug flag comes from the START_IS_DEBUG preference, not from a parameter.
            boolean isDebug = getPrefs().getBoolean("START_IS_DEBUG"); //$NON-NLS-1$
            return manager.createLaunchConfiguration(isDebug, getId(), getName(),
                    getLauncherPlugin().getBundle().getSymbolicName(), getClass().getName(), getImageURL().toString(),
                    getBaseDeploymentLocation());
        } catch (Exception e) {
            // Any failure is rethrown as PrivavikCoreException, so callers handle one exception
            // type.
            throw new PrivavikCoreException(e);
        }
    }
    
	public void shutdown() {
		try {
		    // Validation runs inside the try, so a bad configuration is logged and shown as an
		    // error instead of propagating. The dialog has a null parent shell and takes its title
		    // from the base Oracle plugin's resources.
		    validateConfiguration();
			Oracle10Manager manager = new Oracle10Manager(getPlugin());
	        manager.stop(getId(), getName());
		}
		catch (Exception e) {
		    getPlugin().log("Error stopping Oracle AS / Orion: " + e.getMessage());
			MessageDialog.openError(null, OracleLauncherPlugin.getInstance().getResourceString("Oracle_error_stoppingoracle"), e.getMessage()); //$NON-NLS-1$
		}
	}

	public void start(boolean isDebug) throws PrivavikCoreException {
	    try {
        	// Unlike shutdown, any validation or start failure reaches the caller wrapped in
        	// PrivavikCoreException.
        	validateConfiguration();
        	Oracle10Manager manager = new Oracle10Manager(getPlugin());
        	manager.start(getId(), isDebug, getName());
		} catch (Exception e) {
		    throw new PrivavikCoreException(e);
		}
	}
}
