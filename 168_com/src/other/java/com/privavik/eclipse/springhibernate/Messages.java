/*
 * Holds the user-visible strings of the Spring/Hibernate plugin as public static fields. The NLS
 * superclass fills them in from a properties bundle when the class is initialized. The static
 * block binds each field to the bundle key with exactly the same name, so a field is only usable
 * after Messages has been loaded. Callers such as SpringConfigurationInstaller read the fields
 * directly and often append a file name or path to them.
 */
package com.privavik.eclipse.springhibernate;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the bundle: NLS looks for messages.properties in this package, plus
     * locale-specific variants of it.
     */
    private static final String BUNDLE_NAME = "com.privavik.eclipse.springhibernate.messages"; //$NON-NLS-1$

    /**
     * The fields are public and not final because NLS assigns them by reflection. Renaming a field
     * means renaming its key in the properties file as well, or the field is no longer bound.
     */
    public static String HibernateDialectDialogField_button_Search;
    public static String HibernateDialectDialogField_label_The_dialect_search_is_currently_limited_to_JAR_files_on_your_project_s_buildpath;
    public static String HibernateDialectDialogField_message_An_error_occured_or_no_custom_dialects_were_found_Please_check_your_error_log_for_errors;
    public static String HibernateDialectDialogField_message_No_Custom_Dialects_Found;
    public static String HibernateDialectDialogField_message_Searching_for_custom_Hibernate_dialects;
    public static String HibernateDialectDialogField_message_Searching_for_dialect_classes;
    public static String HibernateDialectDialogField_message_Searching_ME_libraries;
    public static String HibernateDialectDialogField_message_Searching_project_buildpath;
    public static String HibernateDialectDialogField_title_Select_Custom_Hibernate_Dialect;
    public static String HibernateDialectDialogField_windowTitle_Custom_Hibernate_Dialect;

    /**
     * Strings of the new Spring DataSource wizard page, grouped by role: button, description,
     * error, label, message, radio, text and title.
     */
    public static String NewSpringDatasourceWizardPage_button_Browse;

    public static String NewSpringDatasourceWizardPage_description_Create_Spring_DataSource;
    public static String NewSpringDatasourceWizardPage_description_Specify_Hibernate_database_connection_details;
    public static String NewSpringDatasourceWizardPage_description_Specify_new_Spring_DataSource_connection_details;

    /**
     * The error strings are used when checking the wizard input.
     */
    public static String NewSpringDatasourceWizardPage_error_Bean;
    public static String NewSpringDatasourceWizardPage_error_DataSource_is_Empty;
    public static String NewSpringDatasourceWizardPage_error_Driver_class_could_not_be_located_on_the_project_s_classpath;
    public static String NewSpringDatasourceWizardPage_error_Driver_class_is_Empty;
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

    public static String NewSpringDatasourceWizardPage_radio_Use_JDBC_Driver;
    public static String NewSpringDatasourceWizardPage_radio_Use_JNDI_DataSource;

    public static String NewSpringDatasourceWizardPage_text_Bean_Id;
    public static String NewSpringDatasourceWizardPage_text_Specify_database_connection_details;
    public static String NewSpringDatasourceWizardPage_text_Specify_Spring_datasource_connection_details;

    public static String NewSpringDatasourceWizardPage_title_Hibernate_Support_for_MyEclipse;
    public static String NewSpringDatasourceWizardPage_title_New_Spring_DataSource;
    public static String NewSpringDatasourceWizardPage_title_Spring_Hibernate_Support_for_MyEclipse;

    /**
     * Error texts that SpringConfigurationInstaller wraps in statuses. Several are followed
     * directly by a file name or path, so their wording should read naturally with that text
     * appended.
     */
    public static String SpringConfigurationInstaller_error_Configuration_file_already_exists;
    public static String SpringConfigurationInstaller_error_Error_creating_file;
    public static String SpringConfigurationInstaller_error_Error_creating_Spring_config_file;
    public static String SpringConfigurationInstaller_error_Error_creating_tag_library_folder;
    public static String SpringConfigurationInstaller_error_Invalid_path;
    public static String SpringConfigurationInstaller_error_Unable_to_create_a_new_Spring_bean_configuration_file;
    public static String SpringConfigurationInstaller_error_Unable_to_populate_project_with_all_Spring_libraries;

    /**
     * Progress texts for the installer. The installing text is shown both as the task name and,
     * followed by the jar's file name, as each sub-task.
     */
    public static String SpringConfigurationInstaller_message_Create_spring_Benas_configuration_file;
    public static String SpringConfigurationInstaller_message_Installing;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so Messages is used only through its static fields and never instantiated.
     */
    private Messages() {
    }
}
