/*
 * Icon paths inside the plug-in; the $nl$ segment lets Eclipse resolve a locale-specific folder.
 * CodeDebugModelPresentation uses all three obj16 icons.
 */
package com.privavik.eclipse.code.debug.ui;

public interface CodeDebugImageConstants {
	public static final String ICONS_FOLDER = "$nl$/icons/"; //$NON-NLS-1$
	public static final String OBJ_FOLDER = ICONS_FOLDER + "obj16/"; //$NON-NLS-1$
	
	public static final String SCOPE_ICON = OBJ_FOLDER + "scope_obj.png"; //$NON-NLS-1$
	public static final String LOAD_VAR_ICON = OBJ_FOLDER + "load_var_obj.png"; //$NON-NLS-1$
	public static final String INSPECT_ICON = OBJ_FOLDER + "inspect_obj.png"; //$NON-NLS-1$
}
