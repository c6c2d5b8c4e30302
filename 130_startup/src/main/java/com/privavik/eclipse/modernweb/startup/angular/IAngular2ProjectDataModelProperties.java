package com.privavik.eclipse.modernweb.startup.angular;

/**
 * Keys of the project data model properties. Each value must stay distinct.
 */
public interface IAngular2ProjectDataModelProperties {

    /**
     * The Angular CLI version to use.
     */
    String CLI_VERSION = "IAngular2ProjectDataModelProperties.CLI_VERSION"; //$NON-NLS-1$
    
    String USE_TEMPLATE = "IAngular2ProjectDataModelProperties.USE_TEMPLATE";

}
