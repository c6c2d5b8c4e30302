/*
 * Holds the plug-in's user-visible texts as public static String fields that the Eclipse NLS class
 * fills in from a properties bundle. When the class is first used, its static initializer calls
 * NLS.initializeMessages with BUNDLE_NAME and this class. NLS then matches each field name to a
 * key in the bundle and assigns the localized value to that field. Code elsewhere reads the fields
 * directly, so every caller shares one set of strings for as long as the class stays loaded. The
 * JVM runs the static initializer before any of these fields can be read, so no call order is
 * needed.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.osgi.util.NLS;

/**
 * Holds only message fields and is never instantiated. The static initializer passes
 * Messages.class to NLS, which scans this class. Any public static non-final String field added
 * here is therefore treated as a message key.
 */
public class Messages extends NLS {
	/**
	 * The dotted name makes NLS look for messages.properties in the same package folder, along
	 * with locale-specific variants of that file. This field is private and final, so NLS does not
	 * count it among the message fields it assigns. The NON-NLS marker tells Eclipse's
	 * externalization checks to leave this literal alone.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.j2eedt.core.messages"; //$NON-NLS-1$

	/**
	 * Every public static String from here on is a message slot. Its exact name, with case and
	 * underscores, is the key NLS looks up. Renaming a field without renaming the key in each
	 * properties file leaves the field without its text. The fields must stay non-final so that
	 * NLS can assign them by reflection.
	 */
	public static String ClearValidationMarkersAction_taskname;

	/**
	 * Keys are grouped by the prefix before the first underscore, but NLS treats the whole name as
	 * one flat key. The prefix therefore has no effect on lookup, and two fields with different
	 * prefixes never share a value.
	 */
	public static String NewEARProjectWizard_dialog_creationerror_text;
	public static String NewEARProjectWizard_dialog_creationerror_title;
	public static String NewEARProjectWizard_text_page_name;
	public static String NewEARProjectWizard_wizard_ear;
	public static String NewEARProjectWizard_wizard_ejb;
	public static String NewEARProjectWizard_wizard_web;
	public static String NewEARProjectWizard_wizard_summary;

	/**
	 * Each value is taken from the bundle as it stands; this class adds no formatting. Any
	 * argument placeholders in a text stay in place until the caller that reads the field formats
	 * it.
	 */
	public static String UpdateEARProjectOperation_dialog_failed_message;
	public static String UpdateEARProjectOperation_dialog_failed_title;
	public static String UpdateEARProjectOperation_taskname_added_projects;
	public static String UpdateEARProjectOperation_taskname_contextroot;
	public static String UpdateEARProjectOperation_taskname_project_changes;
	public static String UpdateEARProjectOperation_taskname_removed_projects;

	/**
	 * The key in the properties file must match this field name letter for letter, dailog
	 * included. Changing the name in only one of the two places breaks the match for that one
	 * field.
	 */
	public static String ResourceChangeVisitor_dailog_project_deletion_title;
	public static String ResourceChangeVisitor_dialog_outofdate_title;
	public static String ResourceChangeVisitor_message_delete_ejb_projects;
	/**
	 * If one of these values needs leading spaces, they must be escaped in the properties file.
	 * Standard properties parsing drops the unescaped whitespace at the start of a value.
	 */
	public static String ResourceChangeVisitor_message_delete_modules_indent;
	public static String ResourceChangeVisitor_message_delete_modules_question;
	public static String ResourceChangeVisitor_message_delete_projects_question;
	public static String ResourceChangeVisitor_message_delete_web_projects;
	public static String ResourceChangeVisitor_message_project_separator;
	public static String ResourceChangeVisitor_warning_delete_outofdate;
	public static String ResourceChangeVisitor_warning_rename_outofdate;

	/**
	 * The _10 and _11 suffixes are part of the key. Each version's label and tab text needs its
	 * own line in the bundle, and one entry cannot serve both.
	 */
	public static String JSTLPreferencePage_label_jars_10;
	public static String JSTLPreferencePage_label_jars_11;
	public static String JSTLPreferencePage_label_tlds_10;
	public static String JSTLPreferencePage_label_tlds_11;
	public static String JSTLPreferencePage_tabitem_jstl10;
	public static String JSTLPreferencePage_tabitem_jstl11;

	/**
	 * These eight dialog texts are independent keys. NLS fills them one at a time, so a missing
	 * key affects only its own field and not the rest of the group.
	 */
	public static String TLDPrefixEntryDialog_dialog_message;
	public static String TLDPrefixEntryDialog_dialog_text;
	public static String TLDPrefixEntryDialog_dialog_title;
	public static String TLDPrefixEntryDialog_error_invalid_prefix;
	public static String TLDPrefixEntryDialog_error_noprefix;
	public static String TLDPrefixEntryDialog_error_notaglib;
	public static String TLDPrefixEntryDialog_label_prefix;
	public static String TLDPrefixEntryDialog_label_taglib;

