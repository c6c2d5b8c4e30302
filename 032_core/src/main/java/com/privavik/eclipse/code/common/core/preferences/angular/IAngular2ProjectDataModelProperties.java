/*
 * Holds the data model keys for the Angular CLI version and for whether to use the template.
 */
package com.privavik.eclipse.code.common.core.preferences.angular;

public interface IAngular2ProjectDataModelProperties {

	public static final String CLI_VERSION = "IAngular2ProjectDataModelProperties.CLI_VERSION"; //$NON-NLS-1$
	public static final String USE_TEMPLATE = "IAngular2ProjectDataModelProperties.USE_TEMPLATE";  //$NON-NLS-1$

}
