/*
 * Supplies the plug-in's translatable user-interface text as public static String fields. When the
 * class is first used, its static initializer passes BUNDLE_NAME and this class to
 * NLS.initializeMessages, which reads the matching properties file and assigns each value to the
 * field whose name equals the key. Callers read the fields directly, so there is no lookup method,
 * and every string is loaded once when the class is initialized. Each field name is a prefix, an
 * underscore, and then the role of the text.
 */
package com.privavik.eclipse.reporting;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle in dotted form; NLS turns it into a path to messages.properties
	 * inside this package and also looks for locale-suffixed variants such as
	 * messages_fr.properties, preferring the closest match to the current locale.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.reporting.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is never instantiated; all text is reached through the static fields,
	 * which NLS fills without needing an instance.
	 */
	private Messages() {
	}

	/**
	 * Fields are left non-final and unassigned because NLS sets them by reflection; a field whose
	 * name has no key in the properties file gets no text from the bundle, so a field and its key
	 * must be renamed together.
	 */
	public static String AddReportingCapabilitiesActionDelegate_error_dialog_message;

	public static String AddReportingCapabilitiesActionDelegate_error_dialog_title;

	public static String AddReportingCapabilitiesActionDelegate_log_error;

	public static String BIRTOverwriteQuery_message;

	public static String BIRTOverwriteQuery_title;

	public static String DriverListener_property_name;

	public static String NewReportingProjectWizard_add_capabilities_error;

	public static String NewReportingProjectWizard_clear_old_file_error;

	public static String NewReportingProjectWizard_page_description;

	public static String NewReportingProjectWizard_page_title;

	public static String NewReportingProjectWizard_window_title;

	public static String NewReportingProjectWizard_wizard_window_title;

	public static String NewReportingProjectWizardPage_log_level_label;

	public static String NewReportingProjectWizardPage_log_level_value;

	public static String NewReportingProjectWizardPage_maxrows_label;

	public static String NewReportingProjectWizardPage_page_description;

	public static String NewReportingProjectWizardPage_page_name;

	public static String NewReportingProjectWizardPage_page_title;

	public static String NewReportingProjectWizardPage_project_settings_label;

	public static String NewReportingProjectWizardPage_report_engine_label;

	public static String NewReportingProjectWizardPage_report_viewer_label;

	public static String NewReportingProjectWizardPage_resource_folder_label;

	public static String NewReportingProjectWizardPage_working_folder_label;

	public static String NewReportLauncherPage_border_label;

	public static String NewReportLauncherPage_browse_button_label;

	public static String NewReportLauncherPage_embedded_label;

	public static String NewReportLauncherPage_empty_filename_error;

	/**
	 * Names are matched character for character against the properties keys, so this one and every
	 * other field name must stay identical to its key, spelling included.
	 */
	public static String NewReportLauncherPage_fempty_folder_error;

	public static String NewReportLauncherPage_filename_field_label;

	public static String NewReportLauncherPage_folder_field_label;

	public static String NewReportLauncherPage_folder_not_exist_error;

	public static String NewReportLauncherPage_folder_selection_dialog_message;

	public static String NewReportLauncherPage_folder_selection_dialog_title;

	public static String NewReportLauncherPage_format_label;

	public static String NewReportLauncherPage_height_label;

	public static String NewReportLauncherPage_host_page_label;

	public static String NewReportLauncherPage_invalid_folder_error;

	public static String NewReportLauncherPage_invalid_project_error;

	public static String NewReportLauncherPage_launch_type_label;

	public static String NewReportLauncherPage_link_details_label;

	public static String NewReportLauncherPage_link_label;

	public static String NewReportLauncherPage_maxrows_label;

	public static String NewReportLauncherPage_page_description;

	public static String NewReportLauncherPage_page_name;

	public static String NewReportLauncherPage_page_title;

	public static String NewReportLauncherPage_pattern_label;

	public static String NewReportLauncherPage_tag_details_label;

	public static String NewReportLauncherPage_width_label;

	public static String NewReportLauncherWizard_error_message;

	public static String NewReportLauncherWizard_error_title;

	public static String NewReportLauncherWizard_file_already_exist_message;

	public static String NewReportLauncherWizard_page_description;

	public static String NewReportLauncherWizard_page_name;

	public static String NewReportLauncherWizard_page_title;

	public static String NewReportLauncherWizard_warning_dialog_title;

	public static String NewReportLauncherWizard_window_title;

	public static String ReportsLibraryPreferencePage_error_message_birt_readme;

	public static String ReportsLibraryPreferencePage_error_message_userlibraries;

	public static String ReportsLibraryPreferencePage_error_title_userlibraries;

	public static String ReportsLibraryPreferencePage_label_text_report_libraries;

	public static String ReportsLibraryPreferencePage_task_error_message_update_classpath_containers;

	public static String ReportsLibraryPreferencePage_task_name_update_classpath_containers;

	public static String ReportsLibraryPreferencePage_title_birt_readme;
	
	public static String ReportsLibraryPreferencePage_title_view_readme;
	

	/**
	 * The ReportsLibraryPreferencePage2 prefix is separate from ReportsLibraryPreferencePage;
	 * since lookup uses the full name, the two groups cannot share entries even where their
	 * suffixes look alike.
	 */
	public static String ReportsLibraryPreferencePage2_title_read_me;

	public static String ReportsLibraryPreferencePage2_moduleset_ME_85_BIRT_252;

	public static String ReportsLibraryPreferencePage2_moduleset_ME_80_BIRT_251;

	public static String ReportsLibraryPreferencePage2_moduleset_ME_70_BIRT_231;

	public static String ReportsLibraryPreferencePage2_moduleset_ME_6x_BIRT_220;

	public static String ReportValidator_library_out_of_sync;

	public static String ReportValidator_container_validation_error_message;

	public static String ReportValidator_driver_mismatch_message;

	public static String ReportValidator_error_holder_message;

	public static String ReportValidator_error_message;

	public static String ReportValidator_invalid_referenced_library_message;

	public static String ReportValidator_jars_missing_message;

	public static String ReportValidator_password_mismatch_message;

	public static String ReportValidator_url_mismatch_message;

	public static String ReportValidator_username_mismatch_message;

	public static String SyncItem_driver_mising_message;

	public static String SyncItem_incorrect_properties_message;

	public static String SyncSelectionDialog_deselect_all_button_label;

	public static String SyncSelectionDialog_message;

	public static String SyncSelectionDialog_selecat_all_button_label;

	public static String SyncSelectionDialog_shell_title;

	public static String SyncSelectionDialog_title;

	/**
	 * The trailing underscore is part of the name, so the key in the properties file must end with
	 * it too, or NLS will not match it.
	 */
	public static String SyncService_check_projects_;

	public static String SyncService_check_task_name;

	public static String SyncService_error_message;

	public static String SyncService_info_dialog_message;

	public static String SyncService_info_dialog_title;

	public static String SyncService_search_job_name;

	public static String SyncService_update_job_name;

	/**
	 * Last field; the static initializer that follows runs when the class is first initialized, so
	 * every field above is filled before any caller can read it.
	 */
	public static String SyncService_update_task_name;
	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
