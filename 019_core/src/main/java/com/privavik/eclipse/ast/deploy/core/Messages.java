package com.privavik.eclipse.ast.deploy.core;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the deployment core (messages.properties beside this class).
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.ast.deploy.core.messages"; //$NON-NLS-1$

	public static String DeploymentPackager_taskname_exporting_war;
	public static String Deployment_dialog_undeployment_failure_message;
	public static String Deployment_dialog_undeployment_failure_title;
	public static String Deployment_exception_add_directory;
	public static String Deployment_exception_add_file;
	public static String Deployment_exception_delete_directory;
	public static String Deployment_marker_deployment_failure;
	public static String Deployment_marker_deployment_outofdate;
	public static String Deployment_marker_error_deployment;
	public static String Deployment_marker_undeployment_failure;
	public static String Deployment_marker_undeployment_failure_stop;
	public static String Deployment_taskname_deploy;
	public static String NewDeploymentWizard_dialog_link_text;
	public static String NewDeploymentWizard_dialog_post_link_text;
	public static String NewDeploymentWizard_dialog_pre_link_text;
	public static String NewDeploymentWizard_dialog_webrootdir_notfound_message;
	public static String ServerTreeViewer_appserver_column2_debug;
	public static String ServerTreeViewer_appserver_column2_run;
	public static String ServerTreeViewer_appserver_running_state;
	public static String ServerTreeViewer_appserver_starting_state;
	public static String ServerTreeViewer_appserver_stopped_state;
	public static String ServerTreeViewer_appserver_stopping_state;
	public static String ServerTreeViewer_custom_appserver_na;
	public static String ServerTreeViewer_custom_default_na;
	public static String ServerTreeViewer_deployment_column1_text1;
	public static String ServerTreeViewer_deployment_column1_text2;
	public static String ServerTreeViewer_deployment_column2_text1;
	public static String ServerTreeViewer_deployment_column2_text2;
	public static String ServerTreeViewer_label_appserver_connected;
	public static String ServerTreeViewer_label_appserver_connecting;
	public static String ServerTreeViewer_label_appserver_disconnected;
	public static String ServerTreeViewer_label_appserver_disconnecting;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
