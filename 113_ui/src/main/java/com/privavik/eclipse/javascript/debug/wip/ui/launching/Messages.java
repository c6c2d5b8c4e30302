/*
 * Holds localized label, dialog and validation-error strings as public static fields, which NLS
 * fills from a properties bundle when the class is initialized.
 */
package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS matches each field name to a key in this bundle, so renaming a field means renaming its
     * key as well.
     */
    private static final String BUNDLE_NAME = "com.privavik.eclipse.javascript.debug.wip.ui.launching.messages"; //$NON-NLS-1$

    public static String JSLaunchMaintab_Scriptpath_Label;

    public static String JSLaunchMaintab_Scriptpath_Browsebutton_Label;
	
	public static String JSLaunchMaintab_Nodejspath_Label;
	
	public static String JSLaunchMaintab_Nodejspath_Configurebutton_Label;
	
	public static String JSLaunchMaintab_ScriptPathBrowse_Dialog_Title;
	
	public static String JSLaunchMaintab_ScriptPathBrowse_Dialog_Description;
		
	public static String JSLaunchMaintab_ScriptPath_Validation_Error;
		
	public static String JSLaunchMaintab_NodePath_Validation_Error;

	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
