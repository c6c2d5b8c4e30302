/*
 * String keys for the Angular CLI version and template-use properties of a project data model.
 */
package com.privavik.eclipse.code.common.core.project;

public interface IAngular2ProjectDataModelProperties {

    public static final String CLI_VERSION = "IAngular2ProjectDataModelProperties.CLI_VERSION"; //$NON-NLS-1$

    public static final String USE_TEMPLATE = "IAngular2ProjectDataModelProperties.USE_TEMPLATE"; //$NON-NLS-1$
}
