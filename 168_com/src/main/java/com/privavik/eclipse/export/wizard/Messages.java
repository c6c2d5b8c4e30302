/*
 * Holds the localized strings for both export wizards. When the class is first loaded,
 * NLS.initializeMessages in the static block fills each public static String field from the
 * messages bundle, matching field names to keys. Callers read the fields directly, for example
 * Messages.EARExportWizardPage_title. The private constructor keeps the class from being
 * instantiated.
 */
package com.privavik.eclipse.export.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.export.wizard.messages"; //$NON-NLS-1$
	public static String EARExportWizardPage_button_browse;
	public static String EARExportWizardPage_description;
	public static String EARExportWizardPage_error_no_enterprise_projects;
	public static String EARExportWizardPage_error_subscription_expired;
	public static String EARExportWizardPage_label_file_name;
	public static String EARExportWizardPage_label_root;
	public static String EARExportWizardPage_title;
	public static String WARExportWizard_title;
	public static String WARExportWizardPage_button_browse;
	public static String WARExportWizardPage_description;
	public static String WARExportWizardPage_error_no_web_projects;
	public static String WARExportWizardPage_error_subscription_expired;
	public static String WARExportWizardPage_label_file_name;
	public static String WARExportWizardPage_label_root;
	public static String WARExportWizardPage_label_select_project;
	public static String WARExportWizardPage_title;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