	/**
	 * Each TLDInfo_ field is a separate key. Adding a tag library entry here needs a matching line
	 * in the bundle, or NLS reports the key as missing when the class initializes.
	 */
	public static String TLDInfo_jsf_core;
	public static String TLDInfo_jsf_html;
	public static String TLDInfo_jstl10_core;
	public static String TLDInfo_jstl10_core_rt;
	public static String TLDInfo_jstl10_format;
	public static String TLDInfo_jstl10_format_rt;
	public static String TLDInfo_jstl10_function;
	public static String TLDInfo_jstl10_function_rt;
	public static String TLDInfo_jstl10_sql;
	public static String TLDInfo_jstl10_sql_rt;
	public static String TLDInfo_jstl10_xml;
	public static String TLDInfo_jstl10_xml_rt;
	public static String TLDInfo_jstl11_core;
	public static String TLDInfo_jstl11_core_rt;
	public static String TLDInfo_jstl11_format;
	public static String TLDInfo_jstl11_format_rt;
	public static String TLDInfo_jstl11_function;
	public static String TLDInfo_jstl11_function_rt;
	public static String TLDInfo_jstl11_sql;
	public static String TLDInfo_jstl11_sql_rt;
	public static String TLDInfo_jstl11_xml;
	public static String TLDInfo_jstl11_xml_rt;
	/**
	 * TLDInfo_myfaces has no version suffix, unlike the fields around it, so its key in the file
	 * must have none either.
	 */
	public static String TLDInfo_myfaces;
	public static String TLDInfo_struts11_bean;
	public static String TLDInfo_struts11_html;
	public static String TLDInfo_struts11_logic;
	public static String TLDInfo_struts11_nested;
	public static String TLDInfo_struts11_tiles;
	public static String TLDInfo_struts12_bean;
	public static String TLDInfo_struts12_html;
	public static String TLDInfo_struts12_logic;
	public static String TLDInfo_struts12_nested;
	public static String TLDInfo_struts12_tiles;

	/**
	 * NLS tries locale-specific files before the base file, and the first value it finds for a key
	 * wins. For example, with a default locale of fr_CA, a key present in both
	 * messages_fr.properties and messages.properties takes the fr value. A key found only in
	 * messages.properties falls back to the base text.
	 */
	public static String J2EE12LibrarySetMessagePreferencePage_label_notice;
	public static String J2EE12LibrarySetMessagePreferencePage_text_notice;

	/**
	 * Values are fixed when the class initializes. Changing the default locale later in the same
	 * session does not refresh these texts, because the static initializer runs only once per
	 * class loader.
	 */
	public static String LibraryManager_description_j2ee14_container;
	public static String LibraryManager_description_j2ee13_container;
	public static String LibraryManager_taskname_prepare_changes;
	public static String LibraryManager_taskname_updating_projects;
	public static String LibraryManager_taskname_rebuilding_project;
	
	/**
	 * These fields are shared and writable. Assigning to one anywhere in the program changes the
	 * text that every other caller sees, so code should only read them.
	 */
	public static String J2EEClasspathContainer_description_classpath_container;
	public static String J2EEContainerInitializer_marker_j2eelibrary_disabled;

	/**
	 * The JVM runs the static initializer under its class-initialization lock. A thread that reads
	 * one of these fields while another thread is loading the class therefore still sees the
	 * assigned value.
	 */
	public static String EARProject_taskname_addprojects;
	public static String EARProject_taskname_removeprojects;
	public static String EARProject_taskname_addmodule;
	public static String EARProject_taskname_update_contextroot;

	/**
	 * The compiler checks only that a field exists. Whether the bundle holds a key for it is known
	 * only at run time, when NLS initializes the class.
	 */
	public static String EARProject_error_closed_deleted;
	public static String EARProject_error_nomodules;
	public static String EARProject_error_notinworkspace;
	public static String EARProject_description_ear_status;

	/**
	 * In the properties file a value ends at the end of its line. Trailing spaces after a value
	 * are kept as part of the text, and a long value must continue onto the next line with a
	 * backslash at the end of the line.
	 */
	public static String EARProjectPropertiesPage_button_auto_appxml; 
	public static String EARProjectPropertiesPage_button_custom_appxml;

	/**
	 * Keys whose names differ by a single letter or word, such as button_jar_javaproject and
	 * button_jars_javaproject, are distinct. Each needs its own line in the file.
	 */
	public static String EARProjectPropertiesPage_button_deploylibs_default;
	public static String EARProjectPropertiesPage_button_ignore_javaproject;
	public static String EARProjectPropertiesPage_button_jar_javaproject;
	public static String EARProjectPropertiesPage_button_jars_javaproject;
	public static String EARProjectPropertiesPage_button_javaproject_default;
	public static String EARProjectPropertiesPage_button_userlibs_javaproject;
	public static String EARProjectPropertiesPage_dialog_appxml_overwrite_message;
	public static String EARProjectPropertiesPage_dialog_appxml_overwrite_title;
	public static String EARProjectPropertiesPage_grouptext_dd_policy;
	public static String EARProjectPropertiesPage_grouptext_javaproject_deploy_policy;
	public static String EARProjectPropertiesPage_grouptext_libdeploy_policies;
	public static String EARProjectPropertiesPage_label_eardeploy;
	public static String EARProjectPropertiesPage_label_javaproject_handled;
	public static String EARProjectPropertiesPage_label_notice;
	public static String EARProjectPropertiesPage_text_notice;
	/**
	 * text_notice, text_notice_j2ee14 and text_notice_jee5 are three separate keys. NLS does not
	 * fall back from a suffixed key to the shorter one, so each of the three must be present.
	 */
	public static String EARProjectPropertiesPage_text_notice_j2ee14;
	public static String EARProjectPropertiesPage_text_notice_jee5;

