package com.privavik.eclipse.modernweb.angular2.core.project;

import com.privavik.eclipse.modernweb.common.core.terminal.ITerminalCommandsDataModelProperties;
import com.privavik.eclipse.modernweb.startup.node.INodejsProjectDataModelProperties;

/**
 * Data model constant set for Angular projects.
 */
public interface IAngularProjectDataModelProperties 
    extends ITerminalCommandsDataModelProperties,
            INodejsProjectDataModelProperties 
{
}
