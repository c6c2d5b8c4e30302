/*
 * Holds the preference keys, resource-bundle keys and argument tables used to launch and stop
 * JBoss. Each ParameterizedArgument pairs an optional literal with a preference key, and
 * JBossManager chooses between the startup and shutdown tables by mode. Several keys, such as
 * JDK_HOME_KEY and LIBRARY_PATH, are written by JBoss.getValidationMessage and read here at
 * launch. Entries within a table are listed in the order they are declared.
 */
package com.privavik.eclipse.easie.jboss;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

public interface JBossConstant extends EASIEConstant {
    public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.jboss.configuration"; //$NON-NLS-1$
    public static final String STARTUP_CLASS = "org.jboss.Main"; //$NON-NLS-1$
    public static final String SHUTDOWN_CLASS = "org.jboss.Shutdown"; //$NON-NLS-1$

    /**
     * This is always a semicolon, whatever the platform, unlike File.pathSeparator, which
     * JBoss.buildJavaLibraryPath uses.
     */
    public static final String PATH_SEPARATOR = ";"; //$NON-NLS-1$

    // Preference name constants.
    public static final String JBOSS_HOME_KEY = "JBOSS_HOME"; //$NON-NLS-1$
    public static final String DOC_BUILDER_FACTORY_KEY = "DOC_BUILDER_FACTORY"; //$NON-NLS-1$
    public static final String SAX_PARSER_FACTORY_KEY = "SAX_PARSER_FACTORY"; //$NON-NLS-1$
    public static final String JDK_HOME_KEY = "JDK_HOME"; //$NON-NLS-1$
    /**
     * JBoss.getServerName reads this key to build the deploy location.
     */
    public static final String SERVER_NAME_KEY = "SERVER_NAME"; //$NON-NLS-1$
    public static final String SERVER_STARTUP_ARG_KEY = "SERVER_STARTUP_ARG"; //$NON-NLS-1$
    /**
     * The stored preference key is "CONFIGURATION", not a name derived from the constant.
     */
    public static final String OPTIONAL_PROGRAM_ARGS_KEY = "CONFIGURATION"; //$NON-NLS-1$

    // Validation message property keys. Values found in resource bundle.
    public static final String JBOSS_HOME_PROMPT_KEY = "prompt.jbosshome"; //$NON-NLS-1$
    public static final String DOC_BUILDER_FACTORY_PROMPT_KEY = "prompt.docbuilderfactory"; //$NON-NLS-1$
    public static final String SAX_PARSER_FACTORY_PROMPT_KEY = "prompt.saxparserfactory"; //$NON-NLS-1$
    public static final String SERVER_NAME_PROMPT_KEY = "prompt.servername"; //$NON-NLS-1$

    public static final String JBOSS_FAMILY_PAGE_LABEL = "family.page.label"; //$NON-NLS-1$
    public static final String JBOSS_FAMILY_PAGE_TEXT = "family.page.text"; //$NON-NLS-1$
    
    public static final String JBOSS_FAMILY_LINK_JBOSS2 = "family.link.jboss2"; //$NON-NLS-1$
    public static final String JBOSS_FAMILY_LINK_JBOSS3 = "family.link.jboss3"; //$NON-NLS-1$
    public static final String JBOSS_FAMILY_LINK_JBOSS4 = "family.link.jboss4"; //$NON-NLS-1$
    public static final String JBOSS_FAMILY_LINK_JBOSS5 = "family.link.jboss5"; //$NON-NLS-1$
    public static final String JBOSS_FAMILY_LINK_JBOSS6 = "family.link.jboss6"; //$NON-NLS-1$
    public static final String JBOSS_FAMILY_LINK_JBOSS7 = "family.link.jboss7"; //$NON-NLS-1$

    // Launch arguments, built from the server's preference values.
    static final ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
        new ParameterizedArgument( null, "PREPEND_CLASSPATH1", 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( "/lib/tools.jar", JDK_HOME_KEY, 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( "/bin/run.jar", JBOSS_HOME_KEY, 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( "/lib/crimson.jar", JBOSS_HOME_KEY, 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( null, "OPT_CLASSPATH1", 1, true ), //$NON-NLS-1$
    };
    /**
     * Every shutdown classpath entry is a path under JBOSS_HOME.
     */
    public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = new ParameterizedArgument[] {
        new ParameterizedArgument( "/lib/ext/jboss.jar", JBOSS_HOME_KEY, 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( "/bin/shutdown.jar", JBOSS_HOME_KEY, 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( "/client/jnet.jar", JBOSS_HOME_KEY, 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( "/lib/jboss-system.jar", JBOSS_HOME_KEY, 1, true ), //$NON-NLS-1$
        new ParameterizedArgument( "/client/jbossall-client.jar", JBOSS_HOME_KEY, 1, true ) //$NON-NLS-1$
    };
    /**
     * The shutdown program arguments come only from the SHUTDOWN_ARGS preference.
     */
    public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
        new ParameterizedArgument( null, "SHUTDOWN_ARGS", 1 ) }; //$NON-NLS-1$
    /**
     * The java.library.path entry reads LIBRARY_PATH, which buildJavaLibraryPath stores already
     * wrapped in quotes.
     */
    public static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] { 
        new ParameterizedArgument( "-Djboss.home=", JBOSS_HOME_KEY, 0, true ), //$NON-NLS-1$
        new ParameterizedArgument( "-Djavax.xml.parsers.DocumentBuilderFactory=", DOC_BUILDER_FACTORY_KEY, 0 ), //$NON-NLS-1$
        new ParameterizedArgument( "-Djavax.xml.parsers.SAXParserFactory=", SAX_PARSER_FACTORY_KEY, 0 ), //$NON-NLS-1$
        new ParameterizedArgument( "-Djava.library.path=", "LIBRARY_PATH", 0 ), //$NON-NLS-1$ //$NON-NLS-2$
        new ParameterizedArgument( null, "OPT_JVM_PROPS", 0 ), //$NON-NLS-1$
        new ParameterizedArgument( null, "OPT_JVM_ARGS", 0 ) //$NON-NLS-1$
    };
    /**
     * SERVER_STARTUP_ARG comes before the CONFIGURATION value.
     */
    public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
        new ParameterizedArgument( null, SERVER_STARTUP_ARG_KEY, 1 ),
        new ParameterizedArgument( null, OPTIONAL_PROGRAM_ARGS_KEY, 1 ) };
    /**
     * JBOSS_HOME plus "/bin" is the working directory that JBossManager returns for every mode.
     */
    public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument( "/bin", JBOSS_HOME_KEY, 1, true ); //$NON-NLS-1$
}
