/*
 * Supplies the JBoss-specific launch settings to the base server manager. The SHUTDOWN mode gets
 * the shutdown class, classpath and arguments, and any other mode gets the startup ones. The
 * working directory is the same for all modes. Debugging uses a JSP-aware source locator.
 */
package com.privavik.eclipse.easie.jboss;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEServerManager;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;

public class JBossManager extends EASIEServerManager {
    public JBossManager( IAppServer theServer ) {
        super( theServer );
    }
    
    protected ISourceLocator getSourceLocator() throws CoreException {
        // Each call returns a new locator.
        return new JSPSourceLocator();
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getDirectory(IAppServerManager.Mode)
     */
    protected ParameterizedArgument getDirectory(IAppServerManager.Mode theMode) {
    	// The mode is ignored, so startup and shutdown both run from JBOSS_HOME/bin.
    	return JBossConstant.STARTUP_DIRECTORY_ARG;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getProgramArgs(IAppServerManager.Mode)
     */
    protected ParameterizedArgument[] getProgramArgs(IAppServerManager.Mode theMode) {
        // Any mode other than SHUTDOWN gets the startup arguments.
        return theMode == IAppServerManager.Mode.SHUTDOWN ? JBossConstant.SHUTDOWN_PROGRAM_ARGS : JBossConstant.STARTUP_PROGRAM_ARGS;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getVMArgs(IAppServerManager.Mode)
     */
    protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode theMode) {
        // Shutdown is launched with no VM arguments, so it is not given the -D properties or the
        // library path.
        return theMode == IAppServerManager.Mode.SHUTDOWN ? EMPTY_ARGS : JBossConstant.STARTUP_VM_ARGS;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getClasspathArgs(IAppServerManager.Mode)
     */
    protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode theMode) {
        // The shutdown classpath uses only JBoss jars and omits tools.jar and the optional
        // entries.
        return theMode == IAppServerManager.Mode.SHUTDOWN ? JBossConstant.SHUTDOWN_CLASSPATH : JBossConstant.STARTUP_CLASSPATH;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getClassName(IAppServerManager.Mode)
     */
    protected String getClassName(IAppServerManager.Mode theMode) {
        // Selects org.jboss.Shutdown for SHUTDOWN and org.jboss.Main for every other mode.
        return theMode == IAppServerManager.Mode.SHUTDOWN ? JBossConstant.SHUTDOWN_CLASS : JBossConstant.STARTUP_CLASS;
    }
}
