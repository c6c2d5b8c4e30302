package com.privavik.myeclipse.perspective;

import org.eclipse.osgi.util.NLS;

/**
 * The perspective plug-in's texts (the project Info property page). NLS fills each field from the key of the same name
 * in messages.properties beside it.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.privavik.myeclipse.perspective.messages"; //$NON-NLS-1$

	public static String InfoProjectPropertiesPage_button_update;
	public static String InfoProjectPropertiesPage_button_updating;
	public static String InfoProjectPropertiesPage_columnLocation;
	public static String InfoProjectPropertiesPage_column_server;
	public static String InfoProjectPropertiesPage_column_type;
	public static String InfoProjectPropertiesPage_group_deploymentOverview;
	public static String InfoProjectPropertiesPage_group_installedCapabilities;
	public static String InfoProjectPropertiesPage_group_javaStatistics;
	public static String InfoProjectPropertiesPage_label_classesAndInterfaces;
	public static String InfoProjectPropertiesPage_label_date_lastUpdated;
	public static String InfoProjectPropertiesPage_label_ear;
	public static String InfoProjectPropertiesPage_label_ejb;
	public static String InfoProjectPropertiesPage_label_hibernate;
	public static String InfoProjectPropertiesPage_label_jsf;
	public static String InfoProjectPropertiesPage_label_lastUpdateUnavailable;
	public static String InfoProjectPropertiesPage_label_linesOfCode;
	public static String InfoProjectPropertiesPage_label_packages;
	public static String InfoProjectPropertiesPage_label_project;
	public static String InfoProjectPropertiesPage_label_sourceFolders;
	public static String InfoProjectPropertiesPage_label_spring;
	public static String InfoProjectPropertiesPage_label_struts;
	public static String InfoProjectPropertiesPage_label_tapestry;
	public static String InfoProjectPropertiesPage_label_web;
	public static String InfoProjectPropertiesPage_label_webServices;
	public static String InfoProjectPropertiesPage_label_zero;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
