package com.privavik.eclipse.easie.weblogic9;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.weblogic.WeblogicConstant;

/**
 * Weblogic 90 server extensions
 */
public interface Weblogic9Constant extends WeblogicConstant {
	/**
	 * Class to use for shutting down weblogic
	 */
	public static final String SHUTDOWN_CLASS = "weblogic.WLST"; //$NON-NLS-1$

	/**
	 * Weblogic specific defined key 
	 */
	public static final String WLS_SERVER_DIRECTORY_KEY = "SERVER_DIRECTORY"; //$NON-NLS-1$	
	/**
	 * Weblogic specific defined key 
	 */
	public static final String WLS_INTEGRATION_DIRECTORY_KEY = "INTEGRATION_DIRECTORY"; //$NON-NLS-1$
	/**
	 * Weblogic specific defined key 
	 */
	public static final String WLS_EXT_DIRS_KEY = "EXT_DIRS_KEY"; //$NON-NLS-1$

	/**
	 * The classpath to use to launch Weblogic9.
	 */
	public static final ParameterizedArgument[] CLASSPATH = {
		new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true), //$NON-NLS-1$
		new ParameterizedArgument("/patch_weblogic901/profiles/default/sys_manifest_classpath/weblogic_patch.jar", "BEA_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/lib/tools.jar", "JDK_HOME", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/server/lib/weblogic_sp.jar", "ROOT_DIRECTORY", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/server/lib/weblogic.jar", "ROOT_DIRECTORY", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/common/eval/pointbase/lib/pbclient51.jar", "ROOT_DIRECTORY", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/server/lib/xqrl.jar", "ROOT_DIRECTORY", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("/integration/lib/util.jar", "ROOT_DIRECTORY", 1, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true), //$NON-NLS-1$
	};
	
	/**
	 * The VM arguments used to launch Weblogic9.
	 */
	public static final ParameterizedArgument[] STARTUP_VM_ARGS = {
		new ParameterizedArgument("-DJAVA_HOME=", "JDK_HOME", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-DBEA_HOME=", "BEA_HOME", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-DWL_HOME=", "DOMAIN_DIRECTORY", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-DWLS_HOME=%WL_HOME%/server", null, 0, true), //$NON-NLS-1$
		new ParameterizedArgument("-DDOMAIN_HOME=", "DOMAIN_DIRECTORY", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Djava.security.auth.login.config=", "LOGIN_CONFIG", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Djava.security.auth.policy=", "LOGIN_CONFIG", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Djava.security.policy=", "POLICY_FILE", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dweblogic.management.discover=", "IS_MANAGED", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dplatform.home=", "ROOT_DIRECTORY", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dwls.home=", "SERVER_DIRECTORY", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dwli.home=", "INTEGRATION_DIRECTORY", 0, true), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dweblogic.Name=", "SERVER_NAME", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dweblogic.management.username=", "ADMIN_USER", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dweblogic.management.password=", "ADMIN_PASSWORD", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument("-Dweblogic.ext.dirs=", "EXT_DIRS_KEY", 0), //$NON-NLS-1$ //$NON-NLS-2$
		new ParameterizedArgument(null, "OPT_JVM_PROPS", 0), //$NON-NLS-1$
		new ParameterizedArgument(null, "OPT_JVM_ARGS", 0), //$NON-NLS-1$
	};

	/**
	 * The classpath to use to shutdown Weblogic9.
	 */
	public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = CLASSPATH;
	
	/**
	 * The program args used to shutdown weblogic
	 */
	public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = {
		new ParameterizedArgument("shutdown.py", null, 0),//$NON-NLS-1$
	};

	/**
	 * The directory the server is started from.
	 */
	public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(null, "STARTUP_DIR", 1, true);
}
