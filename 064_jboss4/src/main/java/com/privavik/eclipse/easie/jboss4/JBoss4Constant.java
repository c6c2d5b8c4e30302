package com.privavik.eclipse.easie.jboss4;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.jboss.JBossConstant;

/**
 * Specification for all constants used by the JBoss 4 plugin.
 * 
 */
public interface JBoss4Constant extends JBossConstant {

	/**
	 * Preference key for the Endorsed folder.
	 */
	public static final String ENDORSED_DIRS_KEY = "ENDORSED_DIRS"; //$NON-NLS-1$

	/**
	 * Classpath used to startup JBoss
	 */
	public static final ParameterizedArgument[] STARTUP_CLASSPATH = {
			new ParameterizedArgument(
					null, "PREPEND_CLASSPATH1", 1, true), //$NON-NLS-1$
			new ParameterizedArgument(
					"/lib/tools.jar", "JDK_HOME", 1, //$NON-NLS-1$ //$NON-NLS-2$
					true),
			new ParameterizedArgument(
					"/bin/run.jar", "JBOSS_HOME", 1, //$NON-NLS-1$ //$NON-NLS-2$
					true),
			new ParameterizedArgument(null,	"OPT_CLASSPATH1", //$NON-NLS-1$
					1, true) };

	/**
	 * VM arguments to use when starting JBoss
	 */
	public static final ParameterizedArgument[] STARTUP_VM_ARGS = {
			new ParameterizedArgument("-Djboss.home=", //$NON-NLS-1$
					"JBOSS_HOME", 0, true), //$NON-NLS-1$
			new ParameterizedArgument("-Djava.library.path=", //$NON-NLS-1$
					"LIBRARY_PATH", 0), //$NON-NLS-1$
			new ParameterizedArgument("-Djava.endorsed.dirs=", //$NON-NLS-1$
					JBoss4Constant.ENDORSED_DIRS_KEY, 0),
			new ParameterizedArgument(null,
					"OPT_JVM_PROPS", 0), //$NON-NLS-1$
			new ParameterizedArgument(null,
					"OPT_JVM_ARGS", 0) //$NON-NLS-1$
	};

}
