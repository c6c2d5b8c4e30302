package com.privavik.eclipse.easie.sun81;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.sun.SunManager;

/**
 * This class manages the Sun Server. It encapsulates the logic to start and
 * stop the Server.
 */
public class Sun81Manager extends SunManager {

    /**
     * Constructs the helper for the server.
     * 
     * @param server
     *            The server that uses this helper.
     */
    public Sun81Manager(IAppServer server) {
        super(server);
    }

    /**
     * The mode is ignored because startup and shutdown use the same directory argument.
     */
    protected ParameterizedArgument getDirectory(IAppServerManager.Mode mode) {
        return Sun81Constant.STARTUP_DIRECTORY_ARG;
    }

    /**
     * The shutdown arrays are the same objects as the startup ones, so both branches here and in
     * getClasspathArgs yield identical arguments.
     */
    protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode mode) {
        return (mode == IAppServerManager.Mode.SHUTDOWN) ? Sun81Constant.SHUTDOWN_VM_ARGS
                : Sun81Constant.STARTUP_VM_ARGS;
    }

    protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode mode) {
        return (mode == IAppServerManager.Mode.SHUTDOWN) ? Sun81Constant.SHUTDOWN_CLASSPATH
                : Sun81Constant.STARTUP_CLASSPATH;
    }

    protected ParameterizedArgument[] getProgramArgs(IAppServerManager.Mode mode) {
        return (mode == IAppServerManager.Mode.SHUTDOWN) ? Sun81Constant.SHUTDOWN_PROGRAM_ARGS
                : Sun81Constant.STARTUP_PROGRAM_ARGS;
    }

    /**
     * Both modes launch PEMain. Start versus stop is decided only by the arguments from
     * getProgramArgs.
     */
    protected String getClassName(IAppServerManager.Mode mode) {
        return (mode == IAppServerManager.Mode.SHUTDOWN) ? "com.sun.enterprise.server.PEMain" //$NON-NLS-1$
                : "com.sun.enterprise.server.PEMain"; //$NON-NLS-1$
    }
}