	public static String EJBProjectPropertiesPage_button_javaproject_ignore;
	public static String EJBProjectPropertiesPage_button_javaproject_merge;
	public static String EJBProjectPropertiesPage_button_javaproject_usedefault;
	public static String EJBProjectPropertiesPage_grouptext_javaproject_deploy;
	public static String EJBProjectPropertiesPage_grouptext_javaproject_policy;
	public static String EJBProjectPropertiesPage_label_notice;
	public static String EJBProjectPropertiesPage_text_notice;

	/**
	 * These NewEARProjectWizard keys are declared apart from the others with that prefix near the
	 * top. Placement in the class has no effect, because NLS matches fields by name only.
	 */
	public static String NewEARProjectWizard_taskelement_ejbmodules;
	public static String NewEARProjectWizard_taskelement_webmodules;

	/**
	 * NLS keeps apostrophes in these values exactly as written. If a caller passes one of these
	 * texts through MessageFormat, single quotes act as escape characters there, so such texts
	 * need them doubled.
	 */
	public static String NewEARMainProjectWizardPage_button_deselectall;
	public static String NewEARMainProjectWizardPage_button_selectall;
	public static String NewEARMainProjectWizardPage_default_description;
	public static String NewEARMainProjectWizardPage_default_title;
	public static String NewEARMainProjectWizardPage_grouplabel_ear_details;
	public static String NewEARMainProjectWizardPage_grouptext_tasks;
	public static String NewEARMainProjectWizardPage_label_existing_web_ejb;
	public static String NewEARMainProjectWizardPage_label_new_ejb_module;
	public static String NewEARMainProjectWizardPage_label_new_web_module;
	public static String NewEARMainProjectWizardPage_label_tasks;
	public static String NewEARMainProjectWizardPage_warning_selection;

	/**
	 * Keys are case-sensitive. NewEARWebProjectWizardPage_default_title and a key that differs
	 * from it only in letter case are two different keys for NLS.
	 */
	public static String NewEARWebProjectWizardPage_button_webmodule; 
	public static String NewEARWebProjectWizardPage_default_title;
	public static String NewEARWebProjectWizardPage_default_description;
	public static String NewEARWebProjectWizardPage_grouptext_details;
	public static String NewEARWebProjectWizardPage_grouptext_modules;
	public static String NewEARWebProjectWizardPage_label_select;
	public static String NewEARWebProjectWizardPage_text_project_name_suffix;
	public static String NewEARWebProjectWizardPage_warning_selection;
	public static String NewEARWebProjectWizardPage_error_location;
	public static String NewEARWebProjectWizardPage_error_name;
	public static String NewEAREJBProjectWizardPage_button_create;
	public static String NewEAREJBProjectWizardPage_default_description;
	public static String NewEAREJBProjectWizardPage_default_title;
	public static String NewEAREJBProjectWizardPage_grouptext_module_details;
	public static String NewEAREJBProjectWizardPage_grouptext_modules;
	public static String NewEAREJBProjectWizardPage_label_select_projects;
	public static String NewEAREJBProjectWizardPage_text_project_name_suffix;
	public static String NewEAREJBProjectWizardPage_warning_select_module;
	public static String NewEAREJBProjectWizardPage_error_location_used;
	public static String NewEAREJBProjectWizardPage_error_name_used;

	public static String AddEARModuleWizardPage_description;
	public static String AddEARModuleWizardPage_grouptext_details;
	public static String AddEARModuleWizardPage_label_contextroot;
	public static String AddEARModuleWizardPage_label_project;
	public static String AddEARModuleWizardPage_label_type;
	public static String AddEARModuleWizardPage_text_contextroot;
	/**
	 * The numbered text_projecttype_1 to _3 fields are three independent keys. The numbers are
	 * simply part of the names, and NLS uses no order from them.
	 */
	public static String AddEARModuleWizardPage_text_projecttype_1;
	public static String AddEARModuleWizardPage_text_projecttype_2;
	public static String AddEARModuleWizardPage_text_projecttype_3;
	public static String AddEARModuleWizardPage_text_type;
	public static String AddEARModuleWizardPage_title;
	public static String AddEARModuleWizardPage_error_contextroot; 
	public static String AddEARModuleWizardPage_error_select;

	/**
	 * Twenty keys share this prefix. A translation file that covers only some of them still works,
	 * because NLS fills the others from the base messages.properties.
	 */
	public static String EARProjectPreferencePage_checkbox_dont_warn;
	public static String EARProjectPreferencePage_checkbox_exported_jars;
	public static String EARProjectPreferencePage_checkbox_exported_jars_ear;
	public static String EARProjectPreferencePage_checkbox_exported_userlibs;
	public static String EARProjectPreferencePage_checkbox_exported_userlibs_ear;
	public static String EARProjectPreferencePage_checkbox_ignore_javaproject;
	public static String EARProjectPreferencePage_checkbox_jar_javaproject;
	public static String EARProjectPreferencePage_grouptext_additional_policies;
	public static String EARProjectPreferencePage_grouptext_javaproject_policy; 
	public static String EARProjectPreferencePage_grouptext_lib_deploy;
	public static String EARProjectPreferencePage_grouptext_manifest_overwrite;
	public static String EARProjectPreferencePage_label_deploy_include;
	public static String EARProjectPreferencePage_label_javaproject_notice;
	public static String EARProjectPreferencePage_label_notice;
	public static String EARProjectPreferencePage_radio_ignore_javaprojects;
	public static String EARProjectPreferencePage_radio_jar_javaprojects;
	public static String EARProjectPreferencePage_radiogroup_javaproject_deployment;
	public static String EARProjectPreferencePage_radiogroup_javaproject_policy;
	public static String EARProjectPreferencePage_text_javaproject_notice;
	public static String EARProjectPreferencePage_text_notice;

