/*
 * Holds the Resin 4 main class name and the argument templates that Resin4Manager turns into a
 * classpath and JVM arguments, using the plugin's preference store.
 */
package com.privavik.eclipse.easie.resin4;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.resin.ResinConstant;

public interface Resin4Constant extends ResinConstant {
	public static final String STARTUP_CLASS = "com.caucho.server.resin.Resin";
	
	/**
	 * Entries are kept in this order, so prepended entries come before the JDK jars, then the
	 * Resin lib jars, and optional entries come last; keys such as RESIN_HOME are the ones
	 * isConfigured reads from the preferences.
	 */
	public static final ParameterizedArgument STARTUP_CLASSPATH[] = {
		new ParameterizedArgument( null,  "PREPEND_CLASSPATH1", 1, true ),
		new ParameterizedArgument( "/jre/lib/rt.jar", "JDK_HOME", 1, true ),
		new ParameterizedArgument( "/lib/tools.jar", "JDK_HOME", 1, true ),
		new ParameterizedArgument( "/lib/*.jar", "RESIN_HOME", 1, true ),
		new ParameterizedArgument( null, "OPT_CLASSPATH1", 1, true ),
	};

	public static final ParameterizedArgument STARTUP_VM_ARGS[] = { 
		new ParameterizedArgument( "-Dresin.home=", "RESIN_HOME", 0, true ),
		new ParameterizedArgument( "-Djava.library.path=", "LIBRARY_PATH", 0 ),
		new ParameterizedArgument( "-Djava.util.logging.manager=com.caucho.log.LogManagerImpl", null, 0 ),
		new ParameterizedArgument( null, "OPT_VM_ARGS", 0 ),
	};
}
