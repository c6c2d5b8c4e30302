package com.privavik.eclipse.easie.jboss6;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.jboss.JBossManager;

/**
 * Provides support for working with a local instance of JBoss to deploy packaged apps
 */
public class JBoss6Manager extends JBossManager {

    /**
     * JBoss6Manager constructor
     * 
     * @param theServer The server whose preferences hold our applications configuration
     */
    public JBoss6Manager(IAppServer theServer) {
        super(theServer);
    }
    
    /**
     * Preference values are read on each call, so saved changes apply to the next startup.
     */
    protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode theMode) {
        return theMode == IAppServerManager.Mode.SHUTDOWN ? JBoss6Constant.SHUTDOWN_CLASSPATH : JBoss6Constant.STARTUP_CLASSPATH;
    }
    
    /**
     * The -Djava.endorsed.dirs value comes from the key filled in by isConfigured.
     */
    protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode theMode) {
        return theMode == IAppServerManager.Mode.SHUTDOWN ? EMPTY_ARGS : JBoss6Constant.STARTUP_VM_ARGS;
    }

}