	public static String RemoveWebCapabilitiesMainWizardPage_description;
	public static String RemoveWebCapabilitiesMainWizardPage_label_builders;
	public static String RemoveWebCapabilitiesMainWizardPage_label_natures;
	public static String RemoveWebCapabilitiesMainWizardPage_label_resources;
	public static String RemoveWebCapabilitiesMainWizardPage_text_notice;
	public static String RemoveWebCapabilitiesMainWizardPage_title;

	public static String J2EELibrarySelectComponent_button_disabled;
	public static String J2EELibrarySelectComponent_button_default;
	public static String J2EELibrarySelectComponent_button_j2eespeclevel;
	public static String J2EELibrarySelectComponent_button_none;
	public static String J2EELibrarySelectComponent_dialog_liberror_message;
	public static String J2EELibrarySelectComponent_dialog_liberror_title;
	public static String J2EELibrarySelectComponent_error_liberror;
	public static String J2EELibrarySelectComponent_error_notconfigured;
	public static String J2EELibrarySelectComponent_grouptext_j2eespec;

	/**
	 * RemoveWebCapabilitiesWizard_removal_error_message lacks the dialog_ part used in its
	 * neighbour's key. Keys follow no enforced pattern, so the file must copy each name exactly.
	 */
	public static String RemoveWebCapabilitiesWizard_dialog_removalerror_title;
	public static String RemoveWebCapabilitiesWizard_removal_error_message;
	public static String RemoveWebCapabilitiesWizard_title;

	/**
	 * ProjectTemplatePreferencePage has one key here and three more further down. All four load
	 * the same way, regardless of the distance between them.
	 */
	public static String ProjectTemplatePreferencePage_label_ejb_outputfolder;

	public static String AbstractLibrarySetPreferencePage_error_empty_classpath;
	public static String AbstractLibrarySetPreferencePage_label_disabled;
	public static String AbstractLibrarySetPreferencePage_label_library;

	public static String LibrarySetPreferencePage_radio_j2eespec; 
	public static String LibrarySetPreferencePage_radio_javaeespec;
	public static String LibrarySetPreferencePage_radiogroup_default_spec;

	/**
	 * Many keys here come in pairs with and without an _old suffix, such as checkbox_userlibs and
	 * checkbox_userlibs_old. Each member of a pair is its own key and needs its own entry.
	 */
	public static String WebProjectPreferencePage_checkbox_exported_jars_javaproject; 
	public static String WebProjectPreferencePage_checkbox_exported_jars_old;
	public static String WebProjectPreferencePage_checkbox_exported_userlibs_javaproject;
	public static String WebProjectPreferencePage_checkbox_exported_userlibs_old;
	public static String WebProjectPreferencePage_checkbox_jars_buildpath;
	public static String WebProjectPreferencePage_checkbox_jars_buildpath_old;
	public static String WebProjectPreferencePage_checkbox_userlibs;
	public static String WebProjectPreferencePage_checkbox_userlibs_old;
	public static String WebProjectPreferencePage_grouptext_javaproject_policy;
	public static String WebProjectPreferencePage_grouptext_libdeploy_old;
	public static String WebProjectPreferencePage_grouptext_libdeploy_policies;
	public static String WebProjectPreferencePage_label_buildpaths;
	public static String WebProjectPreferencePage_label_deployment_include; 
	public static String WebProjectPreferencePage_label_deployment_notice;
	public static String WebProjectPreferencePage_label_notice_old;
	public static String WebProjectPreferencePage_label_srcfolder;
	public static String WebProjectPreferencePage_label_webroot; 
	public static String WebProjectPreferencePage_radio_ignore_javaprojects;
	public static String WebProjectPreferencePage_radio_ignore_javaprojects_old;
	public static String WebProjectPreferencePage_radio_jar_javaprojects;
	public static String WebProjectPreferencePage_radio_jar_javaprojects_old; 
	public static String WebProjectPreferencePage_radio_smart_javaprojects;
	public static String WebProjectPreferencePage_radio_smart_javaprojects_old; 
	public static String WebProjectPreferencePage_radiogroup_buildpath_policy;
	public static String WebProjectPreferencePage_radiogroup_javaproject_deployment;
	public static String WebProjectPreferencePage_radiogroup_javaproject_deployment_old;
	public static String WebProjectPreferencePage_tabitem_buildpath;
	public static String WebProjectPreferencePage_tabitem_deployment;
	public static String WebProjectPreferencePage_tabitem_template;
	public static String WebProjectPreferencePage_tabitem_taglibs;
	public static String WebProjectPreferencePage_text_deployment_notice;
	public static String WebProjectPreferencePage_text_notice_old;
	public static String WebProjectPreferencePage_radio_add_webinf;
	public static String WebProjectPreferencePage_radio_manual;
	public static String WebProjectPreferencePage_radio_no;
	public static String WebProjectPreferencePage_radio_yes;
	public static String WebProjectPreferencePage_radiogroup_webinf;

