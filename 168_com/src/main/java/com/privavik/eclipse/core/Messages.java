/*
 * Holds the plug-in's localized user-interface strings, reached in two ways. The static block at
 * class load calls NLS.initializeMessages, which fills each public static String field with the
 * bundle value whose key equals the field's name. Callers such as JavaVMUtility then read those
 * fields directly. A second copy of the same bundle, RESOURCE_BUNDLE, serves getString, which
 * looks up keys passed as text at runtime, with a fallback to the key itself.
 */
package com.privavik.eclipse.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills fields by reflection, so message fields must stay public, static and non-final.
 */
public class Messages extends NLS {

	/**
	 * A single base name drives both loading paths; it resolves to messages.properties in this
	 * package, or a locale-specific variant chosen by the default locale.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.core.messages";

	/**
	 * This initializer runs before the static block, as static initializers run in textual order.
	 * ResourceBundle.getBundle throws MissingResourceException when no bundle matches, which makes
	 * class initialization fail, so no field of this class could be used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * The field name is also the lookup key, so renaming any field here needs the same rename in
	 * the properties file.
	 */
	public static String ClasspathFieldEditor_filternames_newjarzip_1;

	public static String ClasspathFieldEditor_filternames_newjarzip_2;

	public static String ClasspathFieldEditor_label_default_adddir;

	public static String ClasspathFieldEditor_label_default_addjarzip;

	public static String CommonCoreConstant_title_java_app_launcher_name;

	public static String DialogFieldUtil_button_add_label;

	public static String DialogFieldUtil_button_browse_label;

	public static String DialogFieldUtil_button_down_label;

	public static String DialogFieldUtil_button_edit_label;

	public static String DialogFieldUtil_button_remove_label;

	public static String DialogFieldUtil_button_up_label;

	public static String EditorUtil_dialog_invalid_input_message;

	public static String EditorUtil_dialog_invalid_input_title;

	public static String EditorUtil_editor_conflicting_exception_message;

	public static String EditorUtil_editor_open_exception_message;

	public static String EditorUtil_editor_unsupported_exception_message;

	public static String FileCreateUtil_dialog_core_exception_title;

	public static String FileCreateUtil_dialog_get_newfile_error_message;

	public static String FileCreateUtil_dialog_get_newfile_error_title;

	public static String FileCreateUtil_dialog_open_in_editor_title;

	public static String FileCreateUtil_taskname_creating_file;

	public static String FileFolderDialogFieldHelper_error_file_name_blank;

	public static String FileFolderDialogFieldHelper_error_file_not_exist;

	public static String FileFolderDialogFieldHelper_error_folder_not_exist;

	public static String FileFolderDialogFieldHelper_error_folder_path_invalid;

	public static String JavaMetaUtils_warning_default_package;

	/**
	 * vmIsFullJDK in JavaVMUtility uses these four fields as the titles and messages of its two
	 * error dialogs: one for an unknown VM name, one for an install that lacks the checked
	 * subdirectory.
	 */
	public static String JavaVMUtility_dialog_jdk_doesnt_exist_message;

	public static String JavaVMUtility_dialog_jdk_doesnt_exist_title;

	public static String JavaVMUtility_dialog_jdk_not_jre_message;

	public static String JavaVMUtility_dialog_jdk_not_jre_title;

	/**
	 * getLaunchByServerId uses this text as the default when a launch configuration has no
	 * SERVER_TYPE_ID attribute, so such a configuration matches only a server id equal to this
	 * text.
	 */
	public static String JavaVMUtility_launchconfig_default_server_type_id_attr;

	public static String LibraryFieldEditor_filternames_allfiles;

	public static String LibraryFieldEditor_filternames_alljar_allzip;

	public static String LibraryFieldEditor_filternames_tld;

	public static String LibraryFieldEditor_label_default_addjarzip;

	public static String LibraryFieldEditor_label_default_addtld;

	/**
	 * The bundle key must carry this exact spelling, "labe" included, or the field receives no
	 * text.
	 */
	public static String ListButtonDetails_labe_default_movedown;

	public static String ListButtonDetails_label_default_remove;

	public static String ListButtonDetails_label_default_add_1;

	public static String ListButtonDetails_label_default_add_2;

	public static String ListButtonDetails_label_default_moveup;

	public static String ListFieldEditor_dialog_parameter_input_message;

