/*
 * Holds localized message texts as public static String fields that callers read directly. When
 * the class is first initialized, the static block has NLS load the properties bundle named by
 * BUNDLE_NAME and store each entry in the field whose name matches its key. No other setup call is
 * needed before reading a field.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public final class NewWizardMessages extends NLS {

	/**
	 * Base name of the properties bundle that NLS looks up. It must stay in step with the package
	 * and the properties file name.
	 */
	private static final String BUNDLE_NAME= "com.privavik.eclipse.core.portability.NewWizardMessages";//$NON-NLS-1$

	/**
	 * All members are static, so no instance is ever needed.
	 */
	private NewWizardMessages() {
		// Do not instantiate
	}
	
	/**
	 * Each field name doubles as a bundle key. Renaming a field means renaming its key too. NLS
	 * can only assign fields that stay public, static and non-final.
	 */
	public static String NewElementWizard_op_error_title;
	public static String NewElementWizard_op_error_message;
	public static String NewElementWizard_typecomment_deprecated_title;
	public static String NewElementWizard_typecomment_deprecated_message;
	
	
	public static String NewTypeWizardPage_ChoosePackageDialog_title;
	public static String NewTypeWizardPage_ChoosePackageDialog_description;
	public static String NewTypeWizardPage_ChoosePackageDialog_empty;	
	
	public static String NewTypeWizardPage_error_EnterTypeName;
	public static String NewTypeWizardPage_error_TypeNameExists;
	public static String NewTypeWizardPage_error_InvalidTypeName;
	public static String NewTypeWizardPage_warning_TypeNameDiscouraged;	
	
	public static String NewTypeWizardPage_error_InvalidSuperClassName;
	public static String NewTypeWizardPage_SuperClassDialog_title;
	public static String NewTypeWizardPage_SuperClassDialog_message;	
	
	public static String NewClassWizardPage_methods_label;
	public static String NewClassWizardPage_methods_constructors;
	public static String NewClassWizardPage_methods_inherited;
	
	public static String OutputLocationDialog_error_existingisfile;
	public static String OutputLocationDialog_error_invalidpath;
	public static String OutputLocationDialog_ChooseOutputFolder_title;
	public static String OutputLocationDialog_ChooseOutputFolder_description;
	
	static {
		// Runs once during class initialization, before any code can read a field.
		NLS.initializeMessages(BUNDLE_NAME, NewWizardMessages.class);
	}


}
