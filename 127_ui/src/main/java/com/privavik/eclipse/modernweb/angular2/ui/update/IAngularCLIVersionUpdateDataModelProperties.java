package com.privavik.eclipse.modernweb.angular2.ui.update;

import com.privavik.eclipse.modernweb.common.core.terminal.ITerminalCommandsDataModelProperties;

/**
 * Property keys specific to the update model.
 */
public interface IAngularCLIVersionUpdateDataModelProperties extends
        ITerminalCommandsDataModelProperties {

    /**
     * Property String name of the project being upgraded
     */
    public static final String PROJECT_NAME = "IAngularCLIVersionUpdateDataModelProperties.PROJECT_NAME"; //$NON-NLS-1$

    /**
     * Property String current date to identify update reference file
     */
    public static final String DATE = "IAngularCLIVersionUpdateDataModelProperties.DATE"; //$NON-NLS-1$

}