	public static String ListFieldEditor_dialog_parameter_input_title;

	public static String MELibraryFieldEditor_dialog_browse_jar_title;

	public static String MELibraryFieldEditor_dialog_invalidfile_message;

	public static String MELibraryFieldEditor_dialog_invalidfile_title;

	public static String MELibraryFieldEditor_button_add_label;

	public static String MELibraryFieldEditor_button_down_label;

	public static String MELibraryFieldEditor_button_edit_label;

	public static String MELibraryFieldEditor_button_remove_label;

	public static String MELibraryFieldEditor_button_up_label;

	public static String MELibraryWizardPage_description;

	public static String MELibraryWizardPage_error_selection_onlyone;

	public static String MELibraryWizardPage_error_selection_zero;

	public static String MELibraryWizardPage_list_library_selector_label;

	public static String MELibraryWizardPage_title;

	public static String ModuleUserLibListLabelProvider_label_myeclipse_library;

	public static String ModuleUserLibListLabelProvider_label_noname_library;

	public static String ModuleUserLibListLabelProvider_label_user_library;

	public static String PathFieldEditor_label_default_dir;

	public static String SrcPackageDialogFieldHelper_button_new_srcfolder_label;

	public static String SrcPackageDialogFieldHelper_button_newpackage_label;

	public static String SrcPackageDialogFieldHelper_button_package_label;

	public static String SrcPackageDialogFieldHelper_combo_srcfolder_label;

	public static String SrcPackageDialogFieldHelper_dialog_package_selection_message;

	public static String SrcPackageDialogFieldHelper_dialog_package_selection_title;

	public static String SrcPackageDialogFieldHelper_error_package_doesnotexist;

	public static String SrcPackageDialogFieldHelper_label_java_package;

	public static String SrcPackageDialogFieldHelper_warning_empty_package;

	public static String TBDWizardPage_label;

	public static String UIUtil_error_only_file_selection;

	public static String UIUtil_error_only_one_element_selection;

	/**
	 * Matching of field names to keys is exact and case-sensitive, so these upper-case keys must
	 * appear in upper case in the properties file.
	 */
	public static String XFIRE_CORE_LIBRARIES;

	public static String XFIRE_JAXB2_LIBRARIES;

	public static String XFIRE_JAXB1_LIBRARIES;

	public static String XFIRE_XMLBEANS_LIBRARIES;

	public static String XFIRE_HTTP_CLIENT_LIBRARIES;

	public static String XFIRE_SECURITY_LIBRARIES;

	public static String XFIRE_MISC_LIBRARIES;

	public static String SPRING12_AOP_LIBRARIES;

	public static String SPRING12_CORE_LIBRARIES;

	public static String SPRING12_DAO_LIBRARIES;

	public static String SPRING12_DAO_HIBERNATE2_LIBRARIES;

	public static String SPRING12_REMOTING_LIBRARIES;

	public static String SPRING12_SUPPORT_LIBRARIES;

	public static String SPRING12_TESTING_LIBRARIES;

	public static String SPRING12_WEB_LIBRARIES;

	public static String HIBERNATE3_CORE_LIBRARIES;

	public static String HIBERNATE3_EXTRAS_LIBRARIES;

	public static String HIBERNATE3_1_CORE_LIBRARIES;

	public static String HIBERNATE3_1_EXTRAS_LIBRARIES;

	public static String HIBERNATE2_1_CORE_LIBRARIES;

	public static String HIBERNATE2_1_EXTRAS_LIBRARIES;


	// Keys used by the common UI plug-in (parts 017 and 018).
	public static String ConfigurationSummaryDialog_text_copyrightSymbol;

	public static String ConfigurationSummaryDialog_text_date;

	public static String ConfigurationSummaryDialog_text_eclipseDetails;

	public static String ConfigurationSummaryDialog_text_eclipseStartupCommand;

	public static String ConfigurationSummaryDialog_text_javaVersion;

	public static String ConfigurationSummaryDialog_text_key_value;

	public static String ConfigurationSummaryDialog_text_newline;

	public static String ConfigurationSummaryDialog_text_operatingSystem;

	public static String ConfigurationSummaryDialog_text_operatingSystemVersion;

	public static String ConfigurationSummaryDialog_text_os_arch;

	public static String ConfigurationSummaryDialog_text_profile_arch;

	public static String ConfigurationSummaryDialog_text_separator;