	/**
	 * WebProjectPropertiesPage_labe_javaproject_deployment further down in this group is looked up
	 * under exactly that name, labe included, like every other field.
	 */
	public static String WebProjectPropertiesPage_button_classpath_jars;
	public static String WebProjectPropertiesPage_button_classpath_userlibs;
	public static String WebProjectPropertiesPage_button_deploylibs_usedefault;
	public static String WebProjectPropertiesPage_button_javaproject_exported_jars;
	public static String WebProjectPropertiesPage_button_javaproject_exported_userlibs;
	public static String WebProjectPropertiesPage_button_javaproject_ignore;
	public static String WebProjectPropertiesPage_button_javaproject_jars;
	public static String WebProjectPropertiesPage_button_javaproject_smart;
	public static String WebProjectPropertiesPage_button_javaproject_usedefault;
	public static String WebProjectPropertiesPage_dialog_webroot_message;
	public static String WebProjectPropertiesPage_dialog_webroot_title;
	public static String WebProjectPropertiesPage_error_invalid_webroot;
	public static String WebProjectPropertiesPage_error_webroot;
	public static String WebProjectPropertiesPage_grouptext_deploy_policy;
	public static String WebProjectPropertiesPage_grouptext_lib_deploy;
	public static String WebProjectPropertiesPage_labe_javaproject_deployment;
	public static String WebProjectPropertiesPage_label_contextroot;
	public static String WebProjectPropertiesPage_label_deploy_include;
	public static String WebProjectPropertiesPage_label_deploy_notice;
	public static String WebProjectPropertiesPage_label_notice;
	public static String WebProjectPropertiesPage_label_seenotice;

	public static String WebProjectPropertiesPage_label_tld_project_settings;
	public static String WebProjectPropertiesPage_label_webroot;
	public static String WebProjectPropertiesPage_link_deploylibs_configure_workspace;
	public static String WebProjectPropertiesPage_link_javaproject_configure_workspace;
	public static String WebProjectPropertiesPage_link_tld_configure_workspace;
	public static String WebProjectPropertiesPage_message_webroot_required;
	public static String WebProjectPropertiesPage_tabitem_contextroot;

	public static String WebProjectPropertiesPage_tabitem_deploy;
	public static String WebProjectPropertiesPage_tabitem_taglibs;
	public static String WebProjectPropertiesPage_text_deploy_notice;
	public static String WebProjectPropertiesPage_text_notice;

	/**
	 * The LibrarySet1_3 and LibrarySet1_4 names contain version digits as written. LibrarySet1_4's
	 * labe_libentries also differs from LibrarySet1_3's label_libentries, so one translation line
	 * cannot serve both.
	 */
	public static String LibrarySet1_3SelectionWizardPage_description;
	public static String LibrarySet1_3SelectionWizardPage_label_libentries;
	public static String LibrarySet1_3SelectionWizardPage_title;
	public static String LibrarySet1_4SelectionWizardPage_description;
	public static String LibrarySet1_4SelectionWizardPage_labe_libentries;
	public static String LibrarySet1_4SelectionWizardPage_title;

	/**
	 * Each field holds one fixed string. If a load or save failure message should show details
	 * such as a project name, the caller has to supply them.
	 */
	public static String EnterpriseProject_unable_save_metadata;
	public static String EnterpriseProject_unable_load_metadata;
	public static String EARProject_error_loading_metadata;

	/**
	 * DeploymentDescriptorValidator_marker_misssing_webxml keeps that spelling in its key, while
	 * the ejbjarxml and applicationxml keys use missing. The file must follow each name exactly.
	 */
	public static String DeploymentDescriptorValidator_taskname_updating;
	public static String DeploymentDescriptorValidator_taskname_validating;
	public static String DeploymentDescriptorValidator_marker_misssing_webxml;
	public static String DeploymentDescriptorValidator_marker_missing_ejbjarxml;
	public static String DeploymentDescriptorValidator_marker_missing_applicationxml;
	public static String ProjectLabelProvider_column_web;
	public static String ProjectLabelProvider_column_ejb;
	public static String ProjectLabelProvider_column_na;

	public static String ModuleProjectManagerDialog_title_modules;
	public static String ModuleProjectManagerDialog_column_contextroot;
	public static String ModuleProjectManagerDialog_column_type;
	public static String ModuleProjectManagerDialog_column_id;
	public static String ModuleProjectManagerDialog_error_duplicate_contextroot;
	public static String ModuleProjectManagerDialog_error_one_module;
	public static String ModuleProjectManagerDialog_button_add;
	public static String ModuleProjectManagerDialog_button_remove;
	public static String ModuleProjectManagerDialog_dialog_unsaved_changes_message;
	public static String ModuleProjectManagerDialog_dialog_remove_project_message;
	public static String ModuleProjectManagerDialog_message_default;
	public static String ModuleProjectManagerDialog_label_module_projects;
	public static String ModuleProjectManagerDialog_shell_text;
	public static String ModuleProjectManagerDialog_message_edit_contextroot;
	public static String ModuleProjectManagerDialog_label_projectname;

