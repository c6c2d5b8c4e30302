package com.privavik.eclipse.blue.websphere;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the WebSphere plug-in. The texts are in messages.properties beside this
 * class's package in the bundle.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.privavik.eclipse.blue.websphere.messages"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}

	public static String AppClientLaunchConfigDelegate_error_dialog_title;
	public static String AppClientLaunchConfigDelegate_error_dialog_bad_arguments;
	public static String AppClientLaunchConfigDelegate_error_param_CCjar;
	public static String AppClientLaunchConfigDelegate_error_param_CCverbose;
	public static String AppClientLaunchConfigDelegate_error_param_CCclasspath;
	public static String AppClientLaunchConfigDelegate_error_param_Dcom_bm_CORBA_BootstrapHost;
	public static String AppClientLaunchConfigDelegate_error_param_Dcom_ibm_CORBA_BootstrapPort;
	public static String AppClientLaunchConfigDelegate_status_waiting_for_server;
	public static String AppClientLaunchConfigDelegate_error_server_stopped;
	public static String AppClientLaunchConfigDelegate_error_launching_canceled;
	public static String AppClientLaunchConfigDelegate_task_launching_application;
	public static String ApplicationClientLaunchShourtcut_message_no_EAR_specified;
	public static String LaunchUtils_appClient_launch_name;
	public static String LaunchUtils_error_app_client_name_not_specified;
	public static String LaunchUtils_error_target_server_not_specified;
	public static String LaunchUtils_error_ACP_not_found;
	public static String LaunchUtils_error_EAR_project_not_found;
	public static String LaunchUtils_error_server_not_found;
	public static String LaunchUtils_error_ACP_not_supported_by_server;
	public static String LooseConfigDeploymentStrategy_err_ear_web_ejb_projects_supported;
	public static String LooseConfigDeploymentStrategy_warning_ejb_tool_not_run;
	public static String RemoteWebsphereServer_dialog_title_deployment;
	public static String BaseWebsphereManager_export;
	public static String BaseWebsphereManager_import;
	public static String BaseWebsphereManager_error_dialog_title;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
