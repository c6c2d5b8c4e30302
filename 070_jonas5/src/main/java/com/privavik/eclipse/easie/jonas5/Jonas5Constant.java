/*
 * Holds the argument tables that a launch manager turns, through
 * ParameterizedArgument.convertToStringArray and the plugin's preference store, into the
 * classpath, VM arguments, program arguments and working directory for a JOnAS 5 launch. Start and
 * stop run the same admin class and share one classpath, one VM argument list and one working
 * directory, so the only difference between them is the -start or -stop program argument. Each
 * entry pairs a literal text with the name of a preference value, and either part may be null.
 */
package com.privavik.eclipse.easie.jonas5;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.jonas.JonasConstant;

/**
 * Constants for the JOnAS server launch
 */
public interface Jonas5Constant extends JonasConstant
{
	public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.jonas.configuration"; //$NON-NLS-1$
	
	/**
	 * The start and stop classes are the same; the program arguments alone choose what the
	 * launched process does.
	 */
	public static final String STARTUP_CLASS = "org.ow2.jonas.commands.admin.ClientAdmin";
	public static final String SHUTDOWN_CLASS = "org.ow2.jonas.commands.admin.ClientAdmin";
	
	/**
	 * Entries keep their array order in the classpath, so the jars from the PREPEND_CLASSPATH1
	 * preference come before every JOnAS jar and those from OPT_CLASSPATH1 come last, with
	 * tools.jar resolved from JDK_HOME rather than JONAS_HOME.
	 */
	public static final ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
		new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true), //$NON-NLS-1$
		new ParameterizedArgument("/lib/*.jar", "JONAS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/lib/bootstrap/*.jar", "JONAS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/lib/common/*.jar", "JONAS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/lib/endorsed/*.jar", "JONAS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/lib/ext/*.jar", "JONAS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/lib/internal-ee-tld/*.jar", "JONAS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/conf", "JONAS_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/lib/tools.jar", "JDK_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true) //$NON-NLS-1$
	};

	/**
	 * Shutdown reuses this array, so a change here alters both launches; the first five entries
	 * append a preference value to a -D prefix, the fixed ones carry no key, and OPT_VM_ARGS stays
	 * last so user arguments follow the fixed properties.
	 */
	public static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
		new ParameterizedArgument("-Djonas.root=", "JONAS_HOME", 0, true), //$NON-NLS-1$
		new ParameterizedArgument("-Djonas.base=", "JONAS_BASE", 0, true), //$NON-NLS-1$
		new ParameterizedArgument("-Djava.security.policy=", "SECURITY_POLICY", 0, true), //$NON-NLS-1$
		new ParameterizedArgument("-Djava.security.auth.login.config=", "JAAS_CONFIG", 0, true), //$NON-NLS-1$
		new ParameterizedArgument("-Djava.endorsed.dirs=", "ENDORSED_DIR", 0), //$NON-NLS-1$
		
		new ParameterizedArgument("-Dorg.omg.CORBA.ORBClass=org.jacorb.orb.ORB", null, 0), //$NON-NLS-1$
		new ParameterizedArgument("-Dorg.omg.CORBA.ORBSingletonClass=org.jacorb.orb.ORBSingleton", null, 0), //$NON-NLS-1$
		new ParameterizedArgument("-Dorg.omg.PortableInterceptor.ORBInitializerClass.standard_init=org.jacorb.orb.standardInterceptors.IORInterceptorInitializer", null, 0), //$NON-NLS-1$
		new ParameterizedArgument("-Dcom.sun.CORBA.ORBDynamicStubFactoryFactoryClass=com.sun.corba.se.impl.presentation.rmi.StubFactoryFactoryStaticImpl", null, 0), //$NON-NLS-1$
		
		new ParameterizedArgument("-Dipojo.log.level=ERROR", null, 0), //$NON-NLS-1$
		new ParameterizedArgument("-Djonas.name=jonas", null, 0), //$NON-NLS-1$
		new ParameterizedArgument("-Ddomain.name=jonas", null, 0), //$NON-NLS-1$
		new ParameterizedArgument("-Djonas.felix.tui.enabled=false", null, 0, true), //$NON-NLS-1$
		new ParameterizedArgument("-Djonas.felix.gui.enabled=false", null, 0, true), //$NON-NLS-1$
		new ParameterizedArgument("-Djonas.cache.clean=false", null, 0, true), //$NON-NLS-1$
		new ParameterizedArgument(null, "OPT_VM_ARGS", 0) //$NON-NLS-1$
	};

	/**
	 * "-start" always comes before any user-supplied OPT_PROGRAM_ARGS.
	 */
	public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
		new ParameterizedArgument("-start", null, 0), //$NON-NLS-1$
		new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0) //$NON-NLS-1$
	};

	/**
	 * Resolved to a plain directory string by getParameterString on the plugin's preference store,
	 * so the process runs from the JONAS_HOME setting.
	 */
	public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(null, "JONAS_HOME", 1, true); //$NON-NLS-1$

	/**
	 * Both aliases point to the same array objects rather than copies, so editing an element
	 * through either name changes startup and shutdown together.
	 */
	public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;
	public static final ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;
	/**
	 * Unlike startup, shutdown appends no OPT_PROGRAM_ARGS.
	 */
	public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
		new ParameterizedArgument("-stop", null, 0), //$NON-NLS-1$
	};

	public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
