/*
 * Holds the preference keys, resource prompt keys and argument templates used to build the JOnAS
 * start and stop command lines. Each ParameterizedArgument is given a literal part, a preference
 * key, an argument type and sometimes a fourth flag. JonasManager turns these arrays into strings
 * against the plugin's preference store. Shutdown reuses the startup classpath, VM arguments and
 * directory, and differs only in its program arguments.
 */
package com.privavik.eclipse.easie.jonas;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

/**
 * This interface defines JonAS specific constants.
 * 
 *
 */
public interface JonasConstant extends EASIEConstant {

  /**
   * Base name that the plugin constructor passes to PropertyResourceBundle.getBundle.
   */
  String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.jonas.configuration";

  /**
   * Both start and stop run the same bootstrap main class; the first program argument chooses what
   * it does.
   */
  String STARTUP_CLASS = "org.objectweb.jonas.server.Bootstrap";
  String SHUTDOWN_CLASS = "org.objectweb.jonas.server.Bootstrap";

  String JONAS_HOME_KEY = "JONAS_HOME";
  String JONAS_BASE_KEY = "JONAS_BASE";
  String SECURITY_POLICY_KEY = "SECURITY_POLICY";
  String JAAS_CONFIG_KEY = "JAAS_CONFIG";
  String JONAS_LIB_KEY = "JONAS_LIB_KEY";
  /**
   * JDK_HOME is not entered by the user; the plugin's isConfigured writes it from the selected
   * JDK, so the tools.jar entry depends on validation having run.
   */
  String JDK_HOME_KEY = "JDK_HOME";
  String ENDORSED_DIR_KEY = "ENDORSED_DIR";
  /**
   * These prompt keys are looked up as resource strings and returned as the message when the
   * matching preference is empty or points to a missing file or directory.
   */
  String JONAS_HOME_PROMPT_KEY = "prompt.jonashome";
  String JONAS_BASE_PROMPT_KEY = "prompt.jonasbase";
  String SECURITY_POLICY_PROMPT_KEY = "prompt.securitypolicy";
  String JAAS_CONFIG_PROMPT_KEY = "prompt.jaasconfig";

  // argument type 1 = path, 0 = miscellaneous
  ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
      new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
      new ParameterizedArgument("/lib/common/ow_jonas_bootstrap.jar",
          JONAS_HOME_KEY,
          1,
          true),
      new ParameterizedArgument("/conf", JONAS_HOME_KEY, 1, true),
      new ParameterizedArgument("/lib/tools.jar", JDK_HOME_KEY, 1, true),
      new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true)
      };

  /**
   * Entries with a null key are passed as literal text. LIBRARY_PATH and ENDORSED_DIR are filled
   * in by the plugin's isConfigured, and both are stored already wrapped in double quotes.
   */
  ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
      new ParameterizedArgument("-Dinstall.root=", JONAS_HOME_KEY, 0, true),
      new ParameterizedArgument("-Djonas.base=",
          JONAS_BASE_KEY,
          0,
          true),
      new ParameterizedArgument("-DJONAS_ROOT=", JONAS_HOME_KEY, 0, true),
      new ParameterizedArgument("-DJONAS_LIB=", JONAS_LIB_KEY, 0, true),
      new ParameterizedArgument("-Djonas.classpath=", null, 0, true),
      new ParameterizedArgument("-Djonas.default.classloader=true",
          null,
          0,
          true),
      new ParameterizedArgument("-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.objectweb.carol.rmi.multi.MultiPRODelegate",
          null,
          0,
          true),
      new ParameterizedArgument("-Djava.naming.factory.initial=org.objectweb.carol.jndi.spi.MultiOrbInitialContextFactory",
          null,
          0,
          true),
      new ParameterizedArgument("-Djava.rmi.server.RMIClassLoaderSpi=org.objectweb.jonas.server.RemoteClassLoaderSpi",
          null,
          0,
          true),
      new ParameterizedArgument("-Djava.security.policy=",
          SECURITY_POLICY_KEY,
          0,
          true),
      new ParameterizedArgument("-Djava.security.auth.login.config=",
          JAAS_CONFIG_KEY,
          0,
          true),
      new ParameterizedArgument("-Djava.library.path=",
          "LIBRARY_PATH",
          0),
      new ParameterizedArgument("-Djava.endorsed.dirs=",
          ENDORSED_DIR_KEY,
          0),
      new ParameterizedArgument(null, "OPT_VM_ARGS", 0) };

  /**
   * The server class runs under the bootstrap class, followed by any user program arguments.
   */
  ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
      new ParameterizedArgument("org.objectweb.jonas.server.Server",
          null,
          0),
      new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0) };

  /**
   * The working directory of the launched VM is the JONAS_HOME path.
   */
  ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(null,
      JONAS_HOME_KEY,
      1,
      true);

  /**
   * These are the same array objects as the startup ones, so any change to one also changes the
   * other.
   */
  ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

  ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;

  /**
   * The admin class with "-s" is what makes the bootstrap launch stop the server.
   */
  ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
      new ParameterizedArgument("org.objectweb.jonas.adm.JonasAdmin",
          null,
          0),
      new ParameterizedArgument("-s", null, 0) };

  ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
