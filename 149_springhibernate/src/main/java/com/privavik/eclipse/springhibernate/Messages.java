/*
 * Holds the localized texts for the datasource and session factory wizard pages, the dialect
 * search dialog, the configuration installer and the persistence facet page as public static
 * String fields. Eclipse NLS fills in these fields once, when the class is initialized. Code reads
 * a message directly as Messages.FieldName, and no instance is ever created.
 */
package com.privavik.eclipse.springhibernate;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives the class the standard Eclipse pattern of binding a properties bundle to
 * static fields.
 */
public class Messages extends NLS {
    static {
        // initializeMessages loads the properties bundle with this base name and matches each key
        // to the field of the same name, assigning the value by reflection. NLS reports keys
        // without fields and fields without keys, and a field without a key gets a missing-message
        // placeholder instead of null. The block runs during class initialization, so every field
        // is set before any code can read it.
        NLS.initializeMessages("com.privavik.eclipse.springhibernate.messages", Messages.class);//$NON-NLS-1$
    }

    /**
     * Private because the class serves only as a holder for static fields.
     */
    private Messages() {
    // Do not instantiate
    }

    /**
     * The fields must stay public, static and non-final, because NLS assigns them reflectively.
     * Renaming a field requires renaming its key in the properties bundle; otherwise the field
     * falls back to the missing-message placeholder. The prefix before the first underscore groups
     * the texts by the dialog or page that shows them.
     */
    public static String HibernateDialectDialogField_button_Search;
    public static String HibernateDialectDialogField_label_The_dialect_search_is_currently_limited_to_JAR_files_on_your_project_s_buildpath;
    public static String HibernateDialectDialogField_message_An_error_occured_or_no_custom_dialects_were_found_Please_check_your_error_log_for_errors;
    public static String HibernateDialectDialogField_message_No_Custom_Dialects_Found;

    /**
     * Progress texts for the dialect search, kept under the same prefix as its button and label
     * above.
     */
    public static String HibernateDialectDialogField_message_Searching_for_custom_Hibernate_dialects;
    public static String HibernateDialectDialogField_message_Searching_for_dialect_classes;
    public static String HibernateDialectDialogField_message_Searching_ME_libraries;
    public static String HibernateDialectDialogField_message_Searching_project_buildpath;

