/*
 * Holds the localized UI strings of this package as public static fields that Eclipse NLS fills
 * when the class is first loaded. The static initializer binds each field to the key of the same
 * name in the properties bundle named by BUNDLE_NAME. Renaming a field therefore needs the same
 * rename of its key in the bundle, or the text is lost.
 */
package com.privavik.eclipse.persistence.jpa.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle, looked up on the class path; NLS tries locale-specific
     * variants of this name before the default file.
     */
    private static final String BUNDLE_NAME = "com.privavik.eclipse.persistence.jpa.core.messages"; //$NON-NLS-1$

    /**
     * Each field name is its lookup key. If a key is missing from the bundle, NLS puts a
     * missing-message text into the field rather than leaving it null.
     */
    public static String AddJPACapabilitiesActionDelegate_message_ejb3_required;
    public static String AddJPACapabilitiesActionDelegate_message_java5_required;
    public static String AddJPACapabilitiesActionDelegate_title_ejb_version;
    public static String AddJPACapabilitiesActionDelegate_title_java_version;

    /**
     * These fields are not final because NLS assigns them by reflection in the static block below;
     * making one final would stop it from being filled.
     */
    public static String GenerateEntitiesActionDelegate_checkbox_remember_decision;
    public static String GenerateEntitiesActionDelegate_label_generation_mode;
    public static String GenerateEntitiesActionDelegate_message_choose_re_tool;
    public static String GenerateEntitiesActionDelegate_message_error_connecting_driver;
    public static String GenerateEntitiesActionDelegate_message_project_not_associated;
    public static String GenerateEntitiesActionDelegate_radio_dali_mode;
    public static String GenerateEntitiesActionDelegate_radio_myeclipse_mode;
    public static String GenerateEntitiesActionDelegate_title_connection_error;
    public static String GenerateEntitiesActionDelegate_title_driver_assoc_na;
    public static String GenerateEntitiesActionDelegate_title_generation_mode;

    /**
     * Fields must stay public and static as well, or NLS will not find and set them.
     */
    public static String JPALibraryPreferencePage_tab_eclipselink;
    public static String JPALibraryPreferencePage_tab_hibernate;
    public static String JPALibraryPreferencePage_tab_hibernate33;
    public static String JPALibraryPreferencePage_tab_hibernate41;
    public static String JPALibraryPreferencePage_tab_openjpa;
    public static String JPALibraryPreferencePage_tab_toplink;
    public static String JPALibraryPreferencePage_title_eclipselink_readme;
    public static String JPALibraryPreferencePage_title_hibernate_readme;
    public static String JPALibraryPreferencePage_title_openjpa_readme;
    public static String JPALibraryPreferencePage_title_readme;
    public static String JPALibraryPreferencePage_title_toplink_readme;

    /**
     * Every group is filled the same way, so the order and grouping of fields here has no effect
     * on the values loaded.
     */
    public static String MEJpaFacetInstallDataModelProvider_error_jndi_datasource_not_specified;
    public static String MEJpaFacetInstallPage_check_use_jta;
    public static String MEJpaFacetInstallPage_group_ejb3_configuration;
    public static String MEJpaFacetInstallPage_label_jndi_datasource;

    public static String MEJpaProjectPropertiesPage_group_code_generation;
    public static String MEJpaProjectPropertiesPage_label_mode;
    public static String MEJpaProjectPropertiesPage_radio_dali;
    public static String MEJpaProjectPropertiesPage_radio_myeclipse;
    public static String MEJpaProjectPropertiesPage_radio_prompt;

    /**
     * Values are plain strings read when the code that uses them runs, so they hold whatever the
     * bundle for the current locale supplied at class load.
     */
    public static String NewJPADatasourceWizardPage_check_copy_driver_jars;
    public static String NewJPADatasourceWizardPage_check_enable_dynamic_creation;
    public static String NewJPADatasourceWizardPage_check_not_specify_jpa_details;
    public static String NewJPADatasourceWizardPage_description_configure_pu;
    public static String NewJPADatasourceWizardPage_group_datasource_details;
    public static String NewJPADatasourceWizardPage_group_design_time_configuration;
    public static String NewJPADatasourceWizardPage_label_existing_persistence_xml_detected;
    public static String NewJPADatasourceWizardPage_label_overwrite_persistence_xml;
    public static String NewJPADatasourceWizardPage_label_pu_name;
    public static String NewJPADatasourceWizardPage_link_create_new_driver;
    public static String NewJPADatasourceWizardPage_title_configure_pu;
    public static String NewJPADatasourceWizardPage_warning_pu_name_missing;

    public static String NewJPASupportCreationWizard_description_add_jpa_caps;
    public static String NewJPASupportCreationWizard_dialog_message_unable_set_compliance;
    public static String NewJPASupportCreationWizard_dialog_title_cap_addition_failed;
    public static String NewJPASupportCreationWizard_label_jpa_version;
    public static String NewJPASupportCreationWizard_radio_jpa1;
    public static String NewJPASupportCreationWizard_radio_jpa2;
    public static String NewJPASupportCreationWizard_task_adding_jpa_caps;
    public static String NewJPASupportCreationWizard_task_adding_natures;
    public static String NewJPASupportCreationWizard_task_converting_java_5;
    public static String NewJPASupportCreationWizard_task_creating_persistence_unit;
    public static String NewJPASupportCreationWizard_task_installing_libraries;
    public static String NewJPASupportCreationWizard_title_add_jpa_capabilities;

    public static String NewJPASupportLibraryWizardPage_description_add_jpa_capabilities;
    public static String NewJPASupportLibraryWizardPage_error_jpa_support_requires_1_5;
    public static String NewJPASupportLibraryWizardPage_label_jpa_caps_require_1_5;
    public static String NewJPASupportLibraryWizardPage_label_jpa1;
    public static String NewJPASupportLibraryWizardPage_label_jpa2;
    public static String NewJPASupportLibraryWizardPage_label_persistence_provider;
    public static String NewJPASupportLibraryWizardPage_label_text_spring_jpa;
    public static String NewJPASupportLibraryWizardPage_label_use_java_1_5;
    public static String NewJPASupportLibraryWizardPage_radio_eclipselink;
    public static String NewJPASupportLibraryWizardPage_radio_eclipselink_21;
    public static String NewJPASupportLibraryWizardPage_radio_hibernate;
    public static String NewJPASupportLibraryWizardPage_radio_hibernate41;
    public static String NewJPASupportLibraryWizardPage_radio_openjpa;
    public static String NewJPASupportLibraryWizardPage_radio_openjpa_20;
    public static String NewJPASupportLibraryWizardPage_radio_toplink;
    public static String NewJPASupportLibraryWizardPage_label_hibernate_version;
    public static String NewJPASupportLibraryWizardPage_radio_hibernate_version32;
    public static String NewJPASupportLibraryWizardPage_radio_hibernate_version33;
    public static String NewJPASupportLibraryWizardPage_radio_hibernate_version41;
    public static String NewJPASupportLibraryWizardPage_title_add_jpa_capabilities;

    public static String NewPersistenceWizard_title_new_persistence_xml;

    /**
     * These two supply the text of the ERROR statuses that
     * MeJpaFacetInstallDataModelProvider.validate returns for an empty session factory or
     * transaction manager id.
     */
    public static String MeJpaFacetInstallDataModelProvider_message_SessionFactory_id_is_empty;
    public static String MeJpaFacetInstallDataModelProvider_message_TransactionManager_id_is_empty;

    static {
        // Runs once, when the class is initialized, so every field is set before any other code
        // can read a Messages field.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so that the class is used only through its static fields.
     */
    private Messages() {
    }

}
