/*
 * Holds the plug-in's localized UI strings, drawn from one properties bundle in two ways. At class
 * load, NLS.initializeMessages fills each public static String field from the key of the same
 * name, so code reads fixed texts directly as fields. For keys known only at run time, getString
 * looks them up in the same bundle through a plain ResourceBundle and falls back to the key
 * itself. The class holds only static state and cannot be instantiated.
 */
package com.privavik.eclipse.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Properties messages
 */
public class PlatformMessages extends NLS {
    /**
     * Base name shared by NLS and ResourceBundle; the dots map to the resource path
     * com/privavik/eclipse/core/platformmessages.properties on the classpath.
     */
    private static final String BUNDLE_NAME = "com.privavik.eclipse.core.platformmessages"; //$NON-NLS-1$
    /**
     * Loaded eagerly as the class initializes, before the static block further down runs; if the
     * bundle cannot be found, getBundle throws MissingResourceException and the class fails to
     * initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    /**
     * Each field name must match a key in the properties file exactly, since the static
     * initializer assigns values by field name; renaming a field without renaming its key leaves
     * NLS to fill it with its missing-message text instead of the translation.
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
    public static String LibraryFieldEditor_filternames_allfiles;
    public static String LibraryFieldEditor_filternames_alljar_allzip;
    public static String LibraryFieldEditor_filternames_tld;
    public static String LibraryFieldEditor_label_default_addjarzip;
    public static String LibraryFieldEditor_label_default_addtld;
    public static String ListButtonDetails_labe_default_movedown;
    public static String ListButtonDetails_label_default_remove;
    public static String ListButtonDetails_label_default_add_1;
    public static String ListButtonDetails_label_default_add_2;
    public static String ListButtonDetails_label_default_moveup;
    public static String ListFieldEditor_dialog_parameter_input_message;
    public static String ListFieldEditor_dialog_parameter_input_title;
    public static String ModuleUserLibListLabelProvider_label_myeclipse_library;
    public static String ModuleUserLibListLabelProvider_label_noname_library;
    public static String ModuleUserLibListLabelProvider_label_user_library;
    public static String PathFieldEditor_label_default_dir;
    public static String PreferenceLinkDialog_label_link;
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
    public static String Tools_PreferencePage_title;
    public static String Tools_PreferencePage_label;
    public static String UIUtil_error_only_file_selection;
    public static String UIUtil_error_only_one_element_selection;

    public static String Tools_PreferencePage_message;

    // XFire resources
    public static String XFIRE_CORE_LIBRARIES;

    public static String XFIRE_JAXB2_LIBRARIES;

    public static String XFIRE_JAXB1_LIBRARIES;

    public static String XFIRE_XMLBEANS_LIBRARIES;

    public static String XFIRE_HTTP_CLIENT_LIBRARIES;
    
    public static String XFIRE_SECURITY_LIBRARIES;

    public static String XFIRE_MISC_LIBRARIES;

    // Spring Framework resources
    public static String SPRING12_AOP_LIBRARIES;

    public static String SPRING12_CORE_LIBRARIES;

    public static String SPRING12_DAO_LIBRARIES;

    public static String SPRING12_DAO_HIBERNATE2_LIBRARIES;

    public static String SPRING12_REMOTING_LIBRARIES;

    public static String SPRING12_SUPPORT_LIBRARIES;

    public static String SPRING12_TESTING_LIBRARIES;

    public static String SPRING12_WEB_LIBRARIES;

    // Hibernate 3 resources
    public static String HIBERNATE3_CORE_LIBRARIES;

    public static String HIBERNATE3_EXTRAS_LIBRARIES;

    // Hibernate 3.1 resources
    public static String HIBERNATE3_1_CORE_LIBRARIES;

    public static String HIBERNATE3_1_EXTRAS_LIBRARIES;

    // Hibernate 2.1 resources
    public static String HIBERNATE2_1_CORE_LIBRARIES;

    public static String HIBERNATE2_1_EXTRAS_LIBRARIES;

    //PRO
    public static String ProLicenseSafeModeWizardPage_description;

    public static String ProLicenseSafeModeWizardPage_title;

    public static String ProLicenseSafeModeComposite_description;

    public static String PropertyLinkDialog_label_link;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PlatformMessages.class);
    }

    /**
     * Looks up a key given at run time, accepting both plain keys and the "%key" form; for example
     * "%foo" is trimmed to "foo" before the lookup.
     */
    public static String getString(String key) {
        // Only MissingResourceException is caught, so a null key throws NullPointerException from
        // startsWith.
        try {
            if(key.startsWith("%")){
                key = key.substring(1);
            }
            // Reads the plain ResourceBundle rather than the NLS fields, so any key in the file
            // can be fetched, not only those with a matching field.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Falls back to the key with any leading "%" already removed, so a missing "%foo"
            // returns "foo".
            return key;
        }
    }

    /**
     * Private so the class is used only through its static fields and getString.
     */
    private PlatformMessages() {
    }
}
