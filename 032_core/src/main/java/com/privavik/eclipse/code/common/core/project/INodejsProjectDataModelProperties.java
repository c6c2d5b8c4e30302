/*
 * String keys for the Node.js version, NPM version and working-set properties of a project data
 * model.
 */
package com.privavik.eclipse.code.common.core.project;

@SuppressWarnings("nls")
public interface INodejsProjectDataModelProperties {
	
    public static final String NODEJS_VERSION = "INodejsProjectDataModelProperties.NODEJS_VERSION";	

	public static final String WORKING_SETS = "INodejsProjectDataModelProperties.WORKING_SETS";
    
    public static final String NPM_VERSION = "INodejsProjectDataModelProperties.NPM_VERSION";       
}
