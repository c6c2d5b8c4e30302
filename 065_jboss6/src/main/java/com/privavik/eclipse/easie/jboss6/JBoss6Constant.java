/*
 * Holds the JBoss 6 argument templates that the manager uses to build launch commands. Each
 * ParameterizedArgument pairs a literal text with a preference key. There are separate arrays for
 * the startup classpath and the startup JVM options.
 */
package com.privavik.eclipse.easie.jboss6;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.jboss.JBossConstant;

/**
 * Represents a JBoss 6 constant.
 */
public interface JBoss6Constant extends JBossConstant {

    /**
     * JBoss6LauncherPlugin.isConfigured writes this preference, and the java.endorsed.dirs entry
     * in STARTUP_VM_ARGS reads it, so both sides must use this constant.
     */
    public static final String ENDORSED_DIRS_KEY = "ENDORSED_DIRS"; //$NON-NLS-1$
    
    /**
     * Entries are listed in this order: prepended classpath, the JDK tools.jar, the JBoss run.jar,
     * then the optional classpath.
     */
    public static final ParameterizedArgument[] STARTUP_CLASSPATH =
        new ParameterizedArgument[] {
            new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true), //$NON-NLS-1$
            new ParameterizedArgument("/lib/tools.jar", "JDK_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
            new ParameterizedArgument("/bin/run.jar", "JBOSS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
            new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true) //$NON-NLS-1$
        };
    
    
    public static final ParameterizedArgument[] STARTUP_VM_ARGS = 
        new ParameterizedArgument[] {
            new ParameterizedArgument("-Djboss.home=", "JBOSS_HOME", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
            new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0), //$NON-NLS-1$ //$NON-NLS-2$
            new ParameterizedArgument("-Djava.endorsed.dirs=", ENDORSED_DIRS_KEY, 0), //$NON-NLS-1$
            new ParameterizedArgument(null, "OPT_JVM_PROPS", 0), //$NON-NLS-1$
            new ParameterizedArgument(null, "OPT_JVM_ARGS", 0) //$NON-NLS-1$
        };
}
