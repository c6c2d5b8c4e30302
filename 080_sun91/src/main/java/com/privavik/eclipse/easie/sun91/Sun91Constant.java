/*
 * Lists every piece of the server's Java command line for both start and stop, as ordered arrays
 * of ParameterizedArgument: main class, classpath, JVM options, program arguments and working
 * directory. Sun91Manager turns each array into a String[] with
 * ParameterizedArgument.convertToStringArray against the plugin's preference store. Entries that
 * carry a key such as SUN_HOME, JDK_HOME or SUN_DOMAIN_NAME therefore depend on what the user
 * configured, while entries with a null key are fixed text. Start and stop share the classpath,
 * JVM options and directory through aliased fields; only the program arguments differ.
 */
package com.privavik.eclipse.easie.sun91;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunConstant;

/**
 * This interface contains constant launcher parameter values (classpath,
 * VMargs, ...).
 */
public interface Sun91Constant extends SunConstant
{
  //
  // Server 91 Launching Class
  //
  public static final String STARTUP_CLASS = "com.sun.enterprise.server.PELaunch";

  /**
   * Holds the same class name as STARTUP_CLASS, so one entry point serves both commands. The verb
   * at the head of the program arguments, 'start' or 'stop', selects the action.
   */
  public static final String SHUTDOWN_CLASS = "com.sun.enterprise.server.PELaunch";