	public static String Application_error_unable_load;
	public static String Application_error_unable_save;
	public static String ProjectModule_unable_load_metadata;
	public static String ProjectModule_unable_save_metadata;

	public static String NewEARAddModuleProjectsWizardPage_description_select_web_ejb_modules;
	public static String NewEARAddModuleProjectsWizardPage_label_select_j2ee_projects;
	public static String NewEARAddModuleProjectsWizardPage_title_add_modules_ear;
	public static String NewWebProjectWizardPage_default_description;
	public static String NewWebProjectWizardPage_default_title;
	public static String NewWebProjectWizardPage_error_not_compatible;
	public static String NewWebProjectWizardPage_grouptext_details;
	public static String NewWebProjectWizardPage_grouptext_jstl_support;
	public static String NewWebProjectWizardPage_label_add_jstl;
	public static String NewWebProjectWizardPage_radio_jstl10;
	public static String NewWebProjectWizardPage_radio_jstl11;

	public static String NewWebProjectWizard_dialog_createerror_message; 
	public static String NewWebProjectWizard_dialog_createerror_title;
	public static String NewWebProjectWizard_dialog_incompatible_java_title;
	public static String NewWebProjectWizard_dialog_incompatible_message_compiler;
	public static String NewWebProjectWizard_dialog_link_compiler_settings;
	public static String NewWebProjectWizard_window_title;

	/**
	 * AddJSTLLibsWizardPage_label_1_0 and label_1_1 put underscores in the version numbers, while
	 * radio_jstl10 and radio_jstl12 do not. Each key follows its own field name.
	 */
	public static String AddJSTLLibsWizard_dialog_install_message;
	public static String AddJSTLLibsWizard_dialog_install_title;
	public static String AddJSTLLibsWizardPage_description;
	public static String AddJSTLLibsWizardPage_dialog_selection_message;
	public static String AddJSTLLibsWizardPage_dialog_selection_title;
	public static String AddJSTLLibsWizardPage_error_incompatible;
	public static String AddJSTLLibsWizardPage_label_1_0;
	public static String AddJSTLLibsWizardPage_label_1_1;
	public static String AddJSTLLibsWizardPage_label_error;
	public static String AddJSTLLibsWizardPage_label_j2eespec;
	public static String AddJSTLLibsWizardPage_label_jstlspec;
	public static String AddJSTLLibsWizardPage_label_servletspec;
	public static String AddJSTLLibsWizardPage_label_webproject;
	public static String AddJSTLLibsWizardPage_link_viewlibs;
	public static String AddJSTLLibsWizardPage_radio_jstl10;
	public static String AddJSTLLibsWizardPage_radio_jstl12;
	public static String AddJSTLLibsWizardPage_title;

	public static String NewTypeWizardPage_superclass_button;

	/**
	 * Each of the three EJB3 bean wizards has a title key named after the wizard and further keys
	 * named after its page. For example, NewSessionBeanEJB3Wizard_title_new_ejb3_session_bean and
	 * the NewSessionEJB3WizardPage keys differ in prefix.
	 */
	public static String NewEntityEJB3Wizard_title_new_ejb3_entity_bean;
	public static String NewEntityEJB3WizardPage_description_new_ejb3_entity_bean;
	public static String NewEntityEJB3WizardPage_dialog_message_select_ejb3_source_folder; 
	public static String NewEntityEJB3WizardPage_dialog_message_select_pk_class;
	public static String NewEntityEJB3WizardPage_dialog_title_pk_selection;
	public static String NewEntityEJB3WizardPage_label_pk_type;
	public static String NewEntityEJB3WizardPage_title_entity_bean;
	public static String NewEntityEJB3WizardPage_warning_bean_missing_key;

	public static String NewMessageDrivenEJB3Wizard_title_new_ejb3_message_driven_bean;
	public static String NewMessageDrivenEJB3WizardPage_description_create_ejb3_message_driven_bean;
	public static String NewMessageDrivenEJB3WizardPage_label_destination_type;
	public static String NewMessageDrivenEJB3WizardPage_radio_queue;
	public static String NewMessageDrivenEJB3WizardPage_radio_topic;
	public static String NewMessageDrivenEJB3WizardPage_title_message_driven_bean;

	public static String NewSessionBeanEJB3Wizard_title_new_ejb3_session_bean;
	public static String NewSessionEJB3WizardPage_check_local;
	public static String NewSessionEJB3WizardPage_check_remote;
	public static String NewSessionEJB3WizardPage_description_new_ejb3_session_bean;
	public static String NewSessionEJB3WizardPage_label_create_interface;
	public static String NewSessionEJB3WizardPage_label_session_type;
	public static String NewSessionEJB3WizardPage_radio_stateful;
	public static String NewSessionEJB3WizardPage_radio_stateless;
	public static String NewSessionEJB3WizardPage_title_session_bean;

