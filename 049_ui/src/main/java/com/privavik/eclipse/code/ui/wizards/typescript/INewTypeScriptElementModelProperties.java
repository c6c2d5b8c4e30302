/*
 * Keys that name the four data model properties shared by the TypeScript wizard page, model
 * provider and creation operation: target folder path, file name, type name and template file.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

public interface INewTypeScriptElementModelProperties {
    public static final String LOCATION = "INewTypeScriptElementModelProperties.LOCATION"; //$NON-NLS-1$
    public static final String FILE_NAME = "INewTypeScriptElementModelProperties.FILE_NAME";
    public static final String TYPE_NAME = "INewTypeScriptElementModelProperties.TYPE_NAME"; //$NON-NLS-1$
    public static final String TEMPLATE_NAME = "INewTypeScriptElementModelProperties.TEMPLATE_NAME"; //$NON-NLS-1$
}
