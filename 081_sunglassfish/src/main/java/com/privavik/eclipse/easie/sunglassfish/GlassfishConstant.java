/*
 * Holds the fixed launch recipe for GlassFish: classpath entries, JVM options, program arguments
 * and working directory. Each is a ParameterizedArgument that pairs literal text with a named
 * parameter such as SUN_HOME, JDK_HOME or SUN_DOMAIN_NAME. GlassfishManager picks the startup or
 * shutdown set by mode. The shutdown classpath, JVM options and directory are the very same
 * objects as the startup ones, so the two launches differ only in their program arguments: start
 * versus stop plus the domain name.
 */
package com.privavik.eclipse.easie.sunglassfish;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunConstant;

/**
 * Fields in an interface are implicitly public, static and final, so the explicit static on
 * STARTUP_CLASSPATH adds nothing; final fixes the references, but the array contents stay
 * writable.
 */
public interface GlassfishConstant extends SunConstant {

	/**
	 * Classpath in launch order. A PREPEND_CLASSPATH1 slot with no literal text comes first. Next
	 * come jars under the SUN_HOME parameter from lib, imq/lib, javadb/lib and the ant and jmsra
	 * subfolders, then tools.jar under JDK_HOME. An OPT_CLASSPATH1 slot with no literal text comes
	 * last. Every entry passes 1 and true as its last two constructor values. New jars placed
	 * between the two open slots keep that bracketing.
	 */
	static ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
		new ParameterizedArgument( null, "PREPEND_CLASSPATH1", 1, true ),
		new ParameterizedArgument( "/lib/activation.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/admin-cli.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-admin.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-cmp.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-deployment-client.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-ext.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-jstl.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-jwsacc.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-launch.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-rt.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-tags.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-upgrade.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/appserv-ws.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/com-sun-commons-launcher.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/com-sun-commons-logging.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/dbschema.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/j2ee-svc.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/j2ee.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/javaee.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/jhall.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/jmxremote_optional.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/jsf-impl.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/mail.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/sun-appserv-ant.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/toplink-essentials-agent.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/toplink-essentials.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/fscontext.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/imq.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/imqadmin.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/imqbroker.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/imqjmx.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/imqservlet.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/imqutil.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/imqxm.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/jaxm-api.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/imq/lib/jms.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/javadb/lib/derby.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/javadb/lib/derbyTesting.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/javadb/lib/derbyclient.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/javadb/lib/derbynet.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/javadb/lib/derbytools.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/ant/lib/ant.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/install/applications/jmsra/imqjmsra.jar", "SUN_HOME", 1, true ),
		new ParameterizedArgument( "/lib/tools.jar", "JDK_HOME", 1, true ),
		new ParameterizedArgument( null, "OPT_CLASSPATH1", 1, true ),
	};
	
	/**
	 * JVM options, each built with the int value 0. Entries ending in = are paired with a
	 * parameter, e.g. -Ddomain.name= with SUN_DOMAIN_NAME and -Dcom.sun.aas.installRoot= with
	 * SUN_HOME. Entries with a null parameter are complete options as written. Some use the
	 * four-value constructor with true, others the three-value one. -Xmx512m caps the heap at 512
	 * MB. -XX:NewRatio=2 makes the old generation twice the young one, so the young generation
	 * gets a third of the heap. The RMI gcInterval of 3600000 ms is one hour. The list ends with
	 * open OPT_JVM_PROPS and OPT_JVM_ARGS slots.
	 */
	ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
		new ParameterizedArgument( "-client", null, 0 ),
		new ParameterizedArgument( "-Xmx512m", null, 0 ),
		new ParameterizedArgument( "-XX:NewRatio=2", null, 0 ),
		new ParameterizedArgument( "-Djava.ext.dirs=", "EXT_DIRS", 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.configName=server-config", null, 0 ),
		new ParameterizedArgument( "-Ddomain.name=", "SUN_DOMAIN_NAME", 0 ),
		new ParameterizedArgument( "-Djavax.net.ssl.keyStore=", "KEYSTORE", 0, true ),
		new ParameterizedArgument( "-Djmx.invoke.getters=true", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.enterprise.config.config_environment_factory_class=com.sun.enterprise.config.serverbeans.AppserverConfigEnvironmentFactory", null, 0 ),
		new ParameterizedArgument( "-Djavax.management.builder.initial=com.sun.enterprise.admin.server.core.jmx.AppServerMBeanServerBuilder", null, 0 ),
		new ParameterizedArgument( "-Djava.security.auth.login.config=", "LOGIN_CONFIG", 0, true ),
		new ParameterizedArgument( "-Djava.security.policy=", "SECURITY_POLICY", 0, true ),
		new ParameterizedArgument( "-Dcom.sun.enterprise.taglisteners=jsf-impl.jar", null, 0 ),
		new ParameterizedArgument( "-Dsun.rmi.dgc.server.gcInterval=3600000", null, 0 ),
		new ParameterizedArgument( "-Dsun.rmi.dgc.client.gcInterval=3600000", null, 0 ),
		new ParameterizedArgument( "-Djava.endorsed.dirs=", "ENDORSED_DIRS", 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.instanceRoot=", "SUN_DOMAIN", 0, true ),
		new ParameterizedArgument( "-Djava.util.logging.manager=com.sun.enterprise.server.logging.ServerLogManager", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.enterprise.overrideablejavaxpackages=javax.xml.bind,javax.help,javax.portlet", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.enterprise.taglibs=appserv-jstl.jar,jsf-impl.jar", null, 0 ),
		new ParameterizedArgument( "-Djdbc.drivers=org.apache.derby.jdbc.ClientDriver", null, 0 ),
		new ParameterizedArgument( "-Djavax.net.ssl.trustStore=", "TRUST_STORE", 0, true ),
		new ParameterizedArgument( "-Dcom.sun.aas.configRoot=", "SUN_CONFIG", 0, true ),
		new ParameterizedArgument( "-Djava.library.path=", "LIBRARY_PATH", 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.instanceName=", "SUN_SERVER_NAME", 0, true ),
		new ParameterizedArgument( "-Dcom.sun.aas.processLauncher=SE", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.verboseMode=true", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.classloader.optionalOverrideableChain=appserv-ws.jar,commons-logging.jar,commons-launcher.jar", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.classloader.appserverChainJars=admin-cli.jar,admin-cli-ee.jar,dbschema.jar,j2ee-svc.jar", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.classloader.serverClassPath.ee=%HADB_HOME%/lib/hadbjdbc4.jar,%GLASSFISH_HOME%/lib/SUNWjdmk/5.1/lib/jdmkrt.jar,%HADB_HOME%/lib/dbstate.jar,%HADB_HOME%/lib/hadbm.jar,%HADB_HOME%/lib/hadbmgt.jar,%MFWK_HOME%/lib/mfwk_instrum_tk.jar", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.aas.domainName=", "SUN_DOMAIN_NAME", 0, true ),
		new ParameterizedArgument( "-Dcom.sun.aas.classloader.sharedChainJars=javaee.jar,%JAVA_HOME%/lib/tools.jar,install/applications/jmsra/imqjmsra.jar,com-sun-commons-launcher.jar,%GLASSFISH_HOME%/imq/lib/jaxm-api.jar,%GLASSFISH_HOME%/imq/lib/fscontext.jar,%GLASSFISH_HOME%/imq/lib/imqbroker.jar,%GLASSFISH_HOME%/imq/lib/imqjmx.jar,%GLASSFISH_HOME%/imq/lib/imqxm.jar,%GLASSFISH_HOME%/lib/ant/lib/ant.jar,appserv-ws.jar,mail.jar,jsf-api.jar,jsf-impl.jar,appserv-jstl.jar,appserv-env.jar,jmxremote_optional.jar,%GLASSFISH_HOME%/lib/SUNWjdmk/5.1/lib/jdmkrt.jar,commons-logging.jar,activation.jar,appserv-rt.jar,appserv-admin.jar,appserv-cmp.jar", null, 0, true ),
		new ParameterizedArgument( "-Dcom.sun.aas.classloader.sharedChainJars.ee=appserv-se.jar,appserv-ee.jar,%HADB_HOME%/lib/dbstate.jar,%HADB_HOME%/lib/hadbjdbc4.jar,jgroups-all.jar,%MFWK_HOME%/lib/mfwk_instrum_tk.jar", null, 0, true ),
		new ParameterizedArgument( "-Dcom.sun.aas.classloader.serverClassPath=%GLASSFISH_HOME%/lib/install/applications/jmsra/imqjmsra.jar,%GLASSFISH_HOME%/imq/lib/jaxm-api.jar,%GLASSFISH_HOME%/imq/lib/fscontext.jar,%GLASSFISH_HOME%/imq/lib/imqbroker.jar,%GLASSFISH_HOME%/imq/lib/imqjmx.jar,%GLASSFISH_HOME%/lib/ant/lib/ant.jar,%GLASSFISH_HOME%/lib/SUNWjdmk/5.1/lib/jdmkrt.jar", null, 0, true ),
		new ParameterizedArgument( "-Dcom.sun.aas.installRoot=", "SUN_HOME", 0, true ),
		new ParameterizedArgument( "-Dcom.sun.aas.ServerClassPath=-cp;%GLASSFISH_HOME%/lib/appserv-launch.jar", null, 0 ),
		new ParameterizedArgument( "-Dcom.sun.enterprise.server.ss.ASQuickStartup=false", null, 0 ),
		new ParameterizedArgument( "-DJAVA_HOME=", "JDK_HOME", 0, true),
		new ParameterizedArgument( "-DGLASSFISH_HOME=", "SUN_HOME", 0, true ),
		new ParameterizedArgument( null, "OPT_JVM_PROPS", 0 ),
		new ParameterizedArgument( null, "OPT_JVM_ARGS", 0 )
	};

	/**
	 * Arguments passed to the main class on startup: the literal start command, then the open
	 * OPT_PROGRAM_ARGS slot.
	 */
	ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument( "start", null, 0 ),
			new ParameterizedArgument( null, "OPT_PROGRAM_ARGS", 0 ),
	};

	/**
	 * Working directory for both modes: the bin folder paired with the SUN_HOME parameter.
	 * GlassfishManager.getDirectory returns it whatever the mode.
	 */
	ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument( "/bin", "SUN_HOME", 1, true );

	/**
	 * This is the same array object as STARTUP_CLASSPATH, not a copy, so writing an element
	 * through either name changes both launches.
	 */
	ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

	/**
	 * This also shares STARTUP_VM_ARGS, so shutdown runs with the same heap settings and system
	 * properties as startup.
	 */
	ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;

	/**
	 * Shutdown differs only here: the literal stop command, followed by the SUN_DOMAIN_NAME
	 * parameter that -Ddomain.name= and -Dcom.sun.aas.domainName= also use on startup.
	 */
	ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument( "stop", null, 0 ),
			new ParameterizedArgument( null, "SUN_DOMAIN_NAME", 0 ),
	};

	/**
	 * This is the same object as STARTUP_DIRECTORY_ARG.
	 */
	ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
}
