package com.privavik.eclipse.struts2.core;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the Struts 2 tooling: each public static String is filled from messages.properties
 * beside this class, matched by field name.
 */
public class Messages extends NLS {
   private static final String BUNDLE_NAME = "com.privavik.eclipse.struts2.core.messages"; //$NON-NLS-1$
   public static String NewStruts2ResultAction_text;
   public static String Struts2ActionSourceValidator_action_defined_multiple_times_error_msg;
   public static String Struts2ActionSourceValidator_empty_or_undefined_action_name_error_msg;
   public static String Struts2ConfigEditor_Error_dialog_title_msg;
   public static String Struts2ConfigEditor_XML_errors_in_source_file_error_msg;
   public static String Struts2ConfigEditor_flow_page_name_txt;
   public static String Struts2ConnectionResetRoutingAction_label_txt;
   public static String Struts2Hyperlink_action_txt;
   public static String Struts2Hyperlink_error_opening_editor_txt;
   public static String Struts2Hyperlink_package_txt;
   public static String Struts2IncludeSourceValidator_empty_or_undefined_include_file_error_msh;
   public static String Struts2IncludeSourceValidator_inlcude_file_cannot_be_found_error_msg;
   public static String Struts2LayoutAction_txt_msg;
   public static String Struts2OutlineLabelProvider_default_action_msg;
   public static String Struts2OutlineLabelProvider_default_cls_msg;
   public static String Struts2OutlineLabelProvider_default_interceptor_msg;
   public static String Struts2OutlineStyleAction_text;
   public static String Struts2PackageSourceValidator_empty_or_undefined_pkg_name_err_msg;
   public static String Struts2PackageSourceValidator_invalid_pkg_definition_error_msg;
   public static String Struts2PackageSourceValidator_multiple_packages_with_same_name_error_msg;
   public static String Struts2PackageSourceValidator_pkg_already_defined_in_included_config_error_msg;
   public static String Struts2PackageSourceValidator_pkg_cannot_extend_itself_error_msg;
   public static String Struts2PackageSourceValidator_pkg_extends_undefined_pkg_error_msg;
   public static String Struts2PackageSourceValidator_two_way_extends_relation_not_allowed_msg;
   public static String Struts2Project_Unable_to_read_configuration_file_error;
   public static String Struts2Project_build_model_msg_txt;
   public static String Struts2Project_building_project_classpath_msg_txt;
   public static String Struts2Project_synch_job_complete_msg_txt;
   public static String Struts2Project_updating_model_msg_txt;
   public static String Struts2ResultCreationCommand_Unable_to_create_graphical_repres_error_msg;
   public static String Struts2ResultSourceValidator_action_cannot_be_found_in_given_namespace_error_msg;
   public static String Struts2ResultSourceValidator_empty_or_undefined_result_location_value_param_error_msg;
   public static String Struts2ResultSourceValidator_empty_or_undefined_result_name_error_msg;
   public static String Struts2ResultSourceValidator_invalid_result_name_definition_error_msg;
   public static String Struts2ResultSourceValidator_invalid_result_location_value_param_error_msg;
   public static String Struts2ResultSourceValidator_multiple_results_with_same_name_not_allowed_error_msg;
   public static String Struts2ResultSourceValidator_package_with_given_name_cannot_be_found_error_msg;
   public static String Struts2ResultSourceValidator_undefined_actionname_param_error_msg;
   public static String Struts2ResultSourceValidator_undefined_actionname_param_value_error_msg;
   public static String Struts2ResultSourceValidator_undefined_actionnamespace_param_value_error_msg;
   public static String Struts2XMLFile_cannot_parse_config_file_log_msg;
   public static String Struts2XMLFile_parsing_task_name_txt;
   public static String Struts2XMLFile_reference_file_not_found_log_txt;

   static {
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   private Messages() {
   }
}
