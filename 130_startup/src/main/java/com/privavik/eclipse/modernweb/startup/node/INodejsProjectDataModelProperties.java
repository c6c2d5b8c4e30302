/*
 * Property keys under which the project data model stores the chosen Node.js version, NPM version
 * and target working sets.
 */
package com.privavik.eclipse.modernweb.startup.node;

public interface INodejsProjectDataModelProperties {

	public static final String NODEJS_VERSION = "INodejsProjectDataModelProperties.NODEJS_VERSION";
	/**
	 * Working sets to put the created project
	 */
	public static final String WORKING_SETS = "INodejsProjectDataModelProperties.WORKING_SETS";

	public static final String NPM_VERSION = "INodejsProjectDataModelProperties.NPM_VERSION";

}
