package com.privavik.eclipse.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static field is filled from the bundle entry whose key equals the field name.
 * Renaming a field without renaming its key leaves that field unset.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.privavik.eclipse.core.messages";

	/**
	 * A second handle on the same bundle, used by getString for keys that have no matching field.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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

	public static String JavaVMUtility_dialog_jdk_doesnt_exist_message;

	public static String JavaVMUtility_dialog_jdk_doesnt_exist_title;

	public static String JavaVMUtility_dialog_jdk_not_jre_message;

	public static String JavaVMUtility_dialog_jdk_not_jre_title;

	public static String JavaVMUtility_launchconfig_default_server_type_id_attr;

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

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Look up the key, without a leading '%', in the resource bundle.
	 * If it is not found, the key itself is returned. 
	 */
	public static String getString(String key) {
		try {
			// A single leading '%' is dropped, as in plugin.xml-style references. Example:
			// "%title" looks up "title".
			if (key.startsWith("%")) {
				key = key.substring(1);
			}
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// nothing to do
		}
		// default is to use key
		return key;
	}

	/**
	 * The class only holds static message fields and is never instantiated.
	 */
	private Messages() {
	}

}
