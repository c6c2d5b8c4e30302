/*
 * Exposes localized strings for open-with menus, file opening, import pages, and the new-project
 * and new-file wizard pages as public static String fields. The static block runs on first use of
 * the class and passes it to NLS.initializeMessages. That call gives each field the bundle value
 * whose key equals the field name, so renaming a field means renaming its key too.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

public class IDEWorkbenchMessages extends NLS {
	
	private static final String BUNDLE_NAME= "com.privavik.eclipse.core.portability.IDEWorkbenchMessages";//$NON-NLS-1$

	public static String OpenWithMenu_dialogTitle;
	public static String OpenFileAction_text; 
	public static String OpenFileAction_toolTip; 
	public static String OpenFileAction_openFileShellTitle; 
	public static String WizardImportPage_folderMustExist; 
	public static String WizardImportPage_errorDialogTitle; 
	public static String WizardNewProjectCreationPage_locationError; 
	public static String WizardNewProjectCreationPage_defaultLocationError; 
	public static String WizardNewProjectCreationPage_projectNameEmpty; 
	public static String WizardNewProjectCreationPage_projectLocationEmpty;
	public static String WizardNewProjectCreationPage_projectExistsMessage;
	public static String WizardNewProjectCreationPage_nameLabel;
	public static String WizardNewProjectCreationPage_directoryLabel; 
	public static String WizardNewProjectCreationPage_browseLabel;

	public static String WizardNewFileCreationPage_errorTitle; 
	public static String WizardNewFileCreationPage_file; 
	public static String WizardNewFileCreationPage_internalErrorTitle;
	public static String WizardNewFileCreationPage_internalErrorMessage; 
	public static String DefaultEditorDescription_name; 

	static {
		// initialize resource bundle
		Class loadedClass= IDEWorkbenchMessages.messagesClass;
		// messagesClass has no initializer in its declaration, so the value stored here survives
		// after this block, and the Class.forName lookup only runs while the field is still null.
		if(loadedClass == null) {
			try {
				loadedClass= Class.forName("com.privavik.eclipse.core.portability.IDEWorkbenchMessages");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass= loadedClass;
		}
		NLS.initializeMessages(BUNDLE_NAME, loadedClass);
	}
	static Class messagesClass;
}
