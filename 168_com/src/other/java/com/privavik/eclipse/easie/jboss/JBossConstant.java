/*
 * Holds preference keys, resource-bundle prompt keys and argument templates that JBossManager
 * expands against the plugin preference store to build JBoss start and stop launches and launch
 * configurations. Each ParameterizedArgument names a preference key, such as JBOSS_HOME_KEY or
 * JDK_HOME_KEY, together with fixed text such as "/bin/run.jar" or "-Djboss.home="; entries with
 * null text carry only what that key supplies. Several keys are not typed in by the user: the
 * plugin's configuration check writes JDK_HOME and LIBRARY_PATH. Those values must be in place
 * before the arrays are expanded.
 */
package com.privavik.eclipse.easie.jboss;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

public interface JBossConstant extends EASIEConstant {
  /** JBoss Constants */
  public final static String PROPERTY_FILENAME_ROOT         = "com.privavik.eclipse.easie.jboss.configuration";

  /**
   * STARTUP_CLASS is the main class for startJBoss and createLaunchConfiguration; SHUTDOWN_CLASS
   * is used only by stopJBoss.
   */
  public final static String STARTUP_CLASS                  = "org.jboss.Main";

  public final static String SHUTDOWN_CLASS                 = "org.jboss.Shutdown";

  public final static String PATH_SEPARATOR                 = ";";

  /**
   * Read by JBoss.getInstallDirectoryPathString and by the plugin's isConfigured, which requires
   * the value to name an existing directory.
   */
  public final static String JBOSS_HOME_KEY                 = "JBOSS_HOME";

  public final static String DOC_BUILDER_FACTORY_KEY        = "DOC_BUILDER_FACTORY";

  public final static String SAX_PARSER_FACTORY_KEY         = "SAX_PARSER_FACTORY";

  /**
   * The plugin's isConfigured overwrites this key from the selected JDK installation, so the
   * tools.jar classpath entry depends on that check having run.
   */
  public final static String JDK_HOME_KEY                   = "JDK_HOME";

  /**
   * Read and trimmed by JBoss.getServerName.
   */
  public final static String SERVER_NAME_KEY                = "SERVER_NAME";

  public final static String SERVER_STARTUP_ARG_KEY         = "SERVER_STARTUP_ARG";

  /**
   * The constant's name differs from its value: the preference is stored under "CONFIGURATION".
   */
  public final static String OPTIONAL_PROGRAM_ARGS_KEY      = "CONFIGURATION";

  /**
   * The prompt keys are resource-bundle keys; isConfigured returns the JBOSS_HOME prompt text when
   * the home directory is missing or invalid.
   */
  public final static String JBOSS_HOME_PROMPT_KEY          = "prompt.jbosshome";

  public final static String DOC_BUILDER_FACTORY_PROMPT_KEY = "prompt.docbuilderfactory";

  public final static String SAX_PARSER_FACTORY_PROMPT_KEY  = "prompt.saxparserfactory";

  public final static String SERVER_NAME_PROMPT_KEY         = "prompt.servername";

  /**
   * Combines JDK tools.jar with JBoss run.jar and crimson.jar, placed between the
   * PREPEND_CLASSPATH1 and OPT_CLASSPATH1 preference values, which have no fixed text.
   */
  public static final ParameterizedArgument[] STARTUP_CLASSPATH       = {
                                                                         new ParameterizedArgument(null,"PREPEND_CLASSPATH1",1,true),
                                                                         new ParameterizedArgument("/lib/tools.jar",JDK_HOME_KEY,1,true),
                                                                         new ParameterizedArgument("/bin/run.jar",JBOSS_HOME_KEY,1,true),
                                                                         new ParameterizedArgument("/lib/crimson.jar",JBOSS_HOME_KEY,1,true),
                                                                         new ParameterizedArgument(null,"OPT_CLASSPATH1", 1,true)
                                                                       };

  /**
   * Every shutdown classpath entry is resolved against JBOSS_HOME alone.
   */
  public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH     = {
                                                                         new ParameterizedArgument("/lib/ext/jboss.jar",JBOSS_HOME_KEY,1,true), 
                                                                         new ParameterizedArgument("/bin/shutdown.jar",JBOSS_HOME_KEY,1,true),
                                                                         new ParameterizedArgument("/client/jnet.jar",JBOSS_HOME_KEY,1,true), 
                                                                         new ParameterizedArgument("/lib/jboss-system.jar",JBOSS_HOME_KEY,1,true),
                                                                         new ParameterizedArgument("/client/jbossall-client.jar",JBOSS_HOME_KEY,1,true)                                                                       
                                                                       };

  /**
   * The shutdown program arguments come only from the SHUTDOWN_ARGS preference.
   */
  public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS   = { 
                                                                         new ParameterizedArgument(null,"SHUTDOWN_ARGS",1)
                                                                       };

  /**
   * The java.library.path entry uses LIBRARY_PATH, which the plugin builds during isConfigured as
   * a quoted string: the JDK bin directory plus any OPT_LIBRARYPATH1 entries.
   */
  public static final ParameterizedArgument[] STARTUP_VM_ARGS         = {
                                                                         new ParameterizedArgument("-Djboss.home=",JBOSS_HOME_KEY,0,true),
                                                                         new ParameterizedArgument("-Djavax.xml.parsers.DocumentBuilderFactory=", DOC_BUILDER_FACTORY_KEY, 0),
                                                                         new ParameterizedArgument("-Djavax.xml.parsers.SAXParserFactory=", SAX_PARSER_FACTORY_KEY, 0),
                                                                         new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),
                                                                         new ParameterizedArgument(null,"OPT_VM_ARGS",0)
                                                                       };

  /**
   * Java allows the trailing comma, so this array has exactly two entries.
   */
  public final static ParameterizedArgument[] STARTUP_PROGRAM_ARGS   = {
                                                                         new ParameterizedArgument(null,SERVER_STARTUP_ARG_KEY,1),
                                                                         new ParameterizedArgument(null,OPTIONAL_PROGRAM_ARGS_KEY,1),
                                                                       };

  // Marked as required, so an empty startup directory is never passed.
  public final static ParameterizedArgument   STARTUP_DIRECTORY_ARG   = new ParameterizedArgument("/bin",JBOSS_HOME_KEY,1,true);
}
