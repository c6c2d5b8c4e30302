/*
 * Holds the localized UI strings for the reporting ODA plug-in as public static fields that
 * Eclipse's NLS mechanism fills in once, when the class is first initialized. The static block
 * passes the bundle base name and this class to NLS.initializeMessages. That call reads the
 * matching properties file and assigns each value to the field whose name equals its key. Callers
 * then read the fields directly, so no lookup call or instance is needed after class loading.
 */
package com.privavik.eclipse.reporting.oda.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Fields must stay public, static and non-final String, because NLS sets them reflectively by name
 * and would not be able to assign a final field.
 */
public class Messages extends NLS {

	/**
	 * Base name of the bundle, resolved to messages.properties in this package plus any
	 * locale-suffixed variants (for example messages_de.properties), with the best locale match
	 * chosen at load time.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.reporting.oda.ui.messages"; //$NON-NLS-1$

	/**
	 * Each field name is the exact key in the properties file, so renaming a field without
	 * renaming its key leaves the field without its text.
	 */
	public static String NewReportingResourceCreationPage_browse_button_label;

	public static String NewReportingResourceCreationPage_error_file_already_exists;

	public static String NewReportingResourceCreationPage_filename_empty_error;

	public static String NewReportingResourceCreationPage_filename_label;

	public static String NewReportingResourceCreationPage_folder_empty_error;

	public static String NewReportingResourceCreationPage_folder_field_label;

	public static String NewReportingResourceCreationPage_folder_location_error;

	public static String NewReportingResourceCreationPage_folder_location_error_2;

	public static String NewReportingResourceCreationPage_folder_not_exist_error;

	public static String NewReportingResourceCreationPage_folder_selection_dialog_message;

	public static String NewReportingResourceCreationPage_folder_selection_dialog_title;

	public static String NewReportingResourceCreationPage_invalid_folder_error;

	public static String NewReportingResourceCreationPage_invalid_project_error;

	public static String NewReportingResourceCreationPage_project_field_label;

	/**
	 * The key for this field is literally NewReportLauncherPage_1 and must appear under that name
	 * in the properties file.
	 */
	public static String NewReportLauncherPage_1;

	public static String NewReportLauncherPage_browse_button_label;

	public static String NewReportLauncherPage_checkbox_use_viewer;

	public static String NewReportLauncherPage_empty_file_name_error;

	public static String NewReportLauncherPage_empty_folder_error;

	public static String NewReportLauncherPage_filename_label;

	public static String NewReportLauncherPage_folder_label;

	public static String NewReportLauncherPage_folder_not_exist_error;

	public static String NewReportLauncherPage_folder_selection_dialog_message;

	public static String NewReportLauncherPage_folder_selection_dialog_title;

	public static String NewReportLauncherPage_iframe_label;

	public static String NewReportLauncherPage_invalid_folder_error;

	public static String NewReportLauncherPage_invalid_project_error;

	/**
	 * Declaration order has no effect on loading: these creation-page keys are matched by name
	 * even though they sit after the launcher-page group.
	 */
	public static String NewReportingResourceCreationPage_launch_checkbox_label;
	
	public static String NewReportingResourceCreationPage_link_create_report_project;
	
	public static String NewReportingResourceCreationPage_no_open_projects_error;
	
	/**
	 * Messages keyed with the ResourceValidator prefix, one each for the resource folder, report,
	 * template and library cases.
	 */
	public static String ResourceValidator_resource_folder_error_message;

	public static String ResourceValidator_report_error_message;

	public static String ResourceValidator_template_error_message;

	public static String ResourceValidator_library_error_message;

	/**
	 * The largest group, with the MEDataSourcePageHelper prefix, covering connection-test dialog
	 * text, driver link labels, sync and test buttons, and validation messages for empty drivers,
	 * URLs and missing passwords.
	 */
	public static String MEDataSourcePageHelper_connectionTest_dialog_failed_message;

	public static String MEDataSourcePageHelper_connectionTest_dialog_success_message;

	public static String MEDataSourcePageHelper_connectionTest_dialog_title;

	public static String MEDataSourcePageHelper_connectorChooserCombo_label;
	
	public static String MEDataSourcePageHelper_createDriverLink_label;

	public static String MEDataSourcePageHelper_editDriverLink_label;

	public static String MEDataSourcePageHelper_driver_missing_label;

	public static String MEDataSourcePageHelper_driver_not_found_message;

	public static String MEDataSourcePageHelper_driver_unsync_message;

	public static String MEDataSourcePageHelper_ds_sync_error_message;

	public static String MEDataSourcePageHelper_empty_driver_message;

	public static String MEDataSourcePageHelper_empty_driver_name;

	public static String MEDataSourcePageHelper_empty_url_message;

	public static String MEDataSourcePageHelper_invalid_driver_message;

	public static String MEDataSourcePageHelper_label_jndi_url;

	public static String MEDataSourcePageHelper_missing_label;

	public static String MEDataSourcePageHelper_password_missing_message;

	public static String MEDataSourcePageHelper_preference_page_message;

	public static String MEDataSourcePageHelper_profileComboDF_label;

	public static String MEDataSourcePageHelper_sync_button_label;

	public static String MEDataSourcePageHelper_test_button_label;

	public static String MEDataSourcePageHelper_userName_label;

	public static String MEDataSourcePageHelper_wizard_page_message;

	/**
	 * Single key under the MEDriverManager prefix, used for the driver copy error text.
	 */
	public static String MEDriverManager_copy_driver_error;

	/**
	 * Keys with the MEDataSetWizardPage prefix supply that page's title, description, query text,
	 * quote label and disconnected error message.
	 */
	public static String MEDataSetWizardPage_disconnected_error_message;

	public static String MEDataSetWizardPage_page_description;

	public static String MEDataSetWizardPage_page_title;

	public static String MEDataSetWizardPage_query_text;

	public static String MEDataSetWizardPage_quote_label;
	
	/**
	 * Second block of NewReportLauncherPage keys covering layout sizes, format, launch type and
	 * page naming; like every group, they are matched by key name and not by position.
	 */
	public static String NewReportLauncherPage_border_label;
	
	public static String NewReportLauncherPage_embedded_label;
	
	public static String NewReportLauncherPage_format_label;
	
	public static String NewReportLauncherPage_height_label;	

	public static String NewReportLauncherPage_host_page_label;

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

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor blocks instantiation, since every value lives in static fields.
	 */
	private Messages() {
	}
}