	public static String ConfigurationSummaryDialog_text_sub_info;

	public static String ConfigurationSummaryDialog_text_systemProperties;

	public static String ConfigurationSummaryDialog_text_vm_args;

	public static String ConfigurationSummaryDialog_text_workspace;

	public static String ConfigurationSummaryDialog_text_ws;

	public static String ConfigurationSummaryDialog_title;

	public static String EditorsPreferencePage_label_overview;

	public static String EditorsPreferencePage_messages_customize_editor;

	public static String EditorsPreferencePage_title_editor_preferences;

	public static String InfoProjectPropertiesPage_button_update;

	public static String InfoProjectPropertiesPage_button_updating;

	public static String InfoProjectPropertiesPage_group_javaStatistics;

	public static String InfoProjectPropertiesPage_label_classesAndInterfaces;

	public static String InfoProjectPropertiesPage_label_date_lastUpdated;

	public static String InfoProjectPropertiesPage_label_lastUpdateUnavailable;

	public static String InfoProjectPropertiesPage_label_linesOfCode;

	public static String InfoProjectPropertiesPage_label_packages;

	public static String InfoProjectPropertiesPage_label_project;

	public static String InfoProjectPropertiesPage_label_sourceFolders;

	public static String InfoProjectPropertiesPage_label_zero;

	public static String JDKFieldEditor_button_add_label;

	public static String JDKFieldEditor_error_specify_full_jdk;

	public static String JDKFieldEditor_title_add_jvm_dialog;

	public static String JarDeploymentFilteringDialog_directions;

	public static String JarDeploymentFilteringDialog_jar_label;

	public static String JarDeploymentFilteringDialog_no_jar;

	public static String JarDeploymentFilteringDialog_title;

	public static String JavaCompletionProcessor_error_no_java_project_selected;

	public static String JavaMetaUtils_dialog_incompatible_java_title;

	public static String JavaMetaUtils_dialog_incompatible_message_compiler;

	public static String JavaMetaUtils_dialog_link_compiler_settings;

	public static String JavaMetaUtils_dialog_warning_message;

	public static String JavaMetaUtils_dialog_warning_title;

	public static String JavaMetaUtils_message_project_compliance;

	public static String JavaVMUtility_jre_not_java5;

	public static String JavaVMUtility_jre_not_java6;

	public static String JdtSimpleResourceOld_task_creating_file;

	public static String MetricsCalculator_taskname_calcuatingMetrics;

	public static String MetricsCalculator_taskname_computingMetrics;

	public static String MetricsCalculator_taskname_metricCalculation;

	public static String MetricsCalculator_taskname_traversingProjectTree;

	public static String NotificationPreferencePage_checkbox_critical;

	public static String NotificationPreferencePage_checkbox_major;

	public static String NotificationPreferencePage_checkbox_minor;

	public static String NotificationPreferencePage_checkbox_normal;

	public static String NotificationPreferencePage_checkbox_survey;

	public static String NotificationPreferencePage_lable_enable_notifications;

	public static String ProfilerLaunchRegistry_dialog_profiling_active_title;

	public static String ProfilerLaunchRegistry_dialog_profling_session_message;

	public static String UIUtil_message_dialog_cancel;

	public static String UIUtil_message_dialog_restart;

	public static String UIUtil_message_secure_dashboard_na;

	// Keys of the Tools and Frameworks preference pages (part 058).
	public static String Tools_PreferencePage_title;

	public static String Tools_PreferencePage_label;

	public static String Tools_PreferencePage_message;

	public static String Frameworks_PreferencePage_title;

	public static String Frameworks_PreferencePage_label;

	public static String Frameworks_PreferencePage_message;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Look up the key, without a leading '%', in the resource bundle.
	 * If it is not found, the key itself is returned. 
	 */
	public static String getString(String key) {
		// Only MissingResourceException is caught; a null key fails at startsWith with a
		// NullPointerException that reaches the caller.
		try {
			// Only one leading '%' is removed: "%foo" is looked up as "foo", and "%%foo" as
			// "%foo".
			if (key.startsWith("%")) {
				key = key.substring(1);
			}
			// When the key is absent, getString throws, and the method returns the key after the
			// '%' was stripped: a missing "%foo" yields "foo".
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// nothing to do
		}
		// default is to use key
		return key;
	}

	/**
	 * No instances are possible; every member is static.
	 */
	private Messages() {
	}

}
