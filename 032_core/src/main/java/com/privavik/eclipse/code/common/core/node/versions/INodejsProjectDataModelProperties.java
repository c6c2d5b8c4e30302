/*
 * Holds the string keys under which a project data model stores the Node.js version, the npm
 * version and the working sets.
 */
package com.privavik.eclipse.code.common.core.node.versions;

public interface INodejsProjectDataModelProperties {
	public static final String NODEJS_VERSION = "INodejsProjectDataModelProperties.NODEJS_VERSION"; //$NON-NLS-1$
	public static final String WORKING_SETS = "INodejsProjectDataModelProperties.WORKING_SETS";  //$NON-NLS-1$
	public static final String NPM_VERSION = "INodejsProjectDataModelProperties.NPM_VERSION";  //$NON-NLS-1$
	
}
