/*
 * Holds this package's externalized texts as static String fields, which Eclipse's NLS class fills
 * from a properties bundle while the class is initialized. The static block gets this class's
 * Class object and passes it, with the bundle base name, to NLS.initializeMessages. That call
 * scans the public static non-final fields by reflection and gives each one the bundle value whose
 * key equals the field name. Callers read the fields directly. The first read triggers the whole
 * load, so no setup call is needed. The fields are global state shared by every reader of this
 * loaded class, and they carry no locking of their own.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to its static initializeMessages helper. NLS only picks fields that
 * are public, static and not final. Every message field below must keep exactly those modifiers,
 * or it drops out of the lookup and the bundle never sets it.
 */
public class Messages extends NLS {
	/**
	 * A base name, not a file path: NLS turns the dots into slashes and adds the properties
	 * suffix, so this resolves to com/privavik/eclipse/j2eedt/core/messages.properties beside the
	 * class passed in below. With a default locale of de_CH, the files messages_de_CH.properties
	 * and messages_de.properties are tried before the plain one, and the most specific file that
	 * defines a key supplies its value. Being private and final, this constant is not treated as a
	 * message field itself.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.j2eedt.core.messages"; //$NON-NLS-1$
	/**
	 * Each field name is the exact, case-sensitive property key.
	 * AbstractLibrarySetPreferencePage_error_empty_classpath is filled only from a bundle line
	 * whose key is spelled the same way. Renaming a field without renaming its key leaves the
	 * field holding NLS's missing-message text.
	 */
	public static String AbstractLibrarySetPreferencePage_error_empty_classpath;
	public static String AbstractLibrarySetPreferencePage_label_disabled;
	public static String AbstractLibrarySetPreferencePage_label_library;
	/**
	 * Keys that differ only by a numeric suffix, such as the three projecttype entries below, are
	 * independent keys. NLS compares whole names only, so the numbers carry no ordering or array
	 * meaning.
	 */
	public static String AddEARModuleWizardPage_description;
	public static String AddEARModuleWizardPage_error_contextroot;
	public static String AddEARModuleWizardPage_error_select;
	public static String AddEARModuleWizardPage_grouptext_details;
	public static String AddEARModuleWizardPage_label_contextroot;
	public static String AddEARModuleWizardPage_label_project;
	public static String AddEARModuleWizardPage_label_type;
	public static String AddEARModuleWizardPage_text_contextroot;
	public static String AddEARModuleWizardPage_text_projecttype_1;
	public static String AddEARModuleWizardPage_text_projecttype_2;
	public static String AddEARModuleWizardPage_text_projecttype_3;
	public static String AddEARModuleWizardPage_text_type;
	public static String AddEARModuleWizardPage_title;
	/**
	 * The AddJSTLLibsWizard_ and AddJSTLLibsWizardPage_ prefixes are different strings. One prefix
	 * begins the other, but the two groups never share a key, because matching is on the full
	 * name.
	 */
	public static String AddJSTLLibsWizard_dialog_install_message;
	public static String AddJSTLLibsWizard_dialog_install_title;
	public static String AddJSTLLibsWizardPage_description;
	public static String AddJSTLLibsWizardPage_dialog_selection_message;
	public static String AddJSTLLibsWizardPage_dialog_selection_title;
	public static String AddJSTLLibsWizardPage_error_incompatible;
	public static String AddJSTLLibsWizardPage_label_j2eespec;
	public static String AddJSTLLibsWizardPage_label_jstlspec;
	public static String AddJSTLLibsWizardPage_label_servletspec;
	public static String AddJSTLLibsWizardPage_label_webproject;
	public static String AddJSTLLibsWizardPage_link_viewlibs;
	public static String AddJSTLLibsWizardPage_radio_jstl10;
	public static String AddJSTLLibsWizardPage_radio_jstl12;
	public static String AddJSTLLibsWizardPage_title;
	/**
	 * Values are stored as raw strings, and any argument placeholders they contain are not filled
	 * in here. A caller that needs substitution must format the value itself, for example through
	 * NLS.bind.
	 */
	public static String Application_error_unable_load;
	public static String Application_error_unable_save;
	public static String ClearValidationMarkersAction_taskname;
	public static String DefaultTLDInfoBlock_button_edit;
	public static String DefaultTLDInfoBlock_column_description;
	public static String DefaultTLDInfoBlock_column_prefix;
	/**
	 * A field whose key is absent from every bundle file still gets a non-null value after
	 * loading. NLS writes a text naming the missing key and the bundle, so a read of a field such
	 * as DeploymentDescriptorValidator_marker_missing_applicationxml yields readable text rather
	 * than null.
	 */
	public static String DeploymentDescriptorValidator_marker_missing_applicationxml;
	public static String DeploymentDescriptorValidator_marker_missing_ejbjarxml;
	/**
	 * This key is looked up with the spelling used in the field name, three letters s included.
	 * The bundle entry must use that same spelling for its value to be found.
	 */
	public static String DeploymentDescriptorValidator_marker_misssing_webxml;
	public static String DeploymentDescriptorValidator_taskname_updating;
	public static String DeploymentDescriptorValidator_taskname_validating;
	/**
	 * Java forbids two fields with one name in a class, so each key in this group maps to exactly
	 * one field. Every reader of that field shares the same single value.
	 */
	public static String EARProject_description_ear_status;
	public static String EARProject_error_closed_deleted;
	public static String EARProject_error_loading_metadata;
	public static String EARProject_error_nomodules;
	public static String EARProject_error_notinworkspace;
	public static String EARProject_taskname_addmodule;
	public static String EARProject_taskname_addprojects;
	public static String EARProject_taskname_removeprojects;
	public static String EARProject_taskname_update_contextroot;
	/**
	 * Fields with and without the _ear suffix, such as the two exported_jars pairs, are read from
	 * separate keys. Each member of a pair needs its own bundle line.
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
	/**
	 * A bundle entry whose key matches no field here is not assigned anywhere. Adding a new text
	 * takes both a field in this class and a line in the properties file, and removing a field
	 * leaves its line with no effect.
	 */
	public static String EARProjectPropertiesPage_button_auto_appxml;
	public static String EARProjectPropertiesPage_button_custom_appxml;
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
	 * A bundle key containing a dot or a hyphen can never match, because Java field names cannot
	 * contain those characters. Keys here rely on underscores to separate their parts.
	 */
	public static String EJBProjectPreferencePage_grouptext_javaproject_policy;
	public static String EJBProjectPreferencePage_label_buildpaths;
	public static String EJBProjectPreferencePage_label_notice;
	public static String EJBProjectPreferencePage_label_outputfolder;
	public static String EJBProjectPreferencePage_label_srcfolder;
	public static String EJBProjectPreferencePage_radio_ignore;
	public static String EJBProjectPreferencePage_radio_merge;
	public static String EJBProjectPreferencePage_radiogroup_javaproject_deployment;
	public static String EJBProjectPreferencePage_tabitem_deployment;
	public static String EJBProjectPreferencePage_tabitem_template;
	public static String EJBProjectPreferencePage_text_notice;
	public static String EJBProjectPropertiesPage_button_javaproject_ignore;
	public static String EJBProjectPropertiesPage_button_javaproject_merge;
	public static String EJBProjectPropertiesPage_button_javaproject_usedefault;
	public static String EJBProjectPropertiesPage_grouptext_javaproject_deploy;
	public static String EJBProjectPropertiesPage_grouptext_javaproject_policy;
	public static String EJBProjectPropertiesPage_text_notice;
	public static String EJBProjectPropertiesPage_label_notice;
	/**
	 * Declaration order has no effect on loading, because NLS matches by name. Fields may be
	 * regrouped or sorted freely, as long as their names and modifiers stay unchanged.
	 */
	public static String EnterpriseProject_unable_load_metadata;
	public static String EnterpriseProject_unable_save_metadata;
	public static String J2EE12LibrarySetMessagePreferencePage_label_notice;
	public static String J2EE12LibrarySetMessagePreferencePage_text_notice;
	public static String J2EEClasspathContainer_description_classpath_container;
	public static String J2EEContainerInitializer_marker_j2eelibrary_disabled;
	public static String J2EELibrarySelectComponent_button_default;
	public static String J2EELibrarySelectComponent_button_disabled;
	public static String J2EELibrarySelectComponent_button_j2eespeclevel;
	public static String J2EELibrarySelectComponent_button_none;
	public static String J2EELibrarySelectComponent_dialog_liberror_message;
	public static String J2EELibrarySelectComponent_dialog_liberror_title;
	public static String J2EELibrarySelectComponent_error_liberror;
	public static String J2EELibrarySelectComponent_error_notconfigured;
	public static String J2EELibrarySelectComponent_grouptext_j2eespec;
	/**
	 * A key present in the bundle with an empty value, written as the key followed by an equals
	 * sign and nothing else, gives the field an empty string. The missing-message text is used
	 * only when the key is absent altogether.
	 */
	public static String J2EEPreferenceCapabilitiesPage_label;
	public static String J2EEPreferenceCapabilitiesPage_message;
	public static String J2EEPreferenceCapabilitiesPage_title;
	public static String J2EEPreferencePage_label;
	public static String J2EEPreferencePage_message;
	public static String J2EEPreferencePage_title;
	public static String JSTLPreferencePage_label_jars_10;
	public static String JSTLPreferencePage_label_jars_11;
	public static String JSTLPreferencePage_label_tlds_10;
	public static String JSTLPreferencePage_label_tlds_11;
	public static String JSTLPreferencePage_tabitem_jstl10;
	public static String JSTLPreferencePage_tabitem_jstl11;
	/**
	 * Lines in the bundle file that start with a hash or an exclamation mark are comments to
	 * Properties.load. Commenting out a key's line therefore has the same effect as deleting it:
	 * the field falls back to the missing-message text.
	 */
	public static String JSTLProjectInstaller_error_installing;
	public static String JSTLProjectInstaller_error_installing_lib;
	public static String JSTLProjectInstaller_error_installing_tld;
	public static String JSTLProjectInstaller_error_invalid_jstl;
	public static String JSTLProjectInstaller_taskname_installing_libs;
	public static String JSTLProjectInstaller_taskname_installing_tlds;
	/**
	 * These fields are public and not final, so any code that can see them can overwrite them at
	 * run time. One copy exists per loaded Messages class, so every later reader sees the changed
	 * value.
	 */
	public static String LibraryManager_description_j2ee13_container;
	public static String LibraryManager_description_j2ee14_container;
	public static String LibraryManager_taskname_prepare_changes;
	public static String LibraryManager_taskname_rebuilding_project;
	public static String LibraryManager_taskname_updating_projects;
	/**
	 * Digits and underscores inside a name, as in LibrarySet1_3 here, are ordinary characters of
	 * the key. NLS does not split the name at underscores or treat the digits specially.
	 */
	public static String LibrarySet1_3SelectionWizardPage_description;
	public static String LibrarySet1_3SelectionWizardPage_label_libentries;
	public static String LibrarySet1_3SelectionWizardPage_title;
	public static String LibrarySet1_4SelectionWizardPage_description;
	public static String LibrarySet1_4SelectionWizardPage_labe_libentries;
	public static String LibrarySet1_4SelectionWizardPage_title;
	public static String LibrarySetPreferencePage_radio_j2eespec;
	public static String LibrarySetPreferencePage_radiogroup_default_spec;
	/**
	 * Values are loaded once, during class initialization. A later edit to the properties file is
	 * not seen by the running program until this class is loaded again by a fresh class loader.
	 */
	public static String ModuleProjectManagerDialog_button_add;
	public static String ModuleProjectManagerDialog_button_remove;
	public static String ModuleProjectManagerDialog_column_contextroot;
	public static String ModuleProjectManagerDialog_column_id;
	public static String ModuleProjectManagerDialog_column_type;
	public static String ModuleProjectManagerDialog_dialog_remove_project_message;
	public static String ModuleProjectManagerDialog_dialog_unsaved_changes_message;
	public static String ModuleProjectManagerDialog_error_duplicate_contextroot;
	public static String ModuleProjectManagerDialog_error_one_module;
	public static String ModuleProjectManagerDialog_label_module_projects;
	public static String ModuleProjectManagerDialog_label_projectname;
	public static String ModuleProjectManagerDialog_message_default;
	public static String ModuleProjectManagerDialog_message_edit_contextroot;
	public static String ModuleProjectManagerDialog_shell_text;
	public static String ModuleProjectManagerDialog_title_modules;
	/**
	 * Texts are resolved for the locale in effect when this class is initialized. Changing the
	 * default locale afterwards does not reload these fields.
	 */
	public static String NewEAREJBProjectWizardPage_button_create;
	public static String NewEAREJBProjectWizardPage_default_description;
	public static String NewEAREJBProjectWizardPage_default_title;
	public static String NewEAREJBProjectWizardPage_error_location_used;
	public static String NewEAREJBProjectWizardPage_error_name_used;
	public static String NewEAREJBProjectWizardPage_grouptext_module_details;
	public static String NewEAREJBProjectWizardPage_grouptext_modules;
	public static String NewEAREJBProjectWizardPage_label_select_projects;
	public static String NewEAREJBProjectWizardPage_text_project_name_suffix;
	public static String NewEAREJBProjectWizardPage_warning_select_module;
	public static String NewEARMainProjectWizardPage_button_deselectall;
	public static String NewEARMainProjectWizardPage_button_selectall;
	public static String NewEARMainProjectWizardPage_default_description;
	public static String NewEARMainProjectWizardPage_default_title;
	public static String NewEARMainProjectWizardPage_grouplabel_ear_details;
	public static String NewEARMainProjectWizardPage_grouptext_tasks;
	public static String NewEARMainProjectWizardPage_label_tasks;
	public static String NewEARMainProjectWizardPage_warning_selection;
	/**
	 * The bundle is read with Properties.load from a byte stream, which decodes ISO 8859-1.
	 * Characters outside that set, in any locale file, have to be written as backslash-u escapes
	 * to reach these fields correctly.
	 */
	public static String NewEARProjectWizard_dialog_creationerror_text;
	public static String NewEARProjectWizard_dialog_creationerror_title;
	public static String NewEARProjectWizard_taskelement_ejbmodules;
	public static String NewEARProjectWizard_taskelement_webmodules;
	public static String NewEARProjectWizard_wizard_ear;
	public static String NewEARProjectWizard_wizard_ejb;
	public static String NewEARProjectWizard_wizard_summary;
	public static String NewEARProjectWizard_wizard_web;
	public static String NewEARTaskSummaryWizardPage_description;
	public static String NewEARTaskSummaryWizardPage_label_finish;
	public static String NewEARTaskSummaryWizardPage_label_tasks;
	public static String NewEARTaskSummaryWizardPage_tasklist_add_ejb;
	public static String NewEARTaskSummaryWizardPage_tasklist_add_web;
	public static String NewEARTaskSummaryWizardPage_tasklist_create_ear;
	public static String NewEARTaskSummaryWizardPage_tasklist_create_ejb;
	public static String NewEARTaskSummaryWizardPage_tasklist_create_web;
	public static String NewEARTaskSummaryWizardPage_title;
	public static String NewEARWebProjectWizardPage_button_webmodule;
	public static String NewEARWebProjectWizardPage_default_description;
	public static String NewEARWebProjectWizardPage_default_title;
	public static String NewEARWebProjectWizardPage_error_location;
	public static String NewEARWebProjectWizardPage_error_name;
	public static String NewEARWebProjectWizardPage_grouptext_details;
	public static String NewEARWebProjectWizardPage_grouptext_modules;
	public static String NewEARWebProjectWizardPage_label_select;
	public static String NewEARWebProjectWizardPage_text_project_name_suffix;
	public static String NewEARWebProjectWizardPage_warning_selection;
	/**
	 * The JVM runs class initialization under a lock. If two threads read fields of this class for
	 * the first time at once, one performs the load and the other waits, so neither sees a
	 * half-filled set of fields through that path.
	 */
	public static String NewEJBProjectWizard_dialog_createerror_message;
	public static String NewEJBProjectWizard_dialog_createerror_title;
	public static String NewEJBProjectWizard_wizard_name;
	public static String NewEJBProjectWizardPage_default_description;
	public static String NewEJBProjectWizardPage_default_title;
	public static String NewEJBProjectWizardPage_grouptext_details;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_dialog_liberror_message;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_dialog_liberror_title;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_error_liberror;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_error_not_configured;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_grouptext_speclevel;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_title_default;
	public static String NewJ2EEProjectDetailsWithSpecWizardPage_title_j2eespeclevel;
	/**
	 * Each field starts as null and stays null only while the static block below has not yet
	 * finished. Ordinary access through Messages.SomeName always triggers that block first.
	 */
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
	/**
	 * The bundle values are shared by all readers. A caller that needs a changed text, such as one
	 * with arguments filled in, should build a new string rather than assign one back into the
	 * field, since an assignment would change it for everyone.
	 */
	public static String NewWebProjectWizard_dialog_createerror_message;
	public static String NewWebProjectWizard_dialog_createerror_title;
	public static String NewWebProjectWizardPage_default_description;
	public static String NewWebProjectWizardPage_default_title;
	public static String NewWebProjectWizardPage_error_not_compatible;
	public static String NewWebProjectWizardPage_grouptext_details;
	public static String NewWebProjectWizardPage_grouptext_jstl_support;
	public static String NewWebProjectWizardPage_label_add_jstl;
	public static String NewWebProjectWizardPage_radio_jstl10;
	public static String NewWebProjectWizardPage_radio_jstl11;
	public static String ProjectLabelProvider_column_ejb;
	public static String ProjectLabelProvider_column_na;
	public static String ProjectLabelProvider_column_web;
	/**
	 * A key may appear in a locale-specific file and not in the base file, or the reverse. The
	 * base file is the fallback for any key the more specific files leave out.
	 */
	public static String ProjectModule_unable_load_metadata;
	public static String ProjectModule_unable_save_metadata;
	public static String ProjectTemplatePreferencePage_label_ejb_outputfolder;
	public static String ProjectTemplatePreferencePage_label_ejb_srcfolder;
	public static String ProjectTemplatePreferencePage_label_web_srcfolder;
	public static String ProjectTemplatePreferencePage_label_webroot;
	/**
	 * Field names ending in words like title, description or label are plain key text; NLS gives
	 * every field the same treatment regardless of how its name ends.
	 */
	public static String RemoveWebCapabilitiesMainWizardPage_description;
	public static String RemoveWebCapabilitiesMainWizardPage_label_builders;
	public static String RemoveWebCapabilitiesMainWizardPage_label_natures;
	public static String RemoveWebCapabilitiesMainWizardPage_label_resources;
	public static String RemoveWebCapabilitiesMainWizardPage_text_notice;
	public static String RemoveWebCapabilitiesMainWizardPage_title;
	public static String RemoveWebCapabilitiesWizard_dialog_removalerror_title;
	public static String RemoveWebCapabilitiesWizard_removal_error_message;
	public static String RemoveWebCapabilitiesWizard_title;
	public static String ResourceChangeVisitor_dailog_project_deletion_title;
	public static String ResourceChangeVisitor_dialog_outofdate_title;
	public static String ResourceChangeVisitor_message_delete_ejb_projects;
	/**
	 * Properties.load removes leading white space from a value but keeps trailing white space. A
	 * value in this group that must begin with spaces needs them escaped with a backslash in the
	 * bundle file.
	 */
	public static String ResourceChangeVisitor_message_delete_modules_indent;
	public static String ResourceChangeVisitor_message_delete_modules_question;
	public static String ResourceChangeVisitor_message_delete_projects_question;
	public static String ResourceChangeVisitor_message_delete_web_projects;
	public static String ResourceChangeVisitor_message_project_separator;
	public static String ResourceChangeVisitor_warning_delete_outofdate;
	public static String ResourceChangeVisitor_warning_rename_outofdate;
	/**
	 * The TLDInfo_ keys form a flat set. Pairs such as jstl10_core and jstl10_core_rt are separate
	 * keys with separate values, not one key with a variant.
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
	 * Like every field here, this one is set purely by name match. The grouping of keys by shared
	 * prefix exists only in the names, not in any structure NLS reads.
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
	 * A value can span several physical lines in the bundle when each line but the last ends with
	 * a backslash. Properties.load joins them into the single string stored in the field.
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
	 * Fields in this group are filled in the same reflective pass as all others. A missing key
	 * here does not stop the other fields from loading.
	 */
	public static String UpdateEARProjectOperation_dialog_failed_message;
	public static String UpdateEARProjectOperation_dialog_failed_title;
	public static String UpdateEARProjectOperation_taskname_added_projects;
	public static String UpdateEARProjectOperation_taskname_contextroot;
	public static String UpdateEARProjectOperation_taskname_project_changes;
	public static String UpdateEARProjectOperation_taskname_removed_projects;
	/**
	 * Each field holds one string for the whole program. Code that compares a value against these
	 * fields sees the locale-resolved text, not the key name.
	 */
	public static String WebClasspathBuilder_error_updating;
	public static String WebProjectConversionActionDelegate_dialog_invalid_structure_title;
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
	/**
	 * The generic_error field follows the same key rule as its neighbours. Its name is matched
	 * literally, with no special fallback meaning to NLS.
	 */
	public static String WebProjectConverter_error_classpath_writable;
	public static String WebProjectConverter_error_need_srcfolder;
	public static String WebProjectConverter_error_project_writable;
	public static String WebProjectConverter_generic_error;
	/**
	 * Several keys here come in pairs whose second name ends in _old. Each _old field is an
	 * ordinary field, loaded the same way as its partner and from its own key.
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
	public static String WebProjectPreferencePage_radio_add_webinf;
	public static String WebProjectPreferencePage_radio_ignore_javaprojects;
	public static String WebProjectPreferencePage_radio_ignore_javaprojects_old;
	public static String WebProjectPreferencePage_radio_jar_javaprojects;
	public static String WebProjectPreferencePage_radio_jar_javaprojects_old;
	public static String WebProjectPreferencePage_radio_manual;
	public static String WebProjectPreferencePage_radio_no;
	public static String WebProjectPreferencePage_radio_smart_javaprojects;
	public static String WebProjectPreferencePage_radio_smart_javaprojects_old;
	public static String WebProjectPreferencePage_radio_yes;
	public static String WebProjectPreferencePage_radiogroup_buildpath_policy;
	public static String WebProjectPreferencePage_radiogroup_javaproject_deployment;	
	public static String WebProjectPreferencePage_radiogroup_javaproject_deployment_old;	
	public static String WebProjectPreferencePage_radiogroup_webinf;
	public static String WebProjectPreferencePage_tabitem_buildpath;
	public static String WebProjectPreferencePage_tabitem_deployment;
	public static String WebProjectPreferencePage_tabitem_taglibs;
	public static String WebProjectPreferencePage_tabitem_template;
	public static String WebProjectPreferencePage_text_deployment_notice;
	public static String WebProjectPreferencePage_text_notice_old;
	/**
	 * The button_ fields of this group are separate keys from the similarly named ones in
	 * WebProjectPreferencePage. A text shared in meaning still needs a line under each key.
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
	 * Values assigned here are read-only by convention only. Nothing in the class stops a write,
	 * so the key-to-value link holds only while no code assigns these fields.
	 */
	public static String WebProjectRevertActionDelegate_dialog_removal_errors_message;
	public static String WebProjectRevertActionDelegate_dialog_removal_errors_title;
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
	public static String WebProjectReverter_taskname_removing_markers;
	public static String WebProjectReverter_taskname_reverting;
	/**
	 * A misspelled or missing key in this group shows up at run time as the missing-message text
	 * in place of the expected value. The class still compiles and loads.
	 */
	public static String WebRootLocationDialog_button_browse;
	public static String WebRootLocationDialog_label_webroot;
	public static String WebRootLocationDialog_title;
	/**
	 * This is the last message field. None of the fields above has an initializer, so nothing in
	 * class initialization runs after the static block and overwrites the values NLS assigns.
	 */
	public static String XMLProblem_error_message;

