/*
 * Acts as the JBoss 6 launcher plugin. Its constructor publishes the instance for getInstance and
 * loads the local message bundle. startup then creates and registers the default JBoss6 server.
 * isConfigured adds one step to the inherited check: once it passes, it derives the
 * endorsed-directories preference from the JBoss home.
 */
package com.privavik.eclipse.easie.jboss6;

import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;

public class JBoss6LauncherPlugin extends JBossLauncherPlugin {

    private static JBoss6LauncherPlugin plugin;
    
	public JBoss6LauncherPlugin() {
		super();
		
		// Set first so that getInstance works before startup runs; JBoss6's static constants read
		// their resource strings through it.
		plugin = this;
        
        // If the messages bundle is absent, the exception is swallowed and no local bundle is set.
        try {
            setLocalResourceBundle(PropertyResourceBundle.getBundle("com.privavik.eclipse.easie.jboss6.messages")); //$NON-NLS-1$
        }
        catch(MissingResourceException exc) {
            //Ignore missing bundle exceptions
        }
	}
    
    @Override
    public void startup() throws CoreException {
        super.startup();

        //Initialize our default instance
        JBoss6.getDefault();
    }
    
    public static JBossLauncherPlugin getInstance() {
    	return plugin;
    }
    
    @Override
    public String isConfigured() {
        String retVal = super.isConfigured();
        
        // A null result from the superclass means the check passed; only then is the endorsed path
        // recomputed, and null is still returned.
        if(retVal == null) {
            IPreferenceStore prefs = getPreferenceStore();
            StringBuffer endorsedPath = new StringBuffer(128);

            //Point the endorsed dir at the quoted lib/endorsed folder under JBoss home
            endorsedPath.append("\"" + prefs.getString("JBOSS_HOME")); //$NON-NLS-1$ //$NON-NLS-2$
            // With JBOSS_HOME set to /opt/jboss on Unix, this yields "/opt/jboss/lib/endorsed",
            // with the quote characters kept in the value.
            endorsedPath.append(File.separator);
            endorsedPath.append("lib"); //$NON-NLS-1$
            endorsedPath.append(File.separator);
            endorsedPath.append("endorsed\""); //$NON-NLS-1$
            
            // Overwritten on every successful check, so it follows any change to JBOSS_HOME.
            prefs.setValue(JBoss6Constant.ENDORSED_DIRS_KEY, endorsedPath.toString());
       }
            
        return retVal;
    }

}
