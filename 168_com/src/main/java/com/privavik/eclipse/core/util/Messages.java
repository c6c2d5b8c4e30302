/*
 * Holds localized strings for the util package; on class load, Eclipse's NLS fills each public
 * static String field with the bundle entry whose key matches the field name.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the util package.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.privavik.eclipse.core.util.messages"; //$NON-NLS-1$
    
    private Messages() {
        // Do not instantiate
    }

    public static String AbstractDecoratedTextEditor_error_saveAs_title;
    public static String AbstractDecoratedTextEditor_error_saveAs_message;
    public static String AbstractDecoratedTextEditor_saveAs_overwrite_title;
    public static String AbstractDecoratedTextEditor_saveAs_overwrite_message;

    static {
        // Fields declared after this block are still filled, because they have no initializers to
        // run later and overwrite them.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String ImportsStructure_operation_description;
    public static String DashboardAction_message_dash_requires_full_install;
    public static String DashboardAction_title_dashboard_na;
}
