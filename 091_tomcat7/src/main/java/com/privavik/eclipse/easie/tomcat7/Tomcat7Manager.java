/*
 * Gives the Tomcat 7 launch its classpath, the only behavior added to the Tomcat manager.
 */
package com.privavik.eclipse.easie.tomcat7;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.tomcat.TomcatManager;

public class Tomcat7Manager extends TomcatManager {

    public Tomcat7Manager(IAppServer server) {
        super(server);
    }

    protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode mode) {
        // Both branches return the same array, since SHUTDOWN_CLASSPATH aliases STARTUP_CLASSPATH.
        return mode == IAppServerManager.Mode.SHUTDOWN ?
				Tomcat7Constant.SHUTDOWN_CLASSPATH : Tomcat7Constant.STARTUP_CLASSPATH;
    }
}
