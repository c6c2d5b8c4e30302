/*
 * Holds the plug-in's user-facing text as public static String fields, which Eclipse's NLS
 * mechanism fills in one pass when the class is first initialized. The first read of any field
 * triggers class initialization, which runs the static block below. NLS.initializeMessages then
 * loads the bundle named by BUNDLE_NAME and gives each field the value whose key equals the
 * field's name. Callers only read the fields, so the JVM's class-initialization guarantee is the
 * only ordering the code relies on. Field order and grouping have no effect on the lookup, which
 * matches by name alone.
 */
package com.privavik.eclipse.springframework;

import org.eclipse.osgi.util.NLS;

/**
 * Acts only as a holder of static fields and is never instantiated. The class object itself is
 * passed to initializeMessages, which reflects over the fields declared directly on it. A message
 * field placed in a nested class or a superclass would therefore not be filled from this bundle.
 * Every lookup key must live here, as a field of this class.
 */
public class Messages extends NLS {
  /**
   * Dotted base name, resolved through the class loader of Messages as
   * com/privavik/eclipse/springframework/messages.properties. Locale-specific files such as
   * messages_de.properties in the same package are tried first for the default locale. If this
   * class or the file moves without this string changing, every field ends up holding its
   * placeholder text. The NON-NLS marker keeps Eclipse's string externalization tooling from
   * flagging this literal as text to translate.
   */
  private static final String BUNDLE_NAME = "com.privavik.eclipse.springframework.messages"; //$NON-NLS-1$
  /**
   * Each field name is also its key in the properties files, matched exactly and case-sensitively.
   * Renaming a field without renaming the key in every localized file leaves that field with NLS's
   * missing-message text. Fields must stay public, static and non-final, because
   * initializeMessages assigns them reflectively and skips any field that does not match those
   * modifiers.
   */
  public static String ActionsUtil_dialog_MyEclipse_Spring;
  /**
   * These values are shared and mutable across the whole plug-in. Nothing re-runs the bundle load
   * after class initialization. An assignment to one of these fields from any other code therefore
   * changes the text for every later reader until the class is loaded again.
   */
  public static String ActionsUtil_message_This_action_should_be_invoked_from_the_Spring_Beans_view;
  public static String BeanTemplatePreferencePage_preferencePage_Spring_Beans_XML_Templates;
  public static String ConvertSpringIDEToMyEclipse_monitor_Update_project;
  public static String EditBeanAction_action_Edit;
  /**
   * This field and the next differ only in the case of one letter. Properties keys and Java
   * identifiers are both case-sensitive, so they are two independent keys with separately
   * translated values. Merging them means updating every reference to the one that is removed and
   * deleting its key from each file.
   */
  public static String EditBeanAction_wizard_Edit_property;
  public static String EditBeanAction_wizard_Edit_Property;
  public static String EditBeanAction_wizard_Property_Wizard;
  public static String NewPropertyAction_action_Add_Property;
  public static String NewPropertyAction_dialog_Warning;
  public static String NewPropertyAction_message_Could_not_locate_bean_in_XML_file;
  public static String NewPropertyAction_wizard_Add_bean_property;
  public static String NewPropertyAction_wizard_Add_Property;
  public static String NewPropertyAction_wizard_Property_Wizard;
  public static String NewSpringBeanAction_action_New_Bean;
  public static String NewSpringBeanAdvancedWizardPage_columnName_Argument_types;
  public static String NewSpringBeanAdvancedWizardPage_columnName_Bean;
  public static String NewSpringBeanAdvancedWizardPage_columnName_Method;
  public static String NewSpringBeanAdvancedWizardPage_description_Create_Spring_Bean;
  public static String NewSpringBeanAdvancedWizardPage_dialog_Replaced_method;
  public static String NewSpringBeanAdvancedWizardPage_dialogField_Bean;
  public static String NewSpringBeanAdvancedWizardPage_dialogField_Method;
  public static String NewSpringBeanAdvancedWizardPage_dialogField_Type;
  public static String NewSpringBeanAdvancedWizardPage_error_Replaced_bean_is_empty;
  public static String NewSpringBeanAdvancedWizardPage_error_Replaced_method_is_empty;
  public static String NewSpringBeanAdvancedWizardPage_list_arg_list;
  /**
   * Sits among fields with a different prefix. Placement makes no difference to
   * initializeMessages, which assigns purely by name. Moving it next to related fields is
   * harmless, but renaming it is not.
   */
  public static String NewSpringBeanWizardPage_error_id_exists;
  public static String NewSpringBeanAdvancedWizardPage_list_Lookup_methods;
  public static String NewSpringBeanAdvancedWizardPage_list_Replaced_methods;
  public static String NewSpringBeanAdvancedWizardPage_message_Argument_type_is_empty;
  public static String NewSpringBeanAdvancedWizardPage_message_Argument_type_selection;
  public static String NewSpringBeanAdvancedWizardPage_message_Lookup_bean_is_empty;
  public static String NewSpringBeanAdvancedWizardPage_message_Lookup_method_is_empty;
  public static String NewSpringBeanAdvancedWizardPage_message_Select_argument_type;
  public static String NewSpringBeanAdvancedWizardPage_message_Specify_lookup_method_and_bean;
  public static String NewSpringBeanAdvancedWizardPage_message_Specify_replaced_method_data;
  public static String NewSpringBeanAdvancedWizardPage_text_Lookup_Method_Wizard;
  public static String NewSpringBeanAdvancedWizardPage_text_Replaced_Method_Wizard;
  public static String NewSpringBeanAdvancedWizardPage_title_Argument_type;
  public static String NewSpringBeanAdvancedWizardPage_title_Argument_Type_Wizard;
  public static String NewSpringBeanAdvancedWizardPage_title_Lookup_method;
  public static String NewSpringBeanAdvancedWizardPage_title_New_Spring_Bean;
  public static String NewSpringBeansConfigFileWizardPage_description_webflow_location;
  public static String NewSpringBeansConfigFileWizardPage_error_file_exists;
  public static String NewSpringBeansConfigFileWizardPage_error_folder_na;
  public static String NewSpringBeansConfigFileWizardPage_error_no_spring_projects_found;
  public static String NewSpringBeansConfigFileWizardPage_label_file;
  public static String NewSpringBeansConfigFileWizardPage_label_folder;
  public static String NewSpringBeansConfigFileWizardPage_label_project;
  public static String NewSpringBeansConfigFileWizardPage_label_version;
  public static String NewSpringBeansConfigFileWizardPage_radio_web_flow_1;
  public static String NewSpringBeansConfigFileWizardPage_radio_web_flow_2;
  public static String NewSpringBeansConfigFileWizardPage_title_new_web_flow;
  public static String NewSpringBeanWizard_message_Could_not_locate_bean_in_XML_file;
  public static String NewSpringBeanWizard_message_Warning;
  public static String NewSpringBeanWizard_title_Bean_Wizard;
  /**
   * Names made only of a prefix and _0, like this one and two more fields further down, say
   * nothing about their text. The wording exists only in the properties files, so check it there
   * before reusing the field elsewhere.
   */
  public static String NewSpringBeanWizardPage_0;
  public static String NewSpringBeanWizardPage_button_Abstract;
  public static String NewSpringBeanWizardPage_button_Add;
  public static String NewSpringBeanWizardPage_button_Bean_Class_Selection;
  public static String NewSpringBeanWizardPage_button_Depends_on_Bean_Ids;
  public static String NewSpringBeanWizardPage_button_Select_bean_class;
  public static String NewSpringBeanWizardPage_button_Singleton;
  public static String NewSpringBeanWizardPage_columnDescription_Index_Class;
  public static String NewSpringBeanWizardPage_columnDescription_Name;
  public static String NewSpringBeanWizardPage_columnDescription_Spring_type;
  public static String NewSpringBeanWizardPage_columnDescription_Type;
  public static String NewSpringBeanWizardPage_columnDescription_Value;
  public static String NewSpringBeanWizardPage_combo_Autowire;
  public static String NewSpringBeanWizardPage_combo_Bean_Id;
  public static String NewSpringBeanWizardPage_combo_Check_Depndency;
  public static String NewSpringBeanWizardPage_combo_Lazy_init;
  public static String NewSpringBeanWizardPage_combo_scope;
  public static String NewSpringBeanWizardPage_description_Create_Spring_Bean;
  public static String NewSpringBeanWizardPage_description_edit_existing_bean;
  public static String NewSpringBeanWizardPage_dialogField_Add;
  public static String NewSpringBeanWizardPage_dialogField_Bean_class;
  public static String NewSpringBeanWizardPage_dialogField_Bean_Id;
  public static String NewSpringBeanWizardPage_dialogField_Creation_method;
  public static String NewSpringBeanWizardPage_dialogField_Destroy_method;
  public static String NewSpringBeanWizardPage_dialogField_Factory_bean_id;
  public static String NewSpringBeanWizardPage_dialogField_Factory_class;
  public static String NewSpringBeanWizardPage_dialogField_Factory_method;
  public static String NewSpringBeanWizardPage_dialogField_Init_method;
  public static String NewSpringBeanWizardPage_dialogField_Name;
  public static String NewSpringBeanWizardPage_dialogField_Parent_bean_id;
  public static String NewSpringBeanWizardPage_dialogField_Static_field;
  public static String NewSpringBeanWizardPage_error_Bean_id_is_empty;
  public static String NewSpringBeanWizardPage_error_Factory_bean_id_is_empty;
  public static String NewSpringBeanWizardPage_error_Factory_method_id_is_empty;
  public static String NewSpringBeanWizardPage_error_Name_is_empty;
  public static String NewSpringBeanWizardPage_error_Static_factory_method_is_empty;
  /**
   * Partial translations degrade key by key. A key missing from a locale-specific file is taken
   * from the same key in the less specific file. An incomplete translation therefore shows
   * base-file text for the missing entries rather than blanks.
   */
  public static String NewSpringBeanWizardPage_list_Arguments;
  public static String NewSpringBeanWizardPage_list_Properties;
  public static String NewSpringBeanWizardPage_listItem_Add;
  public static String NewSpringBeanWizardPage_listItem_Add_a_New_Constructor_Argument;
  public static String NewSpringBeanWizardPage_listItem_Add_a_New_Property;
  public static String NewSpringBeanWizardPage_listItem_Add_Class_Properties;
  public static String NewSpringBeanWizardPage_listItem_Constructor_Argument_Wizard;
  public static String NewSpringBeanWizardPage_listItem_Edit;
  public static String NewSpringBeanWizardPage_listItem_Edit_Constructor_Argument;
  public static String NewSpringBeanWizardPage_listItem_Edit_Property;
  public static String NewSpringBeanWizardPage_listItem_New_Constructor_Argument;
  public static String NewSpringBeanWizardPage_listItem_New_Property;
  public static String NewSpringBeanWizardPage_listItem_Pick_Constructor;
  public static String NewSpringBeanWizardPage_listItem_Property_Wizard;
  public static String NewSpringBeanWizardPage_listItem_Remove;
  public static String NewSpringBeanWizardPage_message_Bean;
  public static String NewSpringBeanWizardPage_message_Specify_additional_names_for_the_bean;
  public static String NewSpringBeanWizardPage_message_Specify_id_of_bean_this_bean_is_dependent_on;
  public static String NewSpringBeanWizardPage_radio_Default;
  public static String NewSpringBeanWizardPage_radio_Factory_bean;
  public static String NewSpringBeanWizardPage_radio_Static_actory_method;
  public static String NewSpringBeanWizardPage_tabItem_Constructor_Args;
  public static String NewSpringBeanWizardPage_tabItem_Dependencies;
  public static String NewSpringBeanWizardPage_tabItem_Life_Cycle;
  public static String NewSpringBeanWizardPage_tabItem_Properties;
  public static String NewSpringBeanWizardPage_title_Add_Bean_Dependency;
  public static String NewSpringBeanWizardPage_title_Add_Name;
  public static String NewSpringBeanWizardPage_title_edit_spring_bean;
  public static String NewSpringBeanWizardPage_title_New_Spring_Bean;
  /**
   * A long identifier is still an ordinary key. The properties file must repeat the whole name,
   * every underscore included, because NLS neither abbreviates names nor splits them on
   * underscores.
   */
  public static String NewSpringBeanWizardPage_warning_Bean_class_is_empty_generated_bean_will_be_implicity_abstract;
  public static String NewSpringBeanWizardPage_wizard_Bean_Dependency_Wizard;
  public static String NewSpringBeanWizardPage_wizard_Bean_NAme_Wizard;
  public static String NewSpringDataSourceAction_action_New_DataSource;
  public static String NewSpringDatasourceWizard_title_Data_Source_Wizard;
  public static String NewSpringDSSFAction_action_New_DataSource_and_SessionFactory;
  public static String NewSpringDSSFWizard_title_DataSource_and_Hibernate_SessionFactory_Wizard;
  public static String NewSpringSessionFactoryAction_action_New_Hibernate_SessionFactory;
  public static String NewSpringSessionFactoryWizard_title_Hibernate_SessionFactory_Wizard;
  /**
   * Shares the _0 ending with other fields but is a separate key. Identical suffixes under
   * different prefixes never collide, because the prefix is part of the name that NLS matches.
   */
  public static String NewSpringSessionFactoryWizardPage_0;
  public static String NewSpringSessionFactoryWizardPage_button_Browse;
  public static String NewSpringSessionFactoryWizardPage_combo_DataSourceId;
  public static String NewSpringSessionFactoryWizardPage_combo_DB_Dialect;
  public static String NewSpringSessionFactoryWizardPage_desc_edit_sessionFactory;
  public static String NewSpringSessionFactoryWizardPage_description_Create_a_Spring_Hibernate_LocalSessionFactoryBean_definition;
  public static String NewSpringSessionFactoryWizardPage_dialgField_Reference_existing_hibernate_config_file;
  public static String NewSpringSessionFactoryWizardPage_dialogField_Bean_Id;
  public static String NewSpringSessionFactoryWizardPage_error_is_already_in_the_mappings_list;
  public static String NewSpringSessionFactoryWizardPage_listItem_Mapping_Resources;
  public static String NewSpringSessionFactoryWizardPage_listItem_Name;
  public static String NewSpringSessionFactoryWizardPage_listItem_Value;
  public static String NewSpringSessionFactoryWizardPage_message_Edit_Configuration_property;
  public static String NewSpringSessionFactoryWizardPage_message_New_Configuration_property;
  public static String NewSpringSessionFactoryWizardPage_message_Select_hibernate_configuration_file;
  public static String NewSpringSessionFactoryWizardPage_message_Select_mapping_file_folder_or_JAR;
  public static String NewSpringSessionFactoryWizardPage_tabItem_Properties;
  public static String NewSpringSessionFactoryWizardPage_text_Bean;
  public static String NewSpringSessionFactoryWizardPage_text_Hibernate_Config;
  public static String NewSpringSessionFactoryWizardPage_title_edit_sessionFactory;
  public static String NewSpringSessionFactoryWizardPage_title_Hibernate_Configuration_File;
  public static String NewSpringSessionFactoryWizardPage_title_Hibernate_Configuration_property;
  public static String NewSpringSessionFactoryWizardPage_title_Mapping_Resorces;
  public static String NewSpringSessionFactoryWizardPage_title_New_Spring_Hibernate_SessionFactory;
  public static String NewSpringSessionFactoryWizardPage_warning_Config_file_not_specified;
  public static String NewSpringSessionFactoryWizardPage_warning_DataSource_id_is_blank;
  public static String NewSpringSessionFactoryWizardPage_warning_does_not_exist_in_current_project;
  public static String NewSpringSupportConfigWizardPage_button_Browse;
  public static String NewSpringSupportConfigWizardPage_checkbox_enable_aop_builder;
  public static String NewSpringSupportConfigWizardPage_description_Add_Spring_bean_configuration_file;
  public static String NewSpringSupportConfigWizardPage_description_aop_builder;
  public static String NewSpringSupportConfigWizardPage_dialogField_Bean_configuration_type;
  public static String NewSpringSupportConfigWizardPage_dialogFieldGroup_Specify_new_or_existing_Spring_bean_configuration_file;
  public static String NewSpringSupportConfigWizardPage_erro_Invalid_Filename;
  public static String NewSpringSupportConfigWizardPage_error_File_already_exists;
  public static String NewSpringSupportConfigWizardPage_error_Filename_undefined_Please_enter_a_filename;
  public static String NewSpringSupportConfigWizardPage_error_Invalid_folder_specified;
  public static String NewSpringSupportConfigWizardPage_error_No_config_files_specified;
  public static String NewSpringSupportConfigWizardPage_info_Configuration_file_will_be_added_to_project_root_folder;
  public static String NewSpringSupportConfigWizardPage_info_Folder_does_not_exist_;
  public static String NewSpringSupportConfigWizardPage_list_Configuration_Files;
  public static String NewSpringSupportConfigWizardPage_listItem_Add;
  public static String NewSpringSupportConfigWizardPage_listItem_Down;
  public static String NewSpringSupportConfigWizardPage_listItem_Remove;
  public static String NewSpringSupportConfigWizardPage_listItem_Up;
  public static String NewSpringSupportConfigWizardPage_message_Choose_folder_for_new_Spring_bean_configuration_file;
  public static String NewSpringSupportConfigWizardPage_message_Invalid_resources;
  public static String NewSpringSupportConfigWizardPage_message_Select_Spring_bean_configuration_file;
  /**
   * The matching value may be long. In a properties file it can span several physical lines joined
   * by a trailing backslash. It still loads into this single field as one string, with the line
   * joins removed by the properties parser.
   */
  public static String NewSpringSupportConfigWizardPage_message_The_following_resource_s_were_not_recognized_as_spring_bean_configuration_files_and_will_be_removed_from_your_selection;
  public static String NewSpringSupportConfigWizardPage_radio_Existing;
  public static String NewSpringSupportConfigWizardPage_radio_New;
  public static String NewSpringSupportConfigWizardPage_text_Config_set_name;
  public static String NewSpringSupportConfigWizardPage_text_File;
  public static String NewSpringSupportConfigWizardPage_text_Folder;
  public static String NewSpringSupportConfigWizardPage_title_Add_Spring_Capabilities;
  public static String NewSpringSupportConfigWizardPage_title_Folder_selection;
  public static String NewSpringSupportConfigWizardPage_title_Spring_Bean_Configuration;
  /**
   * This field and the next are separate keys whose names differ by one letter. A reference must
   * use the exact spelling whose text it intends to show. Removing either one means editing each
   * properties file as well.
   */
  public static String NewSpringSupportCreationWizard_error_Sprin_Install_Problems;
  public static String NewSpringSupportCreationWizard_error_Spring_Install_Problems;
  public static String NewSpringSupportCreationWizard_error_Unable_to_access_project_s_build_path;
  public static String NewSpringSupportCreationWizard_error_Unable_to_create_new_Spring_bean_configuration_file;
  public static String NewSpringSupportCreationWizard_error_Unable_to_create_new_Spring_bean_project;
  public static String NewSpringSupportCreationWizard_error_Unable_to_install_all_Spring_libraries;
  public static String NewSpringSupportCreationWizard_error_Unable_to_install_all_Spring_tag_libraries;
  public static String NewSpringSupportCreationWizard_error_Unable_to_install_Spring_nature;
  public static String NewSpringSupportCreationWizard_errorDialog_Spring_Support_Install_Problems;
  public static String NewSpringSupportCreationWizard_message_Add_Spring_Capabilities;
  public static String NewSpringSupportCreationWizard_message_Adding_Spring_Support;
  public static String NewSpringSupportCreationWizard_message_Can_not_resolve_the_selected_MyEclipse_and_User_libraries_to_any_jars_zip_files;
  public static String NewSpringSupportCreationWizard_message_Conflicting_File_Resources;
  public static String NewSpringSupportCreationWizard_message_Keep_Existing;
  public static String NewSpringSupportCreationWizard_message_Replace;
  public static String NewSpringSupportCreationWizard_message_The_following_Spring_support_files_already_exist;
  public static String NewSpringSupportCreationWizard_message_Would_you_like_to_Keep_the_existing_project;
  public static String NewSpringSupportCreationWizard_title_Add_Spring_Capabilities;
  public static String NewSpringSupportHibernateWizardPage_0;
  /**
   * All of these fields are filled in the same initialization pass, whichever field triggered it.
   * The whole bundle is read and every field assigned even when a caller needs a single string.
   */
  public static String NewSpringSupportHibernateWizardPage_checkbox_enable_annot_driven_transactions;
  public static String NewSpringSupportHibernateWizardPage_checkbox_enable_annots;
  public static String NewSpringSupportHibernateWizardPage_description_configure_spring_jpa_support;
  public static String NewSpringSupportHibernateWizardPage_dialogField_SessionFactory_id;
  public static String NewSpringSupportHibernateWizardPage_dialogField_Spring_Config;
  public static String NewSpringSupportHibernateWizardPage_error_bean_id_empty;
  public static String NewSpringSupportHibernateWizardPage_error_jpatm_bean_id_empty;
  public static String NewSpringSupportHibernateWizardPage_error_no_spring_configs_found;
  public static String NewSpringSupportHibernateWizardPage_label_bean_id;
  public static String NewSpringSupportHibernateWizardPage_label_Create_Spring_LocalSessionFactory_that_references;
  public static String NewSpringSupportHibernateWizardPage_label_jpatm_bean_id;
  public static String NewSpringSupportHibernateWizardPage_message_SessionFactory_id_is_empty;
  public static String NewSpringSupportHibernateWizardPage_message_Specify_Hibernate_configuration_details;
  public static String NewSpringSupportHibernateWizardPage_title_Hibernate_Tools_for_Spring_Configuration_Support;
  public static String NewSpringSupportHibernateWizardPage_title_jpa_configuration;
  public static String NewSpringSupportLibraryWizardPage_button_Browse;
  public static String NewSpringSupportLibraryWizardPage_buttonGroup_MyEclipse_Libraries;
  public static String NewSpringSupportLibraryWizardPage_buttonGroup_User_Libraries;
  public static String NewSpringSupportLibraryWizardPage_check_add_spring_jpa_support;
  public static String NewSpringSupportLibraryWizardPage_description_Add_MyEclipse_Spring_and_User_libraries_to_project;
  public static String NewSpringSupportLibraryWizardPage_error_Invalid_library_folder;
  public static String NewSpringSupportLibraryWizardPage_error_Invalid_tag_library_folder;
  public static String NewSpringSupportLibraryWizardPage_info_Library_folder_does_not_exist_The_folder_will_be_created;
  public static String NewSpringSupportLibraryWizardPage_info_No_jar_zip_files_contained_in_selected_libraries;
  public static String NewSpringSupportLibraryWizardPage_info_No_tag_library_files_contained_in_selected_libraries;
  public static String NewSpringSupportLibraryWizardPage_info_Tag_library_folder_does_not_exist_The_folder_will_be_created;
  public static String NewSpringSupportLibraryWizardPage_label_Library_Folder;
  public static String NewSpringSupportLibraryWizardPage_label_Show;
  public static String NewSpringSupportLibraryWizardPage_label_Spring_version;
  public static String NewSpringSupportLibraryWizardPage_label_Tag_Library_Folder;
  public static String NewSpringSupportLibraryWizardPage_link_View_and_edit_libraries;
  /**
   * Digit groups such as 2_5 are simply part of the identifier. Adding another member to this
   * series means declaring a field here and adding a same-named key to each properties file.
   * Otherwise the new field shows missing-message text.
   */
  public static String NewSpringSupportLibraryWizardPage_radio_spring_2_5;
  public static String NewSpringSupportLibraryWizardPage_radio_spring_3_0;
  public static String NewSpringSupportLibraryWizardPage_radio_spring_3_1;
  public static String NewSpringSupportLibraryWizardPage_Select_MyEclipse_User_Libraries;
  public static String NewSpringSupportLibraryWizardPage_message_Choose_folder_to_contain_MyEclipse_and_User_library_jar_zip_files;
  public static String NewSpringSupportLibraryWizardPage_message_Choose_folder_to_contain_the_tag_libraries;
  public static String NewSpringSupportLibraryWizardPage_message_Copy_checked_Library_contents_to_project_folder_TLDs_always_copied;
  public static String NewSpringSupportLibraryWizardPage_message_No_Selected_libraries;
  public static String NewSpringSupportLibraryWizardPage_message_No_taglibs_in_selected_libraries;
  /**
   * Declared after the 2_5, 3_0 and 3_1 entries of the same series. Order within a series does not
   * affect loading or how callers reach the value.
   */
  public static String NewSpringSupportLibraryWizardPage_radio_spring_1;
  public static String NewSpringSupportLibraryWizardPage_radio_spring_2;
  public static String NewSpringSupportLibraryWizardPage_radioGroup_Add_checked_Libraries_to_project_build_path;
  public static String NewSpringSupportLibraryWizardPage_text_Jar_LIbrary_Installation;
  public static String NewSpringSupportLibraryWizardPage_text_Tag_LIbrary_Installation;
  public static String NewSpringSupportLibraryWizardPage_title_Add_SprintgCapabilities;
  public static String NewSpringSupportLibraryWizardPage_warning_Libraries_will_be_added_to_project_root_folder;
  public static String NewSpringSupportLibraryWizardPage_warning_No_libraries_selected_Check_the_libraries_to_add_to_the_project;
  public static String NewSpringSupportLibraryWizardPage_warning_pcore_required;
  public static String NewSpringSupportLibraryWizardPage_warning_Tag_libraries_will_be_added_to_project_root_folder;
  public static String NewSpringWizardPage_button_Browse;
  public static String NewSpringWizardPage_error_Class_not_specified;
  public static String NewSpringWizardPage_error_content_assist_failed;
  public static String NewSpringWizardPage_listButton_Add;
  public static String NewSpringWizardPage_listButton_Down;
  public static String NewSpringWizardPage_listButton_Edit;
  public static String NewSpringWizardPage_listButton_Remove;
  public static String NewSpringWizardPage_listButton_Up;
  public static String NewSpringWizardPage_message_Class_could_not_be_located;
  public static String OpenJavaTypeAction_action_Open_Java_Type;
  public static String ProjectUtilities_error_Error_adding_Spring_nature_to_project;
  public static String RefactorPropertyAction_action_Refactor_property_element;
  public static String ShowInViewAction_action_Show_In_Spring_Beans_View;
  public static String SpringCoreLibraryWizardPage_wizard_description_Select_a_MyEclipse_Library_to_add_to_classpath;
  public static String SpringCoreLibraryWizardPage_wizardPage_Add_MyEclipse_Librarues;
  public static String SpringIDESupport_combo_no_configs_found;
  /**
   * Its prefix differs from the SpringMapDialog fields around it. The prefix is only part of the
   * key, and all fields are assigned in one pass, so its position has no runtime effect.
   */
  public static String SpringPropertiesDialog_group_name;
  public static String SpringMapDialog_dialogField_Key;
  /**
   * Select_object and Select_Object on the next line are distinct keys that differ only in case. A
   * properties file that defines only one spelling leaves the other field with missing-message
   * text.
   */
  public static String SpringMapDialog_dialogField_Select_object;
  public static String SpringMapDialog_dialogField_Select_Object;
  public static String SpringMapDialog_dialogField_Value;
  public static String SpringMapDialog_message_Key_is_empty;
  public static String SpringMapDialog_message_Value_is_empty;
  public static String SpringMapDialog_title_Map_Entry_Wizard;
  public static String SpringMapDialog_wizard_Key_Wizard;
  public static String SpringMapDialog_wizard_New_Map_Value;
  public static String SpringMapDialog_wizard_New_Map_Wizard;
  public static String SpringMapDialog_wizard_Specify_map_key;
  public static String SpringMapDialog_wizard_Specify_map_value;
  public static String SpringMapDialog_wziard_Value_Wizard;
  public static String SpringModulesPreferencePage_button_View_README;
  public static String SpringModulesPreferencePage_dialog_Spring_Readme;
  public static String SpringModulesPreferencePage_label_Library_Modules;
  public static String SpringModulesPreferencePage_message_Spring_README;
  public static String SpringModulesPreferencePage_message_Unable_to_locate_Spring_README_txt;
  public static String SpringModulesPreferencePage_tabItem_Libraries;
  public static String SpringModulesPreferencePage_tabItem_spring_1;
  public static String SpringModulesPreferencePage_tabItem_spring_2;
  public static String SpringModulesPreferencePage_tabItem_spring_2_5;
  public static String SpringModulesPreferencePage_tabItem_spring_3;
  public static String SpringModulesPreferencePage_tabItem_spring_3_1;
  public static String SpringModulesPreferencePage_tabItem_spring_weblfow;
  public static String SpringModulesPreferencePage_tabItem_spring_weblfow_2;
  public static String SpringModulesPreferencePage_tabItem_spring_weblfow_2_3;
  public static String SpringModulesPreferencePage_tabItem_spring_JavaConfig;
  public static String SpringModulesPreferencePage_tabItem_Tag_Libraries;
  public static String SpringMultiPageEditorActionBarContributor_menu_Refactor;
  public static String SpringMultiPageEditorActionBarContributor_menu_Spring;
  public static String SpringProjectPropertiesPage_label_na;
  public static String SpringProjectPropertiesPage_label_spring_version;
  public static String SpringPropertiesDialog_button_Reference_Type;
  public static String SpringPropertiesDialog_combo_Spring_type;
  public static String SpringPropertiesDialog_error_List_is_empty;
  public static String SpringPropertiesDialog_error_Map_is_empty;
  public static String SpringPropertiesDialog_error_Prop_list_is_empty;
  public static String SpringPropertiesDialog_error_Property_name_is_empty;
  public static String SpringPropertiesDialog_error_Reference_is_empty;
  public static String SpringPropertiesDialog_error_Set_is_empty;
  public static String SpringPropertiesDialog_error_Value_is_empty;
  public static String SpringPropertiesDialog_list_List_elements;
  public static String SpringPropertiesDialog_list_Map_elements;
  public static String SpringPropertiesDialog_list_Prop_elements;
  public static String SpringPropertiesDialog_list_Set_elements;
  public static String SpringPropertiesDialog_listItem_Add_a_new_list_Item;
  public static String SpringPropertiesDialog_listItem_Add_a_new_map_entry;
  public static String SpringPropertiesDialog_listItem_Add_a_new_prop;
  public static String SpringPropertiesDialog_listItem_Add_a_new_set_Item;
  /**
   * Add_map_entry and Add_Map_Entry are case-distinct keys. The same holds for the Edit list, prop
   * and set pairs that follow, so each spelling needs its own entry in every properties file.
   */
  public static String SpringPropertiesDialog_listItem_Add_map_entry;
  public static String SpringPropertiesDialog_listItem_Add_Map_Entry;
  public static String SpringPropertiesDialog_listItem_Edit_list_item;
  public static String SpringPropertiesDialog_listItem_Edit_List_Item;
  public static String SpringPropertiesDialog_listItem_Edit_Map_Entry;
  public static String SpringPropertiesDialog_listItem_Edit_prop;
  public static String SpringPropertiesDialog_listItem_Edit_Prop;
  public static String SpringPropertiesDialog_listItem_Edit_set_item;
  public static String SpringPropertiesDialog_listItem_Edit_Set_Item;
  public static String SpringPropertiesDialog_listItem_List_Wizard;
  public static String SpringPropertiesDialog_listItem_New_List_Item;
  public static String SpringPropertiesDialog_listItem_New_Prop;
  public static String SpringPropertiesDialog_listItem_New_set_Item;
  public static String SpringPropertiesDialog_listItem_Set_Wizard;
  public static String SpringPropertiesDialog_radio_Bean;
  public static String SpringPropertiesDialog_radio_Local;
  public static String SpringPropertiesDialog_radio_Parent;
  /**
   * Values are stored exactly as read from the bundle, because initializeMessages performs no
   * argument substitution. Any placeholder such as {0} in the text stays literal until a caller
   * formats it, for example through NLS.bind. Callers that skip that step show the raw
   * placeholder.
   */
  public static String SpringPropertiesDialog_text_collectiondata_getvalue;
  public static String SpringPropertiesDialog_text_collectiondata_tostring;
  public static String SpringPropertiesDialog_text_Constructor_type_selection;
  public static String SpringPropertiesDialog_text_constructorargdata_index_tostring;
  public static String SpringPropertiesDialog_text_constructorargdata_type_tostring;
  public static String SpringPropertiesDialog_text_Index;
  public static String SpringPropertiesDialog_text_innerbeandata_getvalue;
  public static String SpringPropertiesDialog_text_innerbeandata_tostring;
  public static String SpringPropertiesDialog_text_Java_class;
  public static String SpringPropertiesDialog_text_Name;
  public static String SpringPropertiesDialog_text_propertydata_tostring;
  public static String SpringPropertiesDialog_text_Reference;
  public static String SpringPropertiesDialog_text_Select_constructor_type;
  public static String SpringPropertiesDialog_text_Select_value_type;
  public static String SpringPropertiesDialog_text_Type;
  public static String SpringPropertiesDialog_text_unknowndata_tostring;
  public static String SpringPropertiesDialog_text_Value;
  public static String SpringPropertiesDialog_text_Value_type_selection;
  /**
   * Values reach callers exactly as loaded, with no trimming or escaping beyond what the
   * properties parser applies. Any leading or trailing spaces kept in the file remain in the
   * string that callers display.
   */
  public static String SpringPropertiesWizard_message_Could_not_locate_property_in_XML_file;
  public static String SpringPropertiesWizard_message_Warning;
  public static String SpringPropsDialog_dialogField_Key;
  public static String SpringPropsDialog_dialogFiled_Value;
  public static String SpringPropsDialog_message_Key_is_Empty;
  public static String SpringPropsDialog_message_Prop;
  public static String SpringPropsDialog_message_Value_is_Empty;
  public static String SpringPropsDialog_title_Prop_Wizard;
  public static String SpringWizardUtils_dialog_No_Constructor_Available;
  public static String SpringWizardUtils_message_class_have_not_visible_constructors;
  public static String SpringWizardUtils_message_No_arguments;
  public static String SpringWizardUtils_message_No_Properties_Available;
  public static String SpringWizardUtils_message_Property_list_will_be_reseted_Do_you_want_to_continue;
  public static String SpringWizardUtils_message_Select_constructor;
  public static String SpringWizardUtils_messageDialog_New_Spring_Bean;
  public static String SpringWizardUtils_title_New_Spring_Bean;
  public static String StructuredTextEditorSpring_menu_Spring;
  /**
   * Last field before the static block, which runs once per class loader on first access to any
   * field here. If the bundle cannot be found, NLS fills the fields with missing-message text
   * rather than leaving them null.
   */
  public static String TransitionalSpringBeansView_description_beans_view_na;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private and empty so that no instances can be created. All access goes through the static
   * fields, and the first such access is what starts the bundle load.
   */
  private Messages() {
  }



	/**
	 * Declared after the static block, which still works because these fields have no initializers
	 * and so are simply null until the block assigns them. An explicit initializer here, even one
	 * that assigns null, would run after initializeMessages in textual order. It would then
	 * overwrite the loaded text.
	 */
	public static String SpringPropertiesDialog_radio_propertyformat_pnamespace;
	/**
	 * Follows the same rules as every field above: the name is the key, and the field must keep
	 * having no initializer.
	 */
	public static String SpringPropertiesDialog_radio_propertyformat_nested;
	/**
	 * The WizardNewFileCreationPage_ prefix is just part of each key. These four fields load from
	 * the same bundle as every other field, through the single initializeMessages call.
	 */
	public static String WizardNewFileCreationPage_title;
	public static String WizardNewFileCreationPage_errorTitle;
	/**
	 * An error message is plain loaded text like any other value. If a caller needs to insert
	 * details such as a path or an exception message, the caller formats the string itself.
	 */
	public static String WizardNewFileCreationPage_internalErrorTitle;
	public static String WizardNewFileCreationPage_internalErrorMessage;
	

}