	public static String WebProjectConversionMainWizardPage_button_browse; 
	public static String WebProjectConversionMainWizardPage_description;
	public static String WebProjectConversionMainWizardPage_error_invalid_webroot;
	public static String WebProjectConversionMainWizardPage_error_webroot;
	public static String WebProjectConversionMainWizardPage_label_add_j2eelibs;
	public static String WebProjectConversionMainWizardPage_label_create_webxml;
	public static String WebProjectConversionMainWizardPage_label_j2eespec;
	public static String WebProjectConversionMainWizardPage_label_webcontext;
	public static String WebProjectConversionMainWizardPage_label_webroot;
	public static String WebProjectConversionMainWizardPage_message_webroot_required;
	public static String WebProjectConversionMainWizardPage_title;
	public static String WebProjectConversionMainWizardPage_title_default;
	public static String WebProjectConversionMainWizardPage_title_j2eespeclevel;
	public static String WebProjectConversionMainWizardPage_warning_j2eelibs;
	public static String WebProjectConversionWizard_title;
	public static String WebProjectConversionWizard_wizard_page; 

	public static String WebProjectConverter_dialog_message_override;
	public static String WebProjectConverter_dialog_title_override;
	public static String WebProjectConverter_error_classpath_writable;
	public static String WebProjectConverter_error_need_srcfolder;
	public static String WebProjectConverter_error_project_writable;
	public static String WebProjectConverter_generic_error;

	public static String WebProjectBuilder_message_progress_creating_files;

	/**
	 * ProjectManagerFormPart_0 and ProjectManagerFormPart_1 are keys named by number, and their
	 * texts come only from the bundle.
	 */
	public static String ProjectManagerFormPart_0;
	public static String ProjectManagerFormPart_1;

	public static String NewJ2EEProjectDetailsWithSpecWizardPage_dialog_liberror_message;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_dialog_liberror_title;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_error_liberror;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_error_not_configured; 
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_grouptext_speclevel;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_link_learn_maven;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_radio_j2ee_ejb_version;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_text_ejb1;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_text_ejb2;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_text_ejb3;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_text_group_maven;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_text_learn_maven;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_title_default;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_title_j2eespeclevel;

	public static String NewJ2EEProjectDetailsWizardPage_button_use_default; 
	public static String NewJ2EEProjectDetailsWizardPage_error_webroot;
	public static String NewJ2EEProjectDetailsWizardPage_label_contextroot;
	public static String NewJ2EEProjectDetailsWizardPage_label_default_group;
	public static String NewJ2EEProjectDetailsWizardPage_label_default_location;
	public static String NewJ2EEProjectDetailsWizardPage_label_default_name;
	public static String NewJ2EEProjectDetailsWizardPage_label_directory;
	public static String NewJ2EEProjectDetailsWizardPage_label_location;
	public static String NewJ2EEProjectDetailsWizardPage_label_webroot;
	public static String NewJ2EEProjectDetailsWizardPage_text_srcfolder;
	public static String NewJ2EEProjectDetailsWizardPage_warning_src_defined;
	public static String NewJ2EEProjectDetailsWizardPage_warning_webcontext_defined;

	public static String J2EEPreferenceCapabilitiesPage_label;
	public static String J2EEPreferenceCapabilitiesPage_message;
	public static String J2EEPreferenceCapabilitiesPage_title;

	/**
	 * These are the remaining ProjectTemplatePreferencePage keys. Together with
	 * ProjectTemplatePreferencePage_label_ejb_outputfolder declared earlier, the page's texts come
	 * from four keys.
	 */
	public static String ProjectTemplatePreferencePage_label_ejb_srcfolder; 
	public static String ProjectTemplatePreferencePage_label_web_srcfolder;
	public static String ProjectTemplatePreferencePage_label_webroot; 

	public static String NewEARTaskSummaryWizardPage_description;
	public static String NewEARTaskSummaryWizardPage_label_finish;
	public static String NewEARTaskSummaryWizardPage_label_tasks;
	public static String NewEARTaskSummaryWizardPage_tasklist_add_ejb;
	public static String NewEARTaskSummaryWizardPage_tasklist_add_web; 
	public static String NewEARTaskSummaryWizardPage_tasklist_create_ear;
	public static String NewEARTaskSummaryWizardPage_tasklist_create_ejb; 
	public static String NewEARTaskSummaryWizardPage_tasklist_create_web;
	public static String NewEARTaskSummaryWizardPage_title;

	public static String NewEJBProjectWizard_window_title;
	public static String NewEJBProjectWizard_dialog_createerror_message;
	public static String NewEJBProjectWizard_dialog_createerror_title;
	public static String NewEJBProjectWizard_message_click_yes_to_generate;
	public static String NewEJBProjectWizard_title_code_generation;
	public static String NewEJBProjectWizard_wizard_name;

	public static String NewEJBProjectWizardPage_default_description;
	public static String NewEJBProjectWizardPage_default_title;
	public static String NewEJBProjectWizardPage_group_persistence_configuration;
	public static String NewEJBProjectWizardPage_grouptext_details;
	public static String NewEJBProjectWizardPage_info_add_persistence_support;
	public static String NewEJBProjectWizardPage_label_add_persistence_support;
	public static String NewEJBProjectWizardPage_label_configure_jpa_persistence;
	public static String NewEJBProjectWizardPage_label_jndi_data_source;
	public static String NewEJBProjectWizardPage_label_persistence_unit_name;
	public static String NewEJBProjectWizardPage_label_use_jta_apis;
	public static String NewEJBProjectWizardPage_link_install_persistence_plugin;
	public static String NewEJBProjectWizardPage_status_datasourcepath_undefined;
	public static String NewEJBProjectWizardPage_status_persistent_undefined;
	public static String NewEJBProjectWizardPage_text_jpa_persistence;
	
