/*
 * Chooses JRun's launch settings for each mode: SHUTDOWN gets the "stop" program arguments and no
 * VM arguments, and every other mode gets the startup tables. Both modes run the same kernel class
 * with the same classpath and from the same bin directory, so only the first program argument and
 * the VM arguments tell them apart. The base manager is expected to expand these parameterized
 * arguments against the server's preferences.
 */
package com.privavik.eclipse.easie.jrun;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEServerManager;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * Does actual launching and editing. 
 */
public class JRunManager extends EASIEServerManager {
    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#EASIEServerManager(com.privavik.eclipse.easie.core.IAppServer)
     */
    public JRunManager(IAppServer theParentServer) {
        // The parent server's preferences are what the parameterized arguments below are expanded
        // against.
        super(theParentServer);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getSourceLocator()
     */
    protected ISourceLocator getSourceLocator() throws CoreException {
        // A new JSP-aware locator is created on each call, so debug sessions can map frames back
        // to JSP sources.
        return new JSPSourceLocator();
    }
    
    /**
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getDirectory(com.privavik.eclipse.easie.core.IAppServerManager.Mode)
     */
    protected ParameterizedArgument getDirectory(IAppServerManager.Mode theMode) {
        // Mode is ignored: JRUN_HOME/bin is the working directory for start and stop.
        return JRunConstant.STARTUP_DIRECTORY_ARG;
    }

    /**
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getProgramArgs(com.privavik.eclipse.easie.core.IAppServerManager.Mode)
     */
    protected ParameterizedArgument[] getProgramArgs(IAppServerManager.Mode theMode) {
        // Both arrays end with the SERVER_NAME value, so start and stop target the same named
        // instance.
        return (theMode == IAppServerManager.Mode.SHUTDOWN) ? JRunConstant.SHUTDOWN_PROGRAM_ARGS : JRunConstant.STARTUP_PROGRAM_ARGS;
    }

    /**
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getVMArgs(com.privavik.eclipse.easie.core.IAppServerManager.Mode)
     */
    protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode theMode) {
        // A stop run gets no VM arguments and so never needs the LIBRARY_PATH preference.
        return (theMode == IAppServerManager.Mode.SHUTDOWN) ? EMPTY_ARGS : JRunConstant.STARTUP_VM_ARGS;
    }

    /**
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getClasspathArgs(com.privavik.eclipse.easie.core.IAppServerManager.Mode)
     */
    protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode theMode) {
        // Both constants refer to the same array, so an edit to the startup classpath also changes
        // shutdown.
        return (theMode == IAppServerManager.Mode.SHUTDOWN) ? JRunConstant.SHUTDOWN_CLASSPATH : JRunConstant.STARTUP_CLASSPATH;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.easie.core.EASIEServerManager#getClassName(com.privavik.eclipse.easie.core.IAppServerManager.Mode)
     */
    protected String getClassName(IAppServerManager.Mode theMode) {
        return (theMode == IAppServerManager.Mode.SHUTDOWN) ? JRunConstant.SHUTDOWN_CLASS : JRunConstant.STARTUP_CLASS;
    }
}
