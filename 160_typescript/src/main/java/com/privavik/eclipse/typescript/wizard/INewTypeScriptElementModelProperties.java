/*
 * Property keys that the new-element wizard, its page, the model provider and the creation
 * operation read and write in one shared data model.
 */
package com.privavik.eclipse.typescript.wizard;

public interface INewTypeScriptElementModelProperties {
    String LOCATION = "INewTypeModelProperties.LOCATION";
    String FILE_NAME = "INewTypeModelProperties.FILE_NAME";
    String TYPE_NAME = "INewTypeModelProperties.TYPE_NAME";
    String TEMPLATE_NAME = "INewTypeModelProperties.TEMPLATE_NAME";
}
