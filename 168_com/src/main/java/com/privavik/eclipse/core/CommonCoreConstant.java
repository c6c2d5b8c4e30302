package com.privavik.eclipse.core;

/**
 * Shared constants. DEFAULT_FIELD_SEPARATOR and DEFAULT_FIELD_SEPARATOR_STRING must hold the same
 * character.
 */
public interface  CommonCoreConstant
    {
    
    /** The identifier of the Java project nature */
    public static final String JAVA_PROJECT_NATURE = 
        "org.eclipse.jdt.core.javanature";
    
    /** The default field separator. */
    public static final char DEFAULT_FIELD_SEPARATOR = ';';
    /** The default field separator as a string*/
    public static final String DEFAULT_FIELD_SEPARATOR_STRING 
    	= ";";
    
    /** The display name of the Java application launcher. */
    public static final String JAVA_APP_LAUNCHER_NAME = 
        Messages.CommonCoreConstant_title_java_app_launcher_name;
    /** The id of the Java application launcher delegate. */
    public static final String JAVA_APP_LAUCHER_ID = 
        "org.eclipse.jdt.debug.ui.launcher.JavaApplicationLauncherDelegate";
    
    } //end interface