    /**
     * Title and window title of the dialect selection dialog.
     */
    public static String HibernateDialectDialogField_title_Select_Custom_Hibernate_Dialect;
    public static String HibernateDialectDialogField_windowTitle_Custom_Hibernate_Dialect;
    /**
     * SpringIntegrationUtils.isHibernate41Compatible uses this text for the WARNING status it
     * returns when its flag is false.
     */
    public static String SpringIntegrationUtils_hibernate41_compatibility;
    /**
     * The segment after the prefix names the kind of text each field fills: button, checkbox,
     * description, error, label, message, radio, text or title.
     */
    public static String NewSpringDatasourceWizardPage_button_Browse;
    public static String NewSpringDatasourceWizardPage_checkbox_enable_dynamic_table_creation;
    public static String NewSpringDatasourceWizardPage_description_Create_Spring_DataSource;
    public static String NewSpringDatasourceWizardPage_description_Specify_Hibernate_database_connection_details;
    public static String NewSpringDatasourceWizardPage_description_Specify_new_Spring_DataSource_connection_details;
    /**
     * Error texts for validating the datasource page's fields; the bean id has separate messages
     * for an empty, an invalid and an already existing id.
     */
    public static String NewSpringDatasourceWizardPage_error_Bean;
    public static String NewSpringDatasourceWizardPage_error_DataSource_is_Empty;
    public static String NewSpringDatasourceWizardPage_error_Driver_class_could_not_be_located_on_the_project_s_classpath;
    public static String NewSpringDatasourceWizardPage_error_Driver_class_is_Empty;
    public static String NewSpringDatasourceWizardPage_error_id_exists;
    public static String NewSpringDatasourceWizardPage_error_id_is_empty;
    public static String NewSpringDatasourceWizardPage_error_id_is_invalid;
    public static String NewSpringDatasourceWizardPage_label_Connect_URL;
    public static String NewSpringDatasourceWizardPage_label_Copy_DB_Profile_JDBC_Driver_Jar_s_to_project_and_add_to_classpath;
    public static String NewSpringDatasourceWizardPage_label_DataSource;
    public static String NewSpringDatasourceWizardPage_label_DB_profile;
    public static String NewSpringDatasourceWizardPage_label_Dialect;
    public static String NewSpringDatasourceWizardPage_label_Driver_Class;
    public static String NewSpringDatasourceWizardPage_label_Factory;
    public static String NewSpringDatasourceWizardPage_label_Password;
    public static String NewSpringDatasourceWizardPage_label_Username;
    public static String NewSpringDatasourceWizardPage_message_Select_a_JDBC_Driver_implementation;
    public static String NewSpringDatasourceWizardPage_message_Select_a_JNDI_InitialContextFactory_implementation;
    public static String NewSpringDatasourceWizardPage_message_Select_Initial_Context_Factory;
    public static String NewSpringDatasourceWizardPage_message_Select_JDBC_Driver;
    /**
     * The two radio texts offer the alternative connection modes, a JDBC driver or a JNDI
     * DataSource, matching the browse dialog messages above.
     */
    public static String NewSpringDatasourceWizardPage_radio_Use_JDBC_Driver;
    public static String NewSpringDatasourceWizardPage_radio_Use_JNDI_DataSource;
    public static String NewSpringDatasourceWizardPage_text_Bean_Id;
    public static String NewSpringDatasourceWizardPage_text_default_beanId;
    public static String NewSpringDatasourceWizardPage_text_Specify_database_connection_details;
    public static String NewSpringDatasourceWizardPage_text_Specify_Spring_datasource_connection_details;
    /**
     * Title and description used when an existing datasource is edited instead of a new one
     * created.
     */
    public static String NewSpringDatasourceWizardPage_title_edit_datasource;
    public static String NewSpringDatasourceWizardPage_description_edit_datasource;
    public static String NewSpringDatasourceWizardPage_title_Hibernate_Support_for_MyEclipse;
    public static String NewSpringDatasourceWizardPage_title_New_Spring_DataSource;
    public static String NewSpringDatasourceWizardPage_title_Spring_Hibernate_Support_for_MyEclipse;
    /**
     * Error and progress texts for creating the Spring bean configuration file and adding
     * libraries to the project.
     */
    public static String SpringConfigurationInstaller_error_Configuration_file_already_exists;
    public static String SpringConfigurationInstaller_error_Error_creating_file;
    public static String SpringConfigurationInstaller_error_Error_creating_Spring_config_file;
    public static String SpringConfigurationInstaller_error_Error_creating_tag_library_folder;
    public static String SpringConfigurationInstaller_error_Invalid_path;
    public static String SpringConfigurationInstaller_error_Unable_to_create_a_new_Spring_bean_configuration_file;
    public static String SpringConfigurationInstaller_error_Unable_to_populate_project_with_all_Spring_libraries;
    public static String SpringConfigurationInstaller_message_Create_spring_Benas_configuration_file;
    public static String SpringConfigurationInstaller_message_Installing;
    /**
     * Texts for the page that configures a Spring session factory or JPA support, including its
     * checkboxes, bean id validation and titles.
     */
    public static String NewSpringSupportHibernateWizardPage_checkbox_enable_annot_driven_transactions;
    public static String NewSpringSupportHibernateWizardPage_checkbox_enable_annots;
    public static String NewSpringSupportHibernateWizardPage_description_configure_spring_jpa_support;
    public static String NewSpringSupportHibernateWizardPage_dialogField_SessionFactory_id;
    public static String NewSpringSupportHibernateWizardPage_dialogField_Spring_Config;
    public static String NewSpringSupportHibernateWizardPage_error_bean_id_empty;
    public static String NewSpringSupportHibernateWizardPage_error_no_spring_configs_found;
    public static String NewSpringSupportHibernateWizardPage_label_bean_id;
    public static String NewSpringSupportHibernateWizardPage_label_Create_Spring_LocalSessionFactory_that_references;
    public static String NewSpringSupportHibernateWizardPage_message_SessionFactory_id_is_empty;
    public static String NewSpringSupportHibernateWizardPage_message_Specify_Hibernate_configuration_details;
    public static String NewSpringSupportHibernateWizardPage_title_Hibernate_Tools_for_Spring_Configuration_Support;
    /**
     * The jpatm entries label and validate the bean id field used in JPA configuration mode.
     */
    public static String NewSpringSupportHibernateWizardPage_error_jpatm_bean_id_empty;
    public static String NewSpringSupportHibernateWizardPage_label_jpatm_bean_id;
    public static String NewSpringSupportHibernateWizardPage_title_jpa_configuration;
    /**
     * The only key under the SpringPersistenceFacetInstallPage prefix.
     */
    public static String SpringPersistenceFacetInstallPage_checkbox_add_spring_jpa_support;
}
