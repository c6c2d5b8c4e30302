package com.privavik.eclipse.code.angular;

import com.privavik.eclipse.code.common.core.project.INodejsProjectDataModelProperties;

/**
 * Interface declares Angular 2 Project Data Model property names.
 */
public interface IAngularProjectDataModelProperties extends ITerminalCommandsDataModelProperties,
    INodejsProjectDataModelProperties {

    /**
     * Angular CLI version
     */
    String CLI_VERSION = "IAngular2ProjectDataModelProperties.CLI_VERSION"; //$NON-NLS-1$

    /**
     * Use empty Angular CLI template
     */
    String USE_TEMPLATE = "IAngular2ProjectDataModelProperties.USE_TEMPLATE"; //$NON-NLS-1$

    /**
     * Use initial tiny application
     */
    String INITIAL_APP = "IAngular2ProjectDataModelProperties.INITIAL_APP"; //$NON-NLS-1$

    /**
     * Empty content (only package.json)
     */
    String CONTENT_EMPTY = "IAngular2ProjectDataModelProperties.CONTENT_EMPTY";

    /**
     * Node.js version
     */
    String NODEJS_VERSION = "INodejsProjectDataModelProperties.NODEJS_VERSION"; //$NON-NLS-1$

    /**
     * Working sets
     */
    String WORKING_SETS = "INodejsProjectDataModelProperties.WORKING_SETS"; //$NON-NLS-1$

    /**
     * NPM Version
     */
    String NPM_VERSION = "INodejsProjectDataModelProperties.NPM_VERSION"; //$NON-NLS-1$

    /**
     * User extension style
     */
    String USER_EXTENSION_STYLE = "IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE"; //$NON-NLS-1$

}