	public static String NewEJBProjectPersistenceWizardPage_description_configure_jpa_persistence;
	public static String NewEJBProjectPersistenceWizardPage_label_persistence_xml_detected;
	public static String NewEJBProjectPersistenceWizardPage_title_configure_persistence_unit;

	public static String NewEARProjectWizard_window_title;
	
	/**
	 * NewContainerWizardPage_ChooseSourceContainerDialog keys contain two class-like segments. NLS
	 * does not split names on underscores, so the whole string is the key.
	 */
	public static String NewContainerWizardPage_ChooseSourceContainerDialog_description;
	public static String NewContainerWizardPage_ChooseSourceContainerDialog_title;
	public static String AddJSTLSupportActionDelegate_error_support_already_added_description;
	public static String AddJSTLSupportActionDelegate_error_support_already_added_title;

	public static String JavaScriptProjectUtil_JS_upgrade_prompt;
	public static String JavaScriptProjectUtil_JS_upgrade_title;
	public static String JavaScriptProjectUtil_remember_JS_setting_label;
	
	public static String MavenUtil_valid_blue_subscription;
	public static String MavenUtil_valid_professional_subscription;
	public static String MavenUtil_check_add_maven;

	public static String JSTLProjectInstaller_error_installing;
	public static String JSTLProjectInstaller_error_installing_lib;
	public static String JSTLProjectInstaller_error_installing_tld;
	public static String JSTLProjectInstaller_error_invalid_jstl;
	public static String JSTLProjectInstaller_taskname_installing_libs;
	public static String JSTLProjectInstaller_taskname_installing_tlds;

	public static String WebClasspathBuilder_error_updating;

	/**
	 * The error and taskname keys here are grouped by topic but not linked to each other. Removing
	 * a task name leaves its matching error text in place.
	 */
	public static String WebProjectReverter_description_undefined_resource;
	public static String WebProjectReverter_error_builders;
	public static String WebProjectReverter_error_delete_progress;
	public static String WebProjectReverter_error_deployment_markers;
	public static String WebProjectReverter_error_jsp_markers;
	public static String WebProjectReverter_error_remove_libset;
	public static String WebProjectReverter_error_removing_markers;
	public static String WebProjectReverter_error_resource;
	public static String WebProjectReverter_error_webcaps_removal;
	public static String WebProjectReverter_taskname_builders;
	public static String WebProjectReverter_taskname_deployment_markers;
	public static String WebProjectReverter_taskname_jsp_markers;
	public static String WebProjectReverter_taskname_natures;
	public static String WebProjectReverter_taskname_reverting;
	public static String WebProjectReverter_taskname_removing_markers;

	public static String WebProjectRevertActionDelegate_dialog_removal_errors_message;
	public static String WebProjectRevertActionDelegate_dialog_removal_errors_title;

	/**
	 * J2EEPreferencePage_label and J2EEPreferenceCapabilitiesPage_label share a suffix but not a
	 * key. Each page's three texts are filled separately.
	 */
	public static String J2EEPreferencePage_label;
	public static String J2EEPreferencePage_message;
	public static String J2EEPreferencePage_title;

	public static String WebProjectConversionActionDelegate_dialog_invalid_structure_title;

	public static String DefaultTLDInfoBlock_button_edit;
	public static String DefaultTLDInfoBlock_column_description;
	public static String DefaultTLDInfoBlock_column_prefix;

	public static String WebRootLocationDialog_button_browse; 
	public static String WebRootLocationDialog_label_webroot;
	public static String WebRootLocationDialog_title; 
	
	public static String EJBProjectPreferencePage_text_notice;
	public static String EJBProjectPreferencePage_label_notice;
	public static String EJBProjectPreferencePage_label_buildpaths;
	
	public static String EJBProjectPreferencePage_radiogroup_javaproject_deployment;
	public static String EJBProjectPreferencePage_radio_merge;
	public static String EJBProjectPreferencePage_radio_ignore;
	public static String EJBProjectPreferencePage_tabitem_deployment;
	public static String EJBProjectPreferencePage_grouptext_javaproject_policy;
	public static String EJBProjectPreferencePage_label_srcfolder;
	public static String EJBProjectPreferencePage_label_outputfolder;
	public static String EJBProjectPreferencePage_tabitem_template;
	/**
	 * WebProjectPropertiesPage_dialog_contains_web_xml and the related fields extend the
	 * WebProjectPropertiesPage set declared above. NLS fills them in the same pass.
	 */
	public static String WebProjectPropertiesPage_dialog_contains_web_xml;
	public static String WebProjectPropertiesPage_dialog_contains_web_inf_dir;
	public static String XMLProblem_error_message;

	public static String WebProjectPropertiesPage_browse_message_dialog;

	/**
	 * This is the last message field. The static block right after it calls
	 * NLS.initializeMessages, which assigns every field above before any other code can read them.
	 * The call takes both the bundle name and this class, so NLS knows which fields to fill.
	 */
	public static String WebProjectPropertiesPage_error_webroot_dir_doesnot_exist;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private so that no instance is created. All state is static, and NLS
	 * needs no instance to assign the fields.
	 */
	private Messages() {
	}
}
