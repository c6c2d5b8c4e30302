package com.privavik.eclipse.easie.resin2;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.resin.ResinConstant;

/**
 * Resin 2 launch settings: the classpath of its HttpServer (the JDK's tools and the jars of the
 * Resin home's lib directory), between the user's prepended and appended entries.
 */
public interface Resin2Constant extends ResinConstant {

    ParameterizedArgument[] STARTUP_CLASSPATH = {
        new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true), //$NON-NLS-1$
        new ParameterizedArgument("/jre/lib/rt.jar", JDK_HOME_KEY, 1, true), //$NON-NLS-1$
        new ParameterizedArgument("/lib/tools.jar", JDK_HOME_KEY, 1, true), //$NON-NLS-1$
        new ParameterizedArgument("/lib/*.jar", RESIN_HOME_KEY, 1, true), //$NON-NLS-1$
        new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true), //$NON-NLS-1$
    };
}
