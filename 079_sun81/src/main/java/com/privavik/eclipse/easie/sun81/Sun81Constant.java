/*
 * Holds the fixed launch templates for the Sun 8.1 server that Sun81Manager hands out by mode:
 * classpath, JVM arguments, program arguments and working directory. Each entry is a
 * ParameterizedArgument that holds a literal, a parameter name, or both. A null literal marks an
 * entry that carries only a named parameter, and a null name marks a fixed literal. Shutdown
 * reuses the startup classpath, JVM arguments and directory as the very same array and object, and
 * differs only in its program arguments.
 */
package com.privavik.eclipse.easie.sun81;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunConstant;

/**
 * Defines constants and templates for the Sun servers.
 */
public interface Sun81Constant extends SunConstant {

    /**
     * Startup classpath in search order: the JVM loads the first class it finds, so jars earlier
     * in the array win over later ones that hold the same class. The first entry carries only
     * PREPEND_CLASSPATH1 and the last only OPT_CLASSPATH1, which places those parameters before
     * and after the fixed jars. Every other entry pairs a path with SUN_HOME, except tools.jar,
     * which is paired with JDK_HOME, and all entries here use 1 and true.
     */
    ParameterizedArgument[] STARTUP_CLASSPATH = {
            new ParameterizedArgument(null, "PREPEND_CLASSPATH1",
                    1, true),
            new ParameterizedArgument("/lib/appserv-rt.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/activation.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/admin-cli.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/appserv-admin.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/appserv-cmp.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/appserv-ext.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/appserv-jstl.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/appserv-upgrade.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/commons-launcher.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/commons-logging.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/dom.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/j2ee-svc.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/j2ee.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jax-qname.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jaxr-api.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jaxr-impl.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jaxrpc-api.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jaxrpc-impl.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jmxremote.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jmxremote_optional.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jsf-api.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/jsf-impl.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/mail.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/relaxngDatatype.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/rmissl.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/saaj-api.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/saaj-impl.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/xalan.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/xercesImpl.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/xsdlib.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/tools.jar", "JDK_HOME",
                    1, true),
            new ParameterizedArgument("/lib/install/applications/jmsra/imqjmsra.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/imq/lib/jaxm-api.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/imq/lib/fscontext.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/lib/ant/lib/ant.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/pointbase/lib/pbclient.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument("/pointbase/lib/pbembedded.jar", "SUN_HOME",
                    1, true),
            new ParameterizedArgument(null, "OPT_CLASSPATH1",
                    1, true) };
    /**
     * JVM arguments for the server process. Entries whose literal ends in '=', such as
     * -Ddomain.name= with SUN_DOMAIN_NAME, pair a property prefix with the parameter that supplies
     * its value. Entries with a null name are complete settings, for example both RMI distributed
     * garbage collection intervals, fixed at 3600000 ms, which is one hour. Several XML parser and
     * transformer factory properties name the JDK's internal com.sun.org.apache classes.
     * OPT_JVM_PROPS and OPT_JVM_ARGS come last with no literal, after every fixed setting.
     */
    ParameterizedArgument[] STARTUP_VM_ARGS = {
            new ParameterizedArgument("-Djava.ext.dirs=", "EXT_DIRS",
                    0),
			new ParameterizedArgument("-Djavax.xml.parsers.SAXParserFactory=com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl",
					null, 0),
            new ParameterizedArgument("-Dcom.sun.aas.configName=server-config",
                    null, 0),
            new ParameterizedArgument("-Dorg.xml.sax.parser=org.xml.sax.helpers.XMLReaderAdapter",
                    null, 0),
            new ParameterizedArgument("-Ddomain.name=", "SUN_DOMAIN_NAME",
                    0),
            new ParameterizedArgument("-Djavax.net.ssl.keyStore=", "KEYSTORE",
                    0, true),
            new ParameterizedArgument("-Djmx.invoke.getters=true",
                    null, 0),
            new ParameterizedArgument("-Dcom.sun.enterprise.config.config_environment_factory_class=com.sun.enterprise.config.serverbeans.AppserverConfigEnvironmentFactory",
                    null, 0),
            new ParameterizedArgument("-Djavax.xml.parsers.DocumentBuilderFactory=com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl",
                    null, 0),
			new ParameterizedArgument("-Djavax.management.builder.initial=com.sun.enterprise.admin.server.core.jmx.AppServerMBeanServerBuilder",
					null, 0),
            new ParameterizedArgument("-Djava.security.auth.login.config=",
                    "LOGIN_CONFIG", 0, true),
            new ParameterizedArgument("-Djava.security.policy=",
                    "SECURITY_POLICY", 0, true),
            new ParameterizedArgument("-Dorg.xml.sax.driver=com.sun.org.apache.xerces.internal.parsers.SAXParser",
                    null, 0),
            new ParameterizedArgument("-Dcom.sun.enterprise.taglisteners=jsf-impl.jar",
                    null, 0),
            new ParameterizedArgument("-Dsun.rmi.dgc.server.gcInterval=3600000",
                    null, 0),
            new ParameterizedArgument("-Dsun.rmi.dgc.client.gcInterval=3600000",
                    null, 0),
            new ParameterizedArgument("-Djava.endorsed.dirs=",
                    "ENDORSED_DIRS", 0),
            new ParameterizedArgument("-Dcom.sun.aas.instanceRoot=",
                    "SUN_DOMAIN", 0, true),
			new ParameterizedArgument("-Djavax.xml.transform.TransformerFactory=com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl",
					null, 0),
            new ParameterizedArgument("-Djava.util.logging.manager=com.sun.enterprise.server.logging.ServerLogManager",
                    null, 0),
            new ParameterizedArgument("-Dproduct.name=Sun-Java-System/Application-Server",
                    null, 0),
            new ParameterizedArgument("-Dcom.sun.enterprise.overrideablejavaxpackages=javax.faces,javax.servlet.jsp.jstl,javax.xml.bind,javax.help",
                    null, 0),
            new ParameterizedArgument("-Dcom.sun.enterprise.taglibs=appserv-jstl.jar,jsf-impl.jar",
                    null, 0),
            new ParameterizedArgument("-Djdbc.drivers=com.pointbase.jdbc.jdbcUniversalDriver",
                    null, 0),
            new ParameterizedArgument("-Djavax.net.ssl.trustStore=",
                    "TRUST_STORE", 0, true),
            new ParameterizedArgument("-Dcom.sun.aas.configRoot=",
                    "SUN_CONFIG", 0, true),
            new ParameterizedArgument("-Djava.library.path=",
            		"LIBRARY_PATH", 0),
            new ParameterizedArgument("-Dcom.sun.aas.instanceName=",
                    "SUN_SERVER_NAME", 0, true),
            new ParameterizedArgument("-Dcom.sun.aas.verboseMode=true",
                    null, 0),
            new ParameterizedArgument("-DJAVA_HOME=",
                    "JDK_HOME", 0, true),
            new ParameterizedArgument("-Dcom.sun.enterprise.server.ss.ASQuickStartup=false",
                    null, 0),
            new ParameterizedArgument(null, "OPT_JVM_PROPS",
                    0),
            new ParameterizedArgument(null, "OPT_JVM_ARGS",
                    0)
    };
    /**
     * Startup program arguments. Sun81Manager returns com.sun.enterprise.server.PEMain as the main
     * class in both modes and shares the classpath and JVM arguments between them. That leaves
     * these arguments to tell the two runs apart, with 'start' here against 'stop' for shutdown.
     * OPT_PROGRAM_ARGS is appended after the fixed words.
     */
    ParameterizedArgument[] STARTUP_PROGRAM_ARGS = {
            new ParameterizedArgument("start", null,
                    0), //$NON-NLS-1$
            new ParameterizedArgument("display", null,
                    0), //$NON-NLS-1$
            new ParameterizedArgument("native", null,
                    0), //$NON-NLS-1$
            new ParameterizedArgument(null, "OPT_PROGRAM_ARGS",
                    0) };
    /**
     * Working directory, /bin paired with SUN_HOME. Sun81Manager.getDirectory returns this object
     * whatever the mode, and SHUTDOWN_DIRECTORY_ARG is the same object.
     */
    ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(
            "/bin", "SUN_HOME",
            1, true); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * An alias of STARTUP_CLASSPATH, not a copy: the interface field fixes only the reference.
     * Changing an element through either name therefore changes both, and a shutdown-only
     * classpath would need its own array.
     */
    ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

    /**
     * Likewise shares the startup JVM argument array, so shutdown runs with the same keystore,
     * domain, instance and policy properties as startup.
     */
    ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;

    /**
     * Keeps display and native from startup, but opens with 'stop' and ends with SUN_DOMAIN_NAME
     * as a bare parameter in place of OPT_PROGRAM_ARGS. Optional program arguments are therefore
     * not passed on shutdown.
     */
    ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = {
            new ParameterizedArgument("stop", null,
                    0),
            new ParameterizedArgument("display", null,
                    0),
            new ParameterizedArgument("native", null,
                    0),
            new ParameterizedArgument(null, "SUN_DOMAIN_NAME",
                    0) };

    /**
     * Same object as STARTUP_DIRECTORY_ARG, although Sun81Manager reads the startup constant
     * directly in both modes.
     */
    ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
}
