package com.privavik.eclipse.easie.jboss6;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;
import com.privavik.eclipse.easie.jboss.JBossManager;

/**
 * Provides support for working with a local instance of JBoss to deploy packaged apps
 */
public class JBoss6Manager extends JBossManager {

    /**
     * JBoss6Manager constructor
     * 
     * @param thePlugin The plugin which holds our applications configuration
     */
    public JBoss6Manager(JBossLauncherPlugin thePlugin) {
        super(thePlugin);
    }
    
    /**
     * Preference values are read on each call, so saved changes apply to the next startup.
     */
    protected String[] getStartupClasspathArgs() {
        return ParameterizedArgument.convertToStringArray(JBoss6Constant.STARTUP_CLASSPATH, getPlugin().getPreferenceStore());
    }
    
    /**
     * The -Djava.endorsed.dirs value comes from the key filled in by isConfigured.
     */
    protected String[] getStartupVMArgs() {
        return ParameterizedArgument.convertToStringArray(JBoss6Constant.STARTUP_VM_ARGS, getPlugin().getPreferenceStore());
    }

}
