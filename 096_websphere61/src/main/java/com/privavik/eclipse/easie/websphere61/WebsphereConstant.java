/*
 * Holds the launch data for a WebSphere 6.1 server: the main class, the keys under which
 * configured values are stored, message keys for prompts and launcher page text, and ordered
 * tables of ParameterizedArgument entries for the classpath, JVM options and program arguments.
 * Each table entry pairs a literal piece of text, such as an option prefix or a path fragment,
 * with a key for a configured value, or carries only one of the two. Shutdown reuses the startup
 * classpath, JVM options and working directory, and differs only in its program arguments.
 */
package com.privavik.eclipse.easie.websphere61;

import com.privavik.eclipse.core.ParameterizedArgument;

import java.io.File;

public interface WebsphereConstant  extends
		com.privavik.eclipse.easie.websphere.WebsphereConstant {

	/**
	 * Dotted root name for the configuration property file of this server type.
	 */
	public final static String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.websphere61.configuration"; //$NON-NLS-1$

	/**
	 * Main class started first; the STARTUP_PROGRAM_ARGS entries are the arguments passed to it.
	 */
	public final static String STARTUP_CLASS = "com.ibm.wsspi.bootstrap.WSPreLauncher"; //$NON-NLS-1$

	/**
	 * The string values of these keys are the names that are looked up, so changing a value
	 * changes which configured entry the arguments below read.
	 */
	public final static String PROFILE_ROOT_KEY = "PROFILE_ROOT"; //$NON-NLS-1$

	public final static String BOOT_CLASSPATH_KEY = "BOOT_CLASSPATH"; //$NON-NLS-1$

	public final static String NODENAME_KEY = "NODENAME"; //$NON-NLS-1$

	public final static String CELLNAME_KEY = "CELLNAME"; //$NON-NLS-1$

	public final static String SERVERNAME_KEY = "SERVERNAME"; //$NON-NLS-1$

	public final static String JDK_HOME_KEY = "JDK_HOME"; //$NON-NLS-1$
	
	public final static String DERBY_HOME_KEY = "DERBY_HOME"; //$NON-NLS-1$
	
	/**
	 * Unlike JDK_HOME_KEY and the keys above it, the values from here through PYTHON_CACHE_DIR_KEY
	 * keep the "_KEY" suffix inside the string, so configured entries must use that full name.
	 */
	public final static String ITP_LOCATION_KEY = "ITP_LOCATION_KEY"; //$NON-NLS-1$
	
	public final static String SECURITY_CONFIG_KEY = "SECURITY_CONFIG_KEY"; //$NON-NLS-1$
	
	public final static String SECURITY_POLICY_KEY = "SECURITY_POLICY_KEY"; //$NON-NLS-1$
	
	public final static String OSGI_CONFIG_AREA_KEY = "OSGI_CONFIG_AREA_KEY"; //$NON-NLS-1$
	
	public final static String PYTHON_CACHE_DIR_KEY = "PYTHON_CACHE_DIR_KEY"; //$NON-NLS-1$

	/**
	 * These are message keys, not value keys: they name the prompt texts for the server, node,
	 * cell and profile root settings.
	 */
	public final static String SERVERNAME_PROMPT_KEY = "prompt.servername"; //$NON-NLS-1$

	public final static String NODENAME_PROMPT_KEY = "prompt.nodename"; //$NON-NLS-1$

	public final static String CELLNAME_PROMPT_KEY = "prompt.cellname"; //$NON-NLS-1$

	public final static String PROFILE_ROOT_PROMPT_KEY = "prompt.profileroot"; //$NON-NLS-1$
	
	
	/**
	 * Launcher page text keys for an upgrade link and its icon label.
	 */
	public static final String WEBSPHERE_LAUNCHER__LINK_BLUE_UPGRADE = "launcher.page.link.blue.upgrade"; //$NON-NLS-1$

	public final static String WEBSPHERE_LAUNCHER__ICON_TEXT_BLUE_UPGRADE = "launcher.page.icon.text.blue.upgrade"; //$NON-NLS-1$

	/**
	 * Classpath in search order: an optional prepended entry, the profile's and the install's
	 * properties directories, the install's startup and runtime jars, two batch jars under
	 * deploytool/itp, the JDK's lib/tools.jar, and an optional trailing entry. Because the JVM
	 * takes the first match when resolving a class, reordering entries can change which copy of a
	 * class is loaded.
	 */
	public final static ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
			new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "properties", PROFILE_ROOT_KEY, 1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "properties", "WEBSPHERE_HOME", 1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "lib" + File.separator //$NON-NLS-1$
					+ "startup.jar", "WEBSPHERE_HOME", 1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "lib" + File.separator //$NON-NLS-1$
					+ "bootstrap.jar", "WEBSPHERE_HOME", 1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "lib" + File.separator //$NON-NLS-1$
					+ "j2ee.jar", "WEBSPHERE_HOME", 1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "lib" + File.separator //$NON-NLS-1$
					+ "lmproxy.jar", "WEBSPHERE_HOME",
					1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "lib" + File.separator //$NON-NLS-1$
					+ "urlprotocols.jar", "WEBSPHERE_HOME",
					1, true), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "deploytool" + File.separator + "itp" + File.separator + "batchboot.jar", "WEBSPHERE_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new ParameterizedArgument(File.separator + "deploytool" + File.separator + "itp" + File.separator + "batch2.jar", "WEBSPHERE_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new ParameterizedArgument(File.separator + "lib" + File.separator //$NON-NLS-1$
					+ "tools.jar", WebsphereConstant.JDK_HOME_KEY, 1, true), //$NON-NLS-1$
			new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true) }; //$NON-NLS-1$ 
	
	/**
	 * JVM options in this order: the boot classpath prepend, class-sharing and OSGi settings, and
	 * system properties that point the server at its profile, install, Derby, ITP and security
	 * files. These are followed by ws.ext.dirs, the library path and debug mode. The free-form
	 * OPT_JVM_PROPS and OPT_JVM_ARGS entries come last, after every fixed option. Both server.root
	 * and user.install.root take the PROFILE_ROOT value, while osgi.install.area and
	 * was.install.root take WEBSPHERE_HOME.
	 */
	public final static ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument("-Xbootclasspath/p:", //$NON-NLS-1$
					BOOT_CLASSPATH_KEY, 0),
			new ParameterizedArgument("-Xquickstart", null, 0), //$NON-NLS-1$
			new ParameterizedArgument("-Declipse.security", null, 0, false), //$NON-NLS-1$
			new ParameterizedArgument("-Dosgi.install.area=", //$NON-NLS-1$
					"WEBSPHERE_HOME", 0, true),
			new ParameterizedArgument("-Dpython.cachedir=", //$NON-NLS-1$
					PYTHON_CACHE_DIR_KEY, 0, true),
			new ParameterizedArgument("-Dosgi.configuration.area=", //$NON-NLS-1$
					OSGI_CONFIG_AREA_KEY, 0, true),
			new ParameterizedArgument("-Dosgi.framework.extensions=com.ibm.cds", null, 0, false),
			new ParameterizedArgument("-Xshareclasses:name=webspherev61,nonFatal", //$NON-NLS-1$
					null, 0, false),
			new ParameterizedArgument("-Dibm.websphere.internalClassAccessMode=allow", //$NON-NLS-1$
					null, 0, false),
			new ParameterizedArgument("-Djavax.management.builder.initial=com.ibm.ws.management.PlatformMBeanServerBuilder", null, 0, false),
			new ParameterizedArgument("-Dserver.root=", //$NON-NLS-1$
					PROFILE_ROOT_KEY, 0, true),
			new ParameterizedArgument("-Dderby.system.home=",
					DERBY_HOME_KEY, 0, true),
			new ParameterizedArgument("-Djava.util.logging.configureByServer=true", 
					null, 0),
			new ParameterizedArgument("-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager", 
					null, 0),
			new ParameterizedArgument("-Duser.install.root=",
					PROFILE_ROOT_KEY, 0, true),
			new ParameterizedArgument("-Dcom.ibm.itp.location=",
					ITP_LOCATION_KEY, 0, true),
			new ParameterizedArgument("-Dwas.install.root=", //$NON-NLS-1$
					"WEBSPHERE_HOME", 0, true),
			new ParameterizedArgument("-Djava.security.auth.login.config=", 
					SECURITY_CONFIG_KEY, 0, true),
			new ParameterizedArgument("-Djava.security.policy=", 
					SECURITY_POLICY_KEY, 0, true),
			new ParameterizedArgument("-Dws.ext.dirs=", //$NON-NLS-1$
					"EXTERNAL_DIRS", 0), new ParameterizedArgument("-Djava.library.path=", //$NON-NLS-1$
					"LIBRARY_PATH", 0), //$NON-NLS-1$
			new ParameterizedArgument("-Dwas.debug.mode=", "DEBUG", 0),
			new ParameterizedArgument(null, "OPT_JVM_PROPS", 0),
			new ParameterizedArgument(null, "OPT_JVM_ARGS", 0) };
	
	/**
	 * The -application switch names WSLauncher, which is followed by the runtime server class, the
	 * profile's config directory, and then the cell, node and server names. These values carry no
	 * option names, so only their position identifies them, and the order must be kept.
	 */
	public final static ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument("-nosplash", null, 0), //$NON-NLS-1$
			new ParameterizedArgument("-application", null, 0), //$NON-NLS-1$
			new ParameterizedArgument("com.ibm.ws.bootstrap.WSLauncher", null, 0), //$NON-NLS-1$
			new ParameterizedArgument("com.ibm.ws.runtime.WsServer", null, 0), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "config", //$NON-NLS-1$
					PROFILE_ROOT_KEY, 1, true),
			new ParameterizedArgument(null, CELLNAME_KEY, 0),
			new ParameterizedArgument(null, NODENAME_KEY, 0),
			new ParameterizedArgument(null, SERVERNAME_KEY, 0),
			new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0)};

	/**
	 * Working directory for the launch, built from the WEBSPHERE_HOME value and the bin fragment.
	 */
	public final static ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(
			File.separator + "bin", "WEBSPHERE_HOME", //$NON-NLS-1$
			1);

	/**
	 * This is the same array object as STARTUP_CLASSPATH, not a copy, so changing an element
	 * through either name changes both launches.
	 */
	public final static ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

	/**
	 * Likewise shares the STARTUP_VM_ARGS array object, so edits apply to startup and shutdown
	 * alike.
	 */
	public final static ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;

	/**
	 * Shutdown runs WsServerStop with the same config directory, cell, node and server name
	 * entries as startup, followed by SHUTDOWN_ARGS. Unlike startup, it has no -nosplash or
	 * -application entries.
	 */
	public final static ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument(
					"com.ibm.ws.management.tools.WsServerStop", null, 0), //$NON-NLS-1$
			new ParameterizedArgument(File.separator + "config", //$NON-NLS-1$
					PROFILE_ROOT_KEY, 1, true),
			new ParameterizedArgument(null, CELLNAME_KEY, 0), //$NON-NLS-1$
			new ParameterizedArgument(null, NODENAME_KEY, 0), //$NON-NLS-1$
			new ParameterizedArgument(null, SERVERNAME_KEY, 0), //$NON-NLS-1$
			new ParameterizedArgument(null, "SHUTDOWN_ARGS",
					1) }; //$NON-NLS-1$

	/**
	 * Shares the startup working directory object.
	 */
	public final static ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
