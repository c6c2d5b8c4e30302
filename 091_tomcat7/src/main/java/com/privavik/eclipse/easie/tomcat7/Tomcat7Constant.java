/*
 * Lists the classpath entries used to launch Tomcat 7: the bootstrap and JULI jars under
 * TOMCAT_HOME and tools.jar under JDK_HOME, bracketed by two entries with no path.
 */
package com.privavik.eclipse.easie.tomcat7;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

public interface Tomcat7Constant extends EASIEConstant
{
    ParameterizedArgument[] STARTUP_CLASSPATH =
        {
            new ParameterizedArgument(
                null, "PREPEND_CLASSPATH1", 1, true),
            new ParameterizedArgument(
                "/bin/bootstrap.jar",
                "TOMCAT_HOME",
                1,
                true),
            new ParameterizedArgument(
                "/bin/tomcat-juli.jar",
                "TOMCAT_HOME",
                1,
                true),
            new ParameterizedArgument(
                "/lib/tools.jar",
                "JDK_HOME",
                1,
                true),
            new ParameterizedArgument(
                null,
                "OPT_CLASSPATH1",
                1,
                true)};

    /**
     * Same array object as STARTUP_CLASSPATH, so shutdown and startup share one list and a change
     * to either affects both.
     */
    ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;
}