  //
  // NOTE: The startup and shutdown constants deal with command lines built
  // without file separators (to make the lines short).
  //
  // Startup command line data
  //
  public static final ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
      new ParameterizedArgument(null, // prepend user value with
      // PREPEND_CLASSPATH1
      "PREPEND_CLASSPATH1", 1, true),
      new ParameterizedArgument("/lib/jmac-api.jar", // prefix argument with
          // SUN_HOME and mark
          // value as optional
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/activation.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/admin-cli.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-admin.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-cmp.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-deployment-client.jar", // same as
                                                                      // above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-ext.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-jstl.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-jwsacc.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-launch.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-rt.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-tags.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-upgrade.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/appserv-ws.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/com-sun-commons-launcher.jar", // same as
                                                                      // above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/com-sun-commons-logging.jar", // same as
                                                                    // above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/dbschema.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/j2ee-svc.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/j2ee.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/javaee.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/jhall.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/jmxremote_optional.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/jsf-impl.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/mail.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/sun-appserv-ant.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/toplink-essentials-agent.jar",
          // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/lib/toplink-essentials.jar",
          // same as above
          "SUN_HOME", 1, true),
      // /////////////////JMS_JARS
      new ParameterizedArgument("/imq/lib/fscontext.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/imq.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/imqadmin.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/imqbroker.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/imqjmx.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/imqservlet.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/imqutil.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/imqxm.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/jaxm-api.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/imq/lib/jms.jar", // same as above
          "SUN_HOME", 1, true),
      // /////////////////////////////////////////////
      // /////////////////DB_JARS
      new ParameterizedArgument("/javadb/lib/derby.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/javadb/lib/derbyTesting.jar", // same as
                                                                // above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/javadb/lib/derbyclient.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/javadb/lib/derbynet.jar", // same as above
          "SUN_HOME", 1, true),
      new ParameterizedArgument("/javadb/lib/derbytools.jar", // same as above
          "SUN_HOME", 1, true),
      // /////////////////////////////////////////////
      // ///////////////////ANT_JARS
      new ParameterizedArgument("/lib/ant/lib/ant.jar", // same as above
          "SUN_HOME", 1, true),
      // // //////////////////////////////////////////////
      new ParameterizedArgument(
          "/lib/install/applications/jmsra/imqjmsra.jar", // same as above
          "SUN_HOME", 1, true), new ParameterizedArgument("/lib/tools.jar", // same
                                                                          // as
                                                                          // above
          // use JDK's tools.jar
          "JDK_HOME", 1, true),
      new ParameterizedArgument(null, // append user value with
          // OPT_CLASSPATH1
          "OPT_CLASSPATH1", 1, true), };

  /**
   * Entries reach the command line in this order, with OPT_VM_ARGS last so the user's options
   * follow all defaults. -Xmx512m caps the heap at 512 MB. -XX:NewRatio=2 makes the old generation
   * twice the young one, so the young generation gets a third, about 170 MB at full heap. Both RMI
   * gcInterval values, 3600000 ms, are one hour. Entries ending in '=' take their value from a key
   * such as EXT_DIRS, KEYSTORE or SUN_DOMAIN. The %GLASSFISH_HOME%, %HADB_HOME% and %JAVA_HOME%
   * tokens sit inside fixed text whose key is null.
   */
  public static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
      new ParameterizedArgument("-client", null, 0), // no prefix argument
      new ParameterizedArgument("-Xmx512m", null, 0),
      new ParameterizedArgument("-XX:NewRatio=2", null, 0),
      new ParameterizedArgument("-Djava.ext.dirs=",
          "EXT_DIRS", 0),
      new ParameterizedArgument("-Dcom.sun.aas.configName=server-config", null,
          0),
      new ParameterizedArgument("-Ddomain.name=", "SUN_DOMAIN_NAME", 0),
      new ParameterizedArgument("-Djavax.net.ssl.keyStore=", "KEYSTORE", 0, true),
      new ParameterizedArgument("-Djmx.invoke.getters=true", null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.enterprise.config.config_environment_factory_class=com.sun.enterprise.config.serverbeans.AppserverConfigEnvironmentFactory",
          null, 0),
      new ParameterizedArgument(
          "-Djavax.management.builder.initial=com.sun.enterprise.admin.server.core.jmx.AppServerMBeanServerBuilder",
          null, 0),
      new ParameterizedArgument("-Djava.security.auth.login.config=",
          "LOGIN_CONFIG", 0, true),
      new ParameterizedArgument("-Djava.security.policy=", "SECURITY_POLICY", 0,
          true),
      new ParameterizedArgument(
          "-Dcom.sun.enterprise.taglisteners=jsf-impl.jar", null, 0),
      new ParameterizedArgument("-Dsun.rmi.dgc.server.gcInterval=3600000",
          null, 0), // sets the rmi server GC interval
      new ParameterizedArgument("-Dsun.rmi.dgc.client.gcInterval=3600000",
          null, 0),
      new ParameterizedArgument("-Djava.endorsed.dirs=", "ENDORSED_DIRS", 0),
      new ParameterizedArgument("-Dcom.sun.aas.instanceRoot=", "SUN_DOMAIN", 0,
          true),
      new ParameterizedArgument(
          "-Djava.util.logging.manager=com.sun.enterprise.server.logging.ServerLogManager",
          null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.enterprise.overrideablejavaxpackages=javax.xml.bind,javax.help,javax.portlet",
          null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.enterprise.taglibs=appserv-jstl.jar,jsf-impl.jar", null, 0),
      new ParameterizedArgument(
          "-Djdbc.drivers=org.apache.derby.jdbc.ClientDriver", null, 0), // Needed
                                                                         // in
                                                                         // order
                                                                         // to
                                                                         // support
                                                                         // DerbyClient
                                                                         // JDBC
                                                                         // connection
      new ParameterizedArgument("-Djavax.net.ssl.trustStore=", "TRUST_STORE", 0,
          true),
      new ParameterizedArgument("-Dcom.sun.aas.configRoot=", "SUN_CONFIG", 0,
          true),
      new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),
      new ParameterizedArgument("-Dcom.sun.aas.instanceName=", "SUN_SERVER_NAME",
          0, true),
      new ParameterizedArgument("-Dcom.sun.aas.processLauncher=SE", null, 0), // begin
                                                                              // STARTUP_EXTRA
      new ParameterizedArgument("-Dcom.sun.aas.verboseMode=true", null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.aas.classloader.optionalOverrideableChain=appserv-ws.jar,commons-logging.jar,commons-launcher.jar",
          null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.aas.classloader.appserverChainJars=admin-cli.jar,admin-cli-ee.jar,dbschema.jar,j2ee-svc.jar",
          null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.aas.classloader.serverClassPath.ee=%HADB_HOME%/lib/hadbjdbc4.jar,%GLASSFISH_HOME%/lib/SUNWjdmk/5.1/lib/jdmkrt.jar,%HADB_HOME%/lib/dbstate.jar,%HADB_HOME%/lib/hadbm.jar,%HADB_HOME%/lib/hadbmgt.jar,%MFWK_HOME%/lib/mfwk_instrum_tk.jar",
          null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.aas.classloader.sharedChainJars=javaee.jar,%JAVA_HOME%/lib/tools.jar,install/applications/jmsra/imqjmsra.jar,com-sun-commons-launcher.jar,%GLASSFISH_HOME%/imq/lib/jaxm-api.jar,%GLASSFISH_HOME%/imq/lib/fscontext.jar,%GLASSFISH_HOME%/imq/lib/imqbroker.jar,%GLASSFISH_HOME%/imq/lib/imqjmx.jar,%GLASSFISH_HOME%/imq/lib/imqxm.jar,%GLASSFISH_HOME%/lib/ant/lib/ant.jar,appserv-ws.jar,mail.jar,jsf-api.jar,jsf-impl.jar,appserv-jstl.jar,appserv-env.jar,jmxremote_optional.jar,%GLASSFISH_HOME%/lib/SUNWjdmk/5.1/lib/jdmkrt.jar,commons-logging.jar,activation.jar,appserv-rt.jar,appserv-admin.jar,appserv-cmp.jar",
          null, 0, true),
      new ParameterizedArgument(
          "-Dcom.sun.aas.classloader.sharedChainJars.ee=appserv-se.jar,appserv-ee.jar,%HADB_HOME%/lib/dbstate.jar,%HADB_HOME%/lib/hadbjdbc4.jar,jgroups-all.jar,%MFWK_HOME%/lib/mfwk_instrum_tk.jar",
          null, 0, true),
      new ParameterizedArgument(
          "-Dcom.sun.aas.classloader.serverClassPath=%GLASSFISH_HOME%/lib/install/applications/jmsra/imqjmsra.jar,%GLASSFISH_HOME%/imq/lib/jaxm-api.jar,%GLASSFISH_HOME%/imq/lib/fscontext.jar,%GLASSFISH_HOME%/imq/lib/imqbroker.jar,%GLASSFISH_HOME%/imq/lib/imqjmx.jar,%GLASSFISH_HOME%/lib/ant/lib/ant.jar,%GLASSFISH_HOME%/lib/SUNWjdmk/5.1/lib/jdmkrt.jar",
          null, 0, true),
      new ParameterizedArgument("-Dcom.sun.aas.installRoot=", "SUN_HOME", 0,
          true),
      new ParameterizedArgument(
          "-Dcom.sun.aas.ServerClassPath=-cp;%GLASSFISH_HOME%/lib/appserv-launch.jar",
          null, 0),
      new ParameterizedArgument(
          "-Dcom.sun.enterprise.server.ss.ASQuickStartup=false", null, 0), // end
                                                                            // STARTUP_EXTRA
      new ParameterizedArgument("-DJAVA_HOME=", "JDK_HOME", 0, true),
      new ParameterizedArgument("-DGLASSFISH_HOME=", "SUN_HOME", 0, true),
      new ParameterizedArgument(null, // append user value with OPT_VM_ARGS
          "OPT_VM_ARGS", 0), };

  /**
   * The 'start' verb comes first, then whatever OPT_PROGRAM_ARGS resolves to. Every VM and program
   * entry passes 0 as the third constructor argument, while classpath and directory entries pass
   * 1. In the VM list, the three-argument form, used for EXT_DIRS, SUN_DOMAIN_NAME, ENDORSED_DIRS,
   * LIBRARY_PATH and OPT_VM_ARGS, omits the trailing flag that the other keyed entries set to
   * true. The shutdown list has no OPT_PROGRAM_ARGS entry, so user program arguments reach only
   * the start command.
   */
  public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
      new ParameterizedArgument("start", null, 0),
      new ParameterizedArgument(null, // append user value with
          // OPT_PROGRAM_ARGS
          "OPT_PROGRAM_ARGS", 0) };

  /**
   * Keyed and flagged the same way as the SUN_HOME classpath entries above. The classpath draws on
   * two install keys: SUN_HOME for the server, messaging, database and ant jars, and JDK_HOME for
   * lib/tools.jar. Order matters there. PREPEND_CLASSPATH1 comes first and OPT_CLASSPATH1 last,
   * and on a JVM classpath the first match wins. So classes from prepended user entries take
   * precedence over the server jars, while appended ones are found only if no server jar supplies
   * them.
   */
  public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument("/bin", "SUN_HOME", 1, true);

  // startup and shutdown values are usually similar
  //
  // Shutdown command line data
  //
  public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

  /**
   * This field and SHUTDOWN_CLASSPATH hold the same array objects as their startup counterparts,
   * not copies. Replacing an element through either name changes both command lines. The stop
   * command therefore runs with the full server JVM options, including the heap settings and the
   * installRoot and instanceRoot properties.
   */
  public static final ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;

  /**
   * 'stop' followed by the value of SUN_DOMAIN_NAME. That is the same key that fills
   * -Ddomain.name= at startup, so both commands address the domain named in preferences, and
   * changing that key moves them together.
   */
  public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
      new ParameterizedArgument("stop", null, 0), // no prefix argument
      new ParameterizedArgument(null, "SUN_DOMAIN_NAME", 0) };

  /**
   * Same object as STARTUP_DIRECTORY_ARG, so stop runs from the same SUN_HOME-based /bin
   * directory.
   */
  public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
