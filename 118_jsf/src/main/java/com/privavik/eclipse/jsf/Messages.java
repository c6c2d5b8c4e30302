/*
 * Holds user-visible texts as public static String fields that Eclipse's NLS class fills from a
 * properties bundle when this class is first initialized. Nothing is read until code first touches
 * a field; the static initializer then calls NLS.initializeMessages once. That call matches each
 * bundle key to the field of the same name and assigns the text. Callers read the fields directly,
 * with no lookup method and no per-call locale, so every reader sees the texts chosen for the
 * locale NLS picked at initialization. A new message needs both a field here and a key with the
 * identical name in the properties file.
 */
package com.privavik.eclipse.jsf;

import org.eclipse.osgi.util.NLS;

/**
 * Used only through its static fields, never as an object. Every public static String declared
 * here is a slot that NLS fills by reflection. The fields are not final because NLS assigns them
 * after the class has loaded, and a final field could not be written that way. Extending NLS keeps
 * the loading call and the fields in one class, so touching any field triggers the load.
 */
public class Messages extends NLS {
  /**
   * The base name is resolved like a class name, so this points at messages.properties in the
   * com/privavik/eclipse/jsf package. Locale variants such as messages_fr.properties are tried
   * first, falling back to the base file. Renaming or moving that file without changing this
   * constant leaves every field with its missing-message text. The $NON-NLS-1$ marker stops the
   * externalisation tooling from flagging this literal as text to translate.
   */
  private static final String BUNDLE_NAME = "com.privavik.eclipse.jsf.messages"; //$NON-NLS-1$
  /**
   * Each field name is also its bundle key, and the match is exact and case-sensitive. A key
   * AddJSFCapabilitiesActionDelegate_title_j2ee_version in the properties file fills only this
   * spelling. For most of its length the list is sorted by key. Order has no effect on loading,
   * since NLS matches by name, but sorted keys make it easier to compare the list with the
   * properties file.
   */
  public static String AddJSFCapabilitiesActionDelegate_error_j2ee_4_req;
  public static String AddJSFCapabilitiesActionDelegate_title_j2ee_version;
  /**
   * When a locale variant is loaded, each field is filled from the most specific file that has its
   * key, and gaps fall back to the base file. With locale de_AT, a key present only in
   * messages.properties still gets the base text, while a key also in messages_de.properties takes
   * the German one.
   */
  public static String BasicOpenWizardActionDelegate_description_broken_document;
  public static String BasicOpenWizardActionDelegate_title_broken_document;
  /**
   * These fields hold plain text as loaded. Any argument placeholders inside the property values
   * are not filled in here; the caller must substitute them before showing the text.
   */
  public static String ClassNamesValidationRule_error_class_not_found;
  public static String ClassNamesValidationRule_error_invalid_class_name;
  public static String ClassNamesValidationRule_error_is_abstract;
  public static String ClassNamesValidationRule_error_is_not_a_class;
  public static String ClassNamesValidationRule_error_missing_class_name;
  public static String ClassNamesValidationRule_error_not_a_subtype;
  public static String ClassNamesValidationRule_error_not_public_class;
  /**
   * Java does not allow two fields with the same name, so each key can map to at most one field.
   * The properties file, however, can list a key that matches no field here. Such a key is simply
   * not loaded into any field.
   */
  public static String CodegenUtil_text_generating_class;
  /**
   * The fields are ordinary mutable statics. Assigning to one at run time replaces the text for
   * every later reader across the plugin, because NLS does not reload them after the first
   * initialization.
   */
  public static String EditAttributeWizard_title;
  public static String EditManagedPropertyWizard_title;
  public static String EditNavigationCaseWizard_title;
  public static String EditPropertyWizard_title;
  public static String EditRendererWizard_title;
  /**
   * Reading any field, this one included, first forces class initialization. The JVM runs that
   * initialization once and makes other threads wait until it has finished, so concurrent first
   * reads still see loaded values and not nulls.
   */
  public static String EmptyElementsValidation_error_empty_element;
  public static String EmptyElementsValidation_error_wrong_contents;
  /**
   * A single field can stand for a one-key group. Renaming it without renaming the matching key in
   * messages.properties leaves this field with its missing-message text, while every other field
   * keeps loading normally.
   */
  public static String EnableStdJSFOutlineAction_title;
  /**
   * The three FaceletsProjectUtils_ texts load like the rest. NLS does not care what kind of
   * content a value holds, so a value meant for a description or for a generated XML comment is
   * stored just as it appears in the file.
   */
  public static String FaceletsProjectUtils_description_init_listener;
  public static String FaceletsProjectUtils_description_lifecycle_listener;
  public static String FaceletsProjectUtils_xmlcomment_listener;
  /**
   * The IDValidationRule_ group has one text per kind of duplicated element. Each kind must keep
   * its own key, because NLS fills exactly one field per key and has no fallback from one key to
   * another.
   */
  public static String IDValidationRule_error_duplicated_attribute;
  public static String IDValidationRule_error_duplicated_component;
  public static String IDValidationRule_error_duplicated_converter;
  public static String IDValidationRule_error_duplicated_managed_bean;
  public static String IDValidationRule_error_duplicated_property;
  public static String IDValidationRule_error_duplicated_referenced_bean;
  public static String IDValidationRule_error_duplicated_renderer;
  public static String IDValidationRule_error_duplicated_renderkit;
  public static String IDValidationRule_error_duplicated_validator;
  /**
   * The IWizardStrings_ block is the largest group in the list. Its sub-prefixes (button, check,
   * column, combo, description, dialog, error, label and so on) are part of the key itself, so
   * they must match the properties file exactly.
   */
  public static String IWizardStrings_button_add;
  public static String IWizardStrings_button_add_existing_proper;
  public static String IWizardStrings_button_browse;
  public static String IWizardStrings_button_down;
  public static String IWizardStrings_button_edit;
  public static String IWizardStrings_button_remove;
  public static String IWizardStrings_button_up;
  /**
   * The check_ entries are captions for check boxes. Like every other field, each holds only the
   * text that was loaded and carries no default state of its own.
   */
  public static String IWizardStrings_check_add_to_webxml;
  public static String IWizardStrings_check_generate_getters_setters;
  public static String IWizardStrings_check_generate_java;
  public static String IWizardStrings_check_null_value;
  public static String IWizardStrings_check_open_config_in_editor;
  public static String IWizardStrings_check_open_types_in_editors;
  public static String IWizardStrings_check_redirect;
  /**
   * The column_ keys supply table header texts. Note that IWizardStrings_columna_value is a
   * separate key from IWizardStrings_column_value, and each needs its own property line to be
   * filled.
   */
  public static String IWizardStrings_column_class;
  public static String IWizardStrings_column_component_family;
  public static String IWizardStrings_column_default_value;
  public static String IWizardStrings_column_from_action;
  public static String IWizardStrings_column_from_outcome;
  public static String IWizardStrings_column_key;
  public static String IWizardStrings_column_name;
  public static String IWizardStrings_column_renderer_class;
  public static String IWizardStrings_column_renderer_type;
  public static String IWizardStrings_column_to_view;
  public static String IWizardStrings_column_value;
  public static String IWizardStrings_columna_value;
  /**
   * The combo_ entries supply the choices and the caption for scope and source-folder selectors.
   * Each choice is an independent string, so reordering these fields has no effect on any combo's
   * order.
   */
  public static String IWizardStrings_combo_application_scope;
  public static String IWizardStrings_combo_none_scope;
  public static String IWizardStrings_combo_request_scope;
  public static String IWizardStrings_combo_scope;
  public static String IWizardStrings_combo_session_scope;
  public static String IWizardStrings_combo_target_source_folder;
  /**
   * Each description_ field pairs with a title_ field further down under the same wizard wording.
   * The two are separate keys that are loaded independently, so one can be present while the other
   * shows missing-message text.
   */
  public static String IWizardStrings_description_edit_application_wizard;
  public static String IWizardStrings_description_edit_attribute_wizard;
  public static String IWizardStrings_description_edit_component_wizard;
  public static String IWizardStrings_description_edit_converter_wizard;
  public static String IWizardStrings_description_edit_factory_wizard;
  public static String IWizardStrings_description_edit_lifecycle_wizard;
  public static String IWizardStrings_description_edit_managed_bean_property_value_wizard;
  public static String IWizardStrings_description_edit_managed_bean_wizard;
  public static String IWizardStrings_description_edit_navigation_case_wizard;
  public static String IWizardStrings_description_edit_navigation_rule_wizard;
  public static String IWizardStrings_description_edit_property_wizard;
  public static String IWizardStrings_description_edit_referenced_bean_wizard;
  public static String IWizardStrings_description_edit_renderer_wizard;
  public static String IWizardStrings_description_edit_renderkit_wizard;
  public static String IWizardStrings_description_edit_validator_wizard;
  /**
   * The wizard_page descriptions sit alongside the wizard descriptions in the same sorted run.
   * Only the key spelling decides which property line fills which field.
   */
  public static String IWizardStrings_description_generated_resources_wizard_page;
  public static String IWizardStrings_description_list_value_wizard_page;
  public static String IWizardStrings_description_managed_bean_property_value_wizard_page;
  public static String IWizardStrings_description_map_value_wizard_page;
  public static String IWizardStrings_description_new_application_wizard;
  public static String IWizardStrings_description_new_attribute_wizard;
  public static String IWizardStrings_description_new_component_wizard;
  public static String IWizardStrings_description_new_configxml_wizard;
  public static String IWizardStrings_description_new_converter_wizard;
  public static String IWizardStrings_description_new_factory_wizard_page;
  public static String IWizardStrings_description_new_lifecycle_wizard_page;
  public static String IWizardStrings_description_new_managed_bean_wizard_page;
  public static String IWizardStrings_description_new_navigation_case_wizard_page;
  public static String IWizardStrings_description_new_navigation_node_wizard_page;
  public static String IWizardStrings_description_new_navigation_rule_wizard_page;
  public static String IWizardStrings_description_new_property_wizard_page;
  public static String IWizardStrings_description_new_referenced_bean_wizard_page;
  public static String IWizardStrings_description_new_renderer_wizard_page;
  public static String IWizardStrings_description_new_renderkit_wizard_page;
  public static String IWizardStrings_description_new_validator_wizard_page;
  /**
   * The dialog_ entries hold titles and messages for dialogs. A message and its title are separate
   * keys, so translating only one of them leaves the other in the base language through the
   * fallback.
   */
  public static String IWizardStrings_dialog_locales_message;
  public static String IWizardStrings_dialog_locales_title;
  public static String IWizardStrings_dialog_path_title;
  public static String IWizardStrings_dialog_remove_properties_message;
  public static String IWizardStrings_dialog_select_phase_listener_message;
  /**
   * The error_ entries supply wizard validation texts. Keeping them as fields means a typo in a
   * field name is caught at compile time wherever the field is used, while a typo in the key is
   * only seen at run time.
   */
  public static String IWizardStrings_error_attribute_already_exists;
  public static String IWizardStrings_error_cant_build_hierarchy;
  public static String IWizardStrings_error_cant_generate_getters_setters_on_dirty_file;
  public static String IWizardStrings_error_cant_open_editor;
  public static String IWizardStrings_error_class_already_exists;
  public static String IWizardStrings_error_class_does_not_exists;
  public static String IWizardStrings_error_class_is_not_editable;
  public static String IWizardStrings_error_config_not_selected;
  public static String IWizardStrings_error_does_not_exist;
  public static String IWizardStrings_error_does_not_extend;
  public static String IWizardStrings_error_does_not_implement;
  public static String IWizardStrings_error_empty_path;
  public static String IWizardStrings_error_file_does_not_exist;
  public static String IWizardStrings_error_invalid_bean_name;
  public static String IWizardStrings_error_invalid_file_name;
  public static String IWizardStrings_error_is_empty;
  public static String IWizardStrings_error_is_file;
  public static String IWizardStrings_error_is_not_valid;
  public static String IWizardStrings_error_is_not_valid_path;
  public static String IWizardStrings_error_java_ast_error;
  public static String IWizardStrings_error_java_ca_setup_failed;
  public static String IWizardStrings_error_key_already_exists;
  public static String IWizardStrings_error_not_concrete_class;
  public static String IWizardStrings_error_not_on_deployable_path;
  public static String IWizardStrings_error_project_already_exists;
  public static String IWizardStrings_error_project_does_not_exist;
  public static String IWizardStrings_error_project_must_be_selected;
  public static String IWizardStrings_error_project_not_selected;
  /**
   * The label_ run mixes bare labels with _entry variants, such as label_class and
   * label_class_entry. These are two distinct keys, and NLS fills them separately.
   */
  public static String IWizardStrings_label_action_listener;
  public static String IWizardStrings_label_application_factory;
  public static String IWizardStrings_label_class;
  public static String IWizardStrings_label_class_entry;
  public static String IWizardStrings_label_component_class;
  public static String IWizardStrings_label_component_class_entry;
  public static String IWizardStrings_label_component_family;
  public static String IWizardStrings_label_component_family_entry;
  public static String IWizardStrings_label_component_type;
  public static String IWizardStrings_label_component_type_entry;
  public static String IWizardStrings_label_converter_class;
  public static String IWizardStrings_label_converter_class_entry;
  public static String IWizardStrings_label_converter_for_class;
  public static String IWizardStrings_label_converter_for_class_entry;
  public static String IWizardStrings_label_converter_id;
  public static String IWizardStrings_label_converter_id_entry;
  public static String IWizardStrings_label_converter_type_entry;
  public static String IWizardStrings_label_default_locale_entry;
  public static String IWizardStrings_label_default_renderkit_entry;
  public static String IWizardStrings_label_default_value_entry;
  public static String IWizardStrings_label_description_entry;
  public static String IWizardStrings_label_faces_context_factory_entry;
  public static String IWizardStrings_label_file_name;
  public static String IWizardStrings_label_file_name_entry;
  public static String IWizardStrings_label_from_action_entry;
  public static String IWizardStrings_label_from_outcome_entry;
  public static String IWizardStrings_label_from_view;
  public static String IWizardStrings_label_jsf_config_entry;
  public static String IWizardStrings_label_key;
  public static String IWizardStrings_label_key_class_entry;
  public static String IWizardStrings_label_key_entry;
  public static String IWizardStrings_label_key_type;
  public static String IWizardStrings_label_lifecycle_factory_entry;
  public static String IWizardStrings_label_message_bundle_entry;
  public static String IWizardStrings_label_name;
  public static String IWizardStrings_label_name_entry;
  public static String IWizardStrings_label_navigation_cases_entry;
  public static String IWizardStrings_label_navigation_handler_entry;
  public static String IWizardStrings_label_path;
  public static String IWizardStrings_label_path_entry;
  /**
   * The key must be spelled exactly as IWizardStrings_label_phase_lsteners_entry in the properties
   * file. A differently spelled key would leave this field with missing-message text.
   */
  public static String IWizardStrings_label_phase_lsteners_entry;
  public static String IWizardStrings_label_project_entry;
  public static String IWizardStrings_label_property_kind_entry;
  public static String IWizardStrings_label_property_resolver_entry;
  public static String IWizardStrings_label_property_type_entry;
  public static String IWizardStrings_label_property_value_entry;
  public static String IWizardStrings_label_renderer_class;
  public static String IWizardStrings_label_renderer_class_entry;
  public static String IWizardStrings_label_renderer_type;
  public static String IWizardStrings_label_renderer_type_entry;
  public static String IWizardStrings_label_renderkit_class_entry;
  public static String IWizardStrings_label_renderkit_factory_entry;
  public static String IWizardStrings_label_renderkit_id_entry;
  public static String IWizardStrings_label_state_manager_entry;
  public static String IWizardStrings_label_supported_locales_entry;
  public static String IWizardStrings_label_to_view;
  public static String IWizardStrings_label_to_view_entry;
  public static String IWizardStrings_label_validator_class;
  public static String IWizardStrings_label_validator_class_entry;
  public static String IWizardStrings_label_validator_id;
  public static String IWizardStrings_label_validator_id_entry;
  public static String IWizardStrings_label_value_class_entry;
  public static String IWizardStrings_label_value_entry;
  public static String IWizardStrings_label_variable_resolver_entry;
  public static String IWizardStrings_label_view_handler_entry;
  /**
   * The list_ and radio_ entries supply captions for list and radio controls. As with every field,
   * they are assigned once during class initialization and are not refreshed when the workspace
   * locale changes.
   */
  public static String IWizardStrings_list_generated_resources;
  public static String IWizardStrings_list_values;
  public static String IWizardStrings_radio_for_class_converter;
  public static String IWizardStrings_radio_for_id_converter;
  public static String IWizardStrings_radio_list_property;
  public static String IWizardStrings_radio_map_property;
  public static String IWizardStrings_radio_simple_property;
  /**
   * The tab_ entries are tab captions. Any tab that reads its caption from one of these fields
   * gets the same string instance, so changing the field at run time affects only tabs created
   * afterwards.
   */
  public static String IWizardStrings_tab_attributes;
  public static String IWizardStrings_tab_description;
  public static String IWizardStrings_tab_properties;
  public static String IWizardStrings_tab_renderers;
  /**
   * This entry holds a task-name text. Like every other field, it is a plain string with no
   * formatting applied when it is loaded.
   */
  public static String IWizardStrings_taskname_java_codegen;
  public static String IWizardStrings_text_default;
  /**
   * The title_ block mixes base, edit and new variants of each wizard title. Each variant is its
   * own key, so a new wizard kind usually needs several fields added in step with several property
   * lines.
   */
  public static String IWizardStrings_title_application_wizard;
  public static String IWizardStrings_title_attribute_wizard;
  public static String IWizardStrings_title_component_wizard;
  public static String IWizardStrings_title_configxml_wizard;
  public static String IWizardStrings_title_converter_wizard;
  public static String IWizardStrings_title_edit_application_wizard;
  public static String IWizardStrings_title_edit_attribute_wizard;
  public static String IWizardStrings_title_edit_component_wizard;
  public static String IWizardStrings_title_edit_converter_wizard;
  public static String IWizardStrings_title_edit_factory_wizard;
  public static String IWizardStrings_title_edit_lifecycle_wizard;
  public static String IWizardStrings_title_edit_managed_bean_property_wizard;
  public static String IWizardStrings_title_edit_managed_bean_wizard;
  public static String IWizardStrings_title_edit_navigation_case_wizard;
  public static String IWizardStrings_title_edit_navigation_rule_wizard;
  public static String IWizardStrings_title_edit_property_wizard;
  public static String IWizardStrings_title_edit_referenced_bean_wizard;
  public static String IWizardStrings_title_edit_renderer_wizard;
  public static String IWizardStrings_title_edit_renderkit_wizard;
  public static String IWizardStrings_title_edit_validator_wizard;
  public static String IWizardStrings_title_factory_wizard;
  public static String IWizardStrings_title_generated_resources_wizard_page;
  public static String IWizardStrings_title_lifecycle_wizard;
  public static String IWizardStrings_title_list_entry_value;
  public static String IWizardStrings_title_list_value_wizard_page;
  public static String IWizardStrings_title_managed_bean_wizard;
  public static String IWizardStrings_title_managed_property_wizard;
  public static String IWizardStrings_title_map_entry_value;
  public static String IWizardStrings_title_map_value_wizard_page;
  public static String IWizardStrings_title_navigation_case_wizard;
  public static String IWizardStrings_title_navigation_node_wizard;
  public static String IWizardStrings_title_navigation_rule_wizard;
  public static String IWizardStrings_title_new_application_wizard;
  public static String IWizardStrings_title_new_attribute_wizard;
  public static String IWizardStrings_title_new_component_wizard;
  public static String IWizardStrings_title_new_configxml_wizard;
  public static String IWizardStrings_title_new_converter_wizard;
  public static String IWizardStrings_title_new_factory_wizard;
  public static String IWizardStrings_title_new_lifecycle_wizard;
  public static String IWizardStrings_title_new_managed_bean_property_wizard;
  public static String IWizardStrings_title_new_managed_bean_wizard;
  public static String IWizardStrings_title_new_navigation_case_wizard;
  public static String IWizardStrings_title_new_navigation_node_wizard;
  public static String IWizardStrings_title_new_navigation_rule_wizard;
  public static String IWizardStrings_title_new_property_wizard;
  public static String IWizardStrings_title_new_referenced_bean_wizard;
  public static String IWizardStrings_title_new_renderer_wizard;
  public static String IWizardStrings_title_new_renderkit_wizard;
  public static String IWizardStrings_title_new_validator_wizard;
  public static String IWizardStrings_title_property_wizard;
  public static String IWizardStrings_title_referenced_bean_wizard;
  public static String IWizardStrings_title_renderer_wizard;
  public static String IWizardStrings_title_renderkit_wizard;
  public static String IWizardStrings_title_validator_wizard;
  /**
   * The warning_ entries close the IWizardStrings_ group. They load the same way as the error_
   * entries, since NLS draws no line between severities; only the code that displays them does.
   */
  public static String IWizardStrings_warning_is_list;
  public static String IWizardStrings_warning_is_map;
  public static String IWizardStrings_warning_java_project_not_specified;
  public static String IWizardStrings_warning_no_package_specified;
  public static String IWizardStrings_warning_not_jsf;
  public static String IWizardStrings_warning_not_xml_extension;
  public static String IWizardStrings_warning_path_not_deployable;
  /**
   * From here the prefixes change to other groups. Grouping by prefix is only a naming convention;
   * NLS treats all fields in this class as one flat set of keys.
   */
  public static String JavaCompletionProcessor_error_no_project_selected;
  public static String JSFAssistProcessor_error_no_letters_for_CA;
  public static String JSFConfig_error_cant_update_invalid_config;
  /**
   * The JSFConfigEditor_ entries include both error texts and the captions for the design and
   * source tabs, all loaded from the same bundle as every other field.
   */
  public static String JSFConfigEditor_error_cant_create_nested_editor;
  public static String JSFConfigEditor_error_not_jsf_project;
  public static String JSFConfigEditor_tab_design;
  public static String JSFConfigEditor_tab_source;
  public static String JSFConfigEditor_title_xml_edit;
  public static String JSFConfigXMLElementWizard_description_generate_XML;
  /**
   * The three radio_ texts are separate keys for the outline choices, so adding a fourth choice
   * needs a new field and a new property line.
   */
  public static String JSFContentOutlineConfiguration_radio_categories_outline;
  public static String JSFContentOutlineConfiguration_radio_jsf_outline;
  public static String JSFContentOutlineConfiguration_radio_xml_outline;
  /**
   * JSFCore_ mixes a template description, error texts and a dialog title. Prefixes here do not
   * split texts by kind, only by name.
   */
  public static String JSFCore_description_managed_bean_template;
  public static String JSFCore_error_invalid_XML;
  public static String JSFCore_error_unable_to_access_outline_selection;
  public static String JSFCore_title_error_dialog;
  /**
   * The JSFEditorPreferencePage_ entries supply preference-page captions. The page's stored values
   * live elsewhere; these fields hold only the captions.
   */
  public static String JSFEditorPreferencePage_check_disable_design;
  public static String JSFEditorPreferencePage_check_show_grid;
  public static String JSFEditorPreferencePage_check_snap_to_grid;
  public static String JSFEditorPreferencePage_groupbox_connections;
  public static String JSFEditorPreferencePage_groupbox_edit_modes;
  public static String JSFEditorPreferencePage_groupbox_grid;
  public static String JSFEditorPreferencePage_groupbox_nodes;
  public static String JSFEditorPreferencePage_label_color;
  public static String JSFEditorPreferencePage_label_font;
  public static String JSFEditorPreferencePage_label_grid_color;
  public static String JSFEditorPreferencePage_label_grid_spacing;
  public static String JSFEditorPreferencePage_label_node_color;
  public static String JSFEditorPreferencePage_label_node_font;
  public static String JSFEditorPreferencePage_label_start_mode;
  public static String JSFEditorPreferencePage_label_width;
  public static String JSFEditorPreferencePage_radio_design;
  public static String JSFEditorPreferencePage_radio_source;
  /**
   * Each dialog usually needs both an error text and a title, kept here as two adjacent keys under
   * the same prefix.
   */
  public static String JSFFileDropTargetListener_error_only_one_file_allowed;
  public static String JSFFileDropTargetListener_title_error_dialog;
  public static String JSFFlowActionBarContributor_menu_view;
  /**
   * The identifier JSFFlowDiagram_error_cant_find_mex is used exactly as written. The key in the
   * properties file must use the same spelling.
   */
  public static String JSFFlowDiagram_error_cant_find_mex;
  public static String JSFFlowDiagram_title_cant_find_mex_dialog;
  /**
   * The JSFFlowEditor_ entries come in description, tab and title sets. Each field must have its
   * own property line, because NLS never derives one field's text from another.
   */
  public static String JSFFlowEditor_description_jsp;
  public static String JSFFlowEditor_description_navigation_case;
  public static String JSFFlowEditor_description_navigation_node;
  public static String JSFFlowEditor_tab_basic;
  public static String JSFFlowEditor_tab_navigation;
  public static String JSFFlowEditor_tab_resources;
  public static String JSFFlowEditor_title_jsp;
  public static String JSFFlowEditor_title_navigation_case;
  public static String JSFFlowEditor_title_navigation_node;
  /**
   * The JSFFlowResourceCreationCommand_ set covers one description, errors, a warning and three
   * dialog titles. Each one is filled by the same name-matching step as everything else.
   */
  public static String JSFFlowResourceCreationCommand_description_add_resource;
  public static String JSFFlowResourceCreationCommand_error_document_has_errors;
  public static String JSFFlowResourceCreationCommand_error_resource_outside_project;
  public static String JSFFlowResourceCreationCommand_title_document_has_errors_dialog;
  public static String JSFFlowResourceCreationCommand_title_path_error_dialog;
  public static String JSFFlowResourceCreationCommand_title_path_warning_dialog;
  public static String JSFFlowResourceCreationCommand_warning_resource_outside_web_root;
  public static String JSFFlowResourceDeletionCommand_description_delete_resource;
  /**
   * The JSFLibraryPreferencePage_ entries include readme_not_available. It is a plain loaded text
   * like any other and not a default that NLS supplies when a key is missing.
   */
  public static String JSFLibraryPreferencePage_button_view_readme;
  public static String JSFLibraryPreferencePage_label_libraries;
  public static String JSFLibraryPreferencePage_label_library_modules;
  public static String JSFLibraryPreferencePage_label_tag_libraries;
  public static String JSFLibraryPreferencePage_text_readme_not_available;
  /**
   * The navigation-case command entries each carry a description_ key. Any code showing these as,
   * for example, undo labels reads the field value as it was loaded.
   */
  public static String JSFNavigationCaseCreationCommand_description_create_navigation_case;
  public static String JSFNavigationCaseCreationCommand_error_document_contains_errors;
  public static String JSFNavigationCaseCreationCommand_title_error_dialog;
  public static String JSFNavigationCaseDeletionCommand_description_delete_navigation_case;
  public static String JSFNavigationCaseEditingCommand_description_edit_navigation_case;
  public static String JSFNavigationCaseReconnectionCommand_description_reconnect_navigation_case;
  public static String JSFNodeActionManager_title_edit_action;
  /**
   * The JSFOpenAction_ entries hold an error, a menu text and a dialog title, each filled
   * separately by key.
   */
  public static String JSFOpenAction_error_cant_open_non_existing_file;
  public static String JSFOpenAction_text_open;
  public static String JSFOpenAction_title_unable_to_open_editor_dialog;
  /**
   * The category_ entries are outline group names. They are only strings, so the order in which
   * categories appear is not decided here.
   */
  public static String JSFOutlineWithCategoriesProvider_category_applications;
  public static String JSFOutlineWithCategoriesProvider_category_components;
  public static String JSFOutlineWithCategoriesProvider_category_converters;
  public static String JSFOutlineWithCategoriesProvider_category_factories;
  public static String JSFOutlineWithCategoriesProvider_category_lifecycles;
  public static String JSFOutlineWithCategoriesProvider_category_managed_beans;
  public static String JSFOutlineWithCategoriesProvider_category_navigation_rules;
  public static String JSFOutlineWithCategoriesProvider_category_referenced_beans;
  public static String JSFOutlineWithCategoriesProvider_category_render_kits;
  public static String JSFOutlineWithCategoriesProvider_category_validators;
  /**
   * The JSFPreferencePage_ entries include labels and tabs for several library choices. Each
   * choice is its own key, so removing one means deleting both the field and its property line to
   * stay consistent.
   */
  public static String JSFPreferencePage_check_add_servlet;
  public static String JSFPreferencePage_check_copy_jars;
  public static String JSFPreferencePage_check_copy_tlds;
  public static String JSFPreferencePage_label_default_implementation;
  public static String JSFPreferencePage_label_libraries;
  public static String JSFPreferencePage_label_libraries_and_tlds;
  public static String JSFPreferencePage_label_myfaces;
  public static String JSFPreferencePage_label_myfaces11;
  public static String JSFPreferencePage_label_sun_ri;
  public static String JSFPreferencePage_label_tlds;
  public static String JSFPreferencePage_tab_myfaces;
  public static String JSFPreferencePage_tab_myfaces11;
  public static String JSFPreferencePage_tab_sun_ri;
  /**
   * This entry is a single-key group. It is filled like any other field, and gets missing-message
   * text if its key is absent.
   */
  public static String JSFPropertiesAction_text;
  /**
   * The key really is JSFRootComponentEditPolicy_error_not_facelets_project0, including the
   * trailing digit. A property line without the digit would not fill this field.
   */
  public static String JSFRootComponentEditPolicy_error_not_facelets_project0;
  public static String JSFRootComponentEditPolicy_error_not_jsp;
  public static String JSFRootComponentEditPolicy_error_not_web_project;
  public static String JSFRootComponentEditPolicy_error_not_workspace_file;
  public static String JSFRootComponentEditPolicy_error_outside_web_root;
  public static String JSFRootComponentEditPolicy_error_folder;
  public static String JSFRootComponentEditPolicy_title_error_dialog;
  /**
   * The JSFTemplates_ descriptions are parallel to the StdJSFOutlineContentProvider_shared_ texts
   * below. They are independent keys, so each set must be maintained on its own.
   */
  public static String JSFTemplates_description_application;
  public static String JSFTemplates_description_attribute;
  public static String JSFTemplates_description_component;
  public static String JSFTemplates_description_converter;
  public static String JSFTemplates_description_factory;
  public static String JSFTemplates_description_lifecycle;
  public static String JSFTemplates_description_managed_bean;
  public static String JSFTemplates_description_managed_property;
  public static String JSFTemplates_description_navigation_case;
  public static String JSFTemplates_description_navigation_rule;
  public static String JSFTemplates_description_property;
  public static String JSFTemplates_description_referenced_bean;
  public static String JSFTemplates_description_render_kit;
  public static String JSFTemplates_description_renderer;
  public static String JSFTemplates_description_validator;
  /**
   * This default label and the search-failure texts below are independent fields. A change to one
   * leaves the others untouched.
   */
  public static String JSFWizardPage_label_default;
  public static String JSFWizardUtil_error_search_failed;
  public static String JSFWizardUtil_title_error_dialog;
  /**
   * The exception_message texts are loaded at class initialization, before any exception that uses
   * them is thrown. A missing key therefore shows up as missing-message text inside the exception
   * message, not as a load failure.
   */
  public static String ManagedBeanBuilder_exception_message_check_configuration;
  public static String ManagedBeanBuilder_exception_message_managedbean_not_list;
  public static String ManagedBeanBuilder_exception_message_managedbean_not_map;
  public static String ManagedBeanBuilder_exception_message_unable_find_property;
  public static String ManagedBeanBuilder_exception_message_unknown_managedbean_type;
  /**
   * The NewFaceletsSupportWizard keys use upper-case suffixes. Matching is case-sensitive, so a
   * property named NewFaceletsSupportWizard_description_add_facelets would not fill this field.
   */
  public static String NewFaceletsSupportWizard_DESCRIPTION_ADD_FACELETS;
  public static String NewFaceletsSupportWizard_TITLE_ADD_FACELETS;
  public static String NewFaceletsSupportWizard_WARNING_INVALID_VIEW_HANDLER;
  public static String NewFaceletsSupportWizardPage_DESCRIPTION;
  public static String NewFaceletsSupportWizardPage_ERROR_MISSING_EXTENSION;
  public static String NewFaceletsSupportWizardPage_LABEL_ENABLE_TOMCAT5;
  public static String NewFaceletsSupportWizardPage_LABEL_EXTENSION;
  public static String NewFaceletsSupportWizardPage_LABEL_JSF_CONFIG;
  public static String NewFaceletsSupportWizardPage_LABEL_PROJECT_NAME;
  public static String NewFaceletsSupportWizardPage_LABEL_WEBXML;
  public static String NewFaceletsSupportWizardPage_TITLE;
  public static String NewFaceletsSupportWizardPage_TOMCAT55_WARNING;
  public static String NewFaceletsSupportWizardPage_JSF11_WARNING;
  /**
   * The NewJSFSupportMainWizardPage_ group is the second-largest run. It holds labels, radios,
   * status texts, default-value texts and warnings, all filled by the same single name-matching
   * step.
   */
  public static String NewJSFSupportMainWizardPage_button_browse;
  public static String NewJSFSupportMainWizardPage_check_add_facelets;
  public static String NewJSFSupportMainWizardPage_description;
  public static String NewJSFSupportMainWizardPage_description_files_available;
  public static String NewJSFSupportMainWizardPage_label_config_path;
  public static String NewJSFSupportMainWizardPage_label_jee5_default_jsf;
  public static String NewJSFSupportMainWizardPage_label_JSF_2_0_Libraries;
  public static String NewJSFSupportMainWizardPage_label_jsf_impl;
  public static String NewJSFSupportMainWizardPage_label_jsf_specification;
  public static String NewJSFSupportMainWizardPage_label_jsf_specification_11;
  public static String NewJSFSupportMainWizardPage_label_jsf_specification_12;
  public static String NewJSFSupportMainWizardPage_label_servlet_name;
  public static String NewJSFSupportMainWizardPage_label_servlet_specification;
  public static String NewJSFSupportMainWizardPage_label_url_pattern;
  public static String NewJSFSupportMainWizardPage_label_warning;
  public static String NewJSFSupportMainWizardPage_label_web_project;
  public static String NewJSFSupportMainWizardPage_label_web_root_folder;
  public static String NewJSFSupportMainWizardPage_link_view_edit_libraries;
  public static String NewJSFSupportMainWizardPage_radio_install_jars_and_tlds;
  public static String NewJSFSupportMainWizardPage_radio_install_tlds;
  public static String NewJSFSupportMainWizardPage_status_message_jsf_config;
  public static String NewJSFSupportMainWizardPage_status_message_servlet_name;
  public static String NewJSFSupportMainWizardPage_status_message_url;
  /**
   * A "default servlet name" text is still just a loaded string. Whatever code fills an input from
   * it takes the value as it was loaded, so a translated value changes that default too.
   */
  public static String NewJSFSupportMainWizardPage_text_default_servlet_name;
  public static String NewJSFSupportMainWizardPage_text_myfaces;
  public static String NewJSFSupportMainWizardPage_text_myfaces11;
  public static String NewJSFSupportMainWizardPage_text_sun_ri;
  public static String NewJSFSupportMainWizardPage_title;
  public static String NewJSFSupportMainWizardPage_title_xml_file_selection;
  public static String NewJSFSupportMainWizardPage_warning_jsp20jar;
  /**
   * The NewJSFSupportWizard_ entries include two Upgrade_needed keys written in mixed case. They
   * must be matched exactly in the properties file.
   */
  public static String NewJSFSupportWizard_error_failed_to_add_caps;
  public static String NewJSFSupportWizard_error_mapping_exists;
  public static String NewJSFSupportWizard_title;
  public static String NewJSFSupportWizard_title_error_dialog;
  public static String NewJSFSupportWizard_title_jar_installation_warning_dialog;
  public static String NewJSFSupportWizard_title_webxml_update_warning_dialog;
  public static String NewJSFSupportWizard_Upgrade_needed;
  public static String NewJSFSupportWizard_Upgrade_needed_message;
  public static String NewJSFSupportWizard_warning_jsp20jar;
  public static String NewJSFSupportWizard_warning_servlet_already_added;
  /**
   * The label_ texts here are separate from the IWizardStrings_ labels with similar meanings.
   * Changing one does not change the other.
   */
  public static String NewManagedBeanWizardPage_label_list;
  public static String NewManagedBeanWizardPage_label_map;
  public static String NewManagedBeanWizardPage_label_null;
  public static String NewManagedBeanWizardPage_label_unknown;
  /**
   * Edit-mode and new-mode texts are separate keys, so a page that switches mode must read the
   * matching field itself.
   */
  public static String NewManagedPropertiesWizardPage_description_edit_mode;
  public static String NewManagedPropertiesWizardPage_description_new_mode;
  public static String NewManagedPropertiesWizardPage_title_edit_mode;
  public static String NewManagedPropertiesWizardPage_title_new_mode;
  /**
   * OpenClassAction_ has one title per element kind plus a generic one. Each title is filled only
   * from its own key, so a kind with no field here has no title of its own in this class.
   */
  public static String OpenClassAction_title_bean;
  public static String OpenClassAction_title_class_not_found_error_dialog;
  public static String OpenClassAction_title_component;
  public static String OpenClassAction_title_converter;
  public static String OpenClassAction_title_generic;
  public static String OpenClassAction_title_listener;
  public static String OpenClassAction_title_renderer;
  public static String OpenClassAction_title_renderkit;
  public static String OpenClassAction_title_validator;
  /**
   * The OpenWizardAction_ titles mirror the OpenClassAction_ ones for wizard actions. Both sets
   * come from the same bundle but through different keys.
   */
  public static String OpenWizardAction_description_invalid_document_error_dialog;
  public static String OpenWizardAction_title_application;
  public static String OpenWizardAction_title_component;
  public static String OpenWizardAction_title_converter;
  public static String OpenWizardAction_title_factory;
  public static String OpenWizardAction_title_invalid_document_error_dialog;
  public static String OpenWizardAction_title_lifecycle;
  public static String OpenWizardAction_title_managed_bean;
  public static String OpenWizardAction_title_navigation_rule;
  public static String OpenWizardAction_title_referenced_bean;
  public static String OpenWizardAction_title_renderkit;
  public static String OpenWizardAction_title_validator;
  /**
   * The OutlineUtil_ texts are independent of JSFCore_error_invalid_XML even though both concern
   * invalid XML. Each is filled from its own key.
   */
  public static String OutlineUtil_description_edit_node;
  public static String OutlineUtil_error_invalid_xml;
  public static String OutlineUtil_title_invalid_xml_error_dialog;
  /**
   * The StdJSFOutlineContentProvider_ fields close the sorted run. The label_ texts come first and
   * the shared_ texts follow.
   */
  public static String StdJSFOutlineContentProvider_label_class;
  public static String StdJSFOutlineContentProvider_label_default;
  public static String StdJSFOutlineContentProvider_label_id;
  public static String StdJSFOutlineContentProvider_label_name;
  public static String StdJSFOutlineContentProvider_label_no_value;
  public static String StdJSFOutlineContentProvider_label_scope;
  public static String StdJSFOutlineContentProvider_label_undefined;
  public static String StdJSFOutlineContentProvider_shared_application;
  public static String StdJSFOutlineContentProvider_shared_attribute;
  public static String StdJSFOutlineContentProvider_shared_component;
  public static String StdJSFOutlineContentProvider_shared_converter;
  public static String StdJSFOutlineContentProvider_shared_factory;
  public static String StdJSFOutlineContentProvider_shared_lifecycle;
  public static String StdJSFOutlineContentProvider_shared_managed_property;
  public static String StdJSFOutlineContentProvider_shared_navigation_rule;
  public static String StdJSFOutlineContentProvider_shared_property;
  /**
   * From here the sort order breaks off. This does not matter for loading, because NLS assigns
   * fields by name, not by position.
   */
  public static String WizardPageWithCodegenSupport_dialog_select_type_message;
  public static String VariableFinder_description_declared;
  public static String VariableFinder_description_gt_value;
  public static String VariableFinder_description_value;
  public static String VariableFinder_detailed_description;
  /**
   * The last declared field is out of sort order. Like every other field, it is filled when the
   * static initializer calls NLS.initializeMessages, which runs only after all the field
   * declarations in this class.
   */
  public static String AddJSFSupportActivity_mex_error;
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The private constructor prevents instances. All state lives in the static fields, so an
   * instance would carry nothing and would not reload the bundle.
   */
  private Messages() {
  }
}