	/**
	 * This field holds the Class object handed to NLS. It is package-private rather than public,
	 * so NLS's field scan passes over it and never tries to load a message into it.
	 */
	static Class messagesClass;

	static {
		// At this point the field still holds its default null, so the lookup below runs and fills
		// it before the load.
		if (messagesClass == null) {
			try {
				// Class.forName on this class's own name returns the Class object that the current
				// thread is already initializing. It does not start a second initialization or
				// wait on itself.
				messagesClass = Class
						.forName("com.privavik.eclipse.j2eedt.core.Messages");
			} catch (final ClassNotFoundException cex) {
				// A static initializer may not throw a checked exception, so the failure is
				// rethrown as an Error. NoClassDefFoundError is already an Error, so it propagates
				// unwrapped from the first access. The class is then marked erroneous, and every
				// later access also fails with NoClassDefFoundError.
				throw new NoClassDefFoundError(cex.getMessage());
			}
		}
		// Performs the actual load. It reads the bundle files for the current locale relative to
		// messagesClass, assigns each matching field, and gives each field left unset the
		// missing-message text. It must come after messagesClass is assigned, because it needs a
		// class whose fields it can scan.
		NLS.initializeMessages(BUNDLE_NAME, messagesClass);
	}

	/**
	 * Private, so no instances can be made. All state is static, and there is nothing per instance
	 * to hold.
	 */
	private Messages() {
	}
}
