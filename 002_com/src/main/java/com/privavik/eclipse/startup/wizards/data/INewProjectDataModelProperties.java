/*
 * String keys naming new-project wizard data-model properties: workspace list, project name and
 * app type.
 */
package com.privavik.eclipse.startup.wizards.data;

public interface INewProjectDataModelProperties {
	public static final String WORKSPACE_LIST = "workspace_list";
	public static final String PROJECT_NAME = "IProjectCreationPropertiesNew.PROJECT_NAME";
	public static final String LOOPBACK_APP_TYPE = "loopback_app_type";
}
