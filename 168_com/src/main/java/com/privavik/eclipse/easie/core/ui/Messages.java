package com.privavik.eclipse.easie.core.ui;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the server launcher framework and its preference pages.
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.privavik.eclipse.easie.core.ui.messages"; //$NON-NLS-1$

    public static String Prompt_Opt_Program_Args;
    public static String Prompt_Opt_Shutdown_Args;
    public static String Launcher_JDK_not_found;
    public static String Launcher_Server_Enablement;
    public static String Launcher_Enable;
    public static String Launcher_Disable;
    public static String Launcher_Mode;
    public static String Launcher_Mode_Run;
    public static String Launcher_Mode_Debug;
    public static String Launcher_JDK;
    public static String Launcher_JDK_Default;
    public static String Launcher_JVM_Props;
    public static String Launcher_JVM_Args;
    public static String Launcher_Prepend_Classpath;
    public static String Launcher_Append_Classpath;
    public static String Launcher_Library_Path;
    public static String Launcher_Add_Entry;
    public static String Directory_Not_Found;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
