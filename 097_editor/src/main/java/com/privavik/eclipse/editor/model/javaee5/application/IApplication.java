package com.privavik.eclipse.editor.model.javaee5.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Java EE 5 enterprise application descriptor (application.xml).
 */
@XmlRootBinding( elementName = "application", namespace = "http://java.sun.com/xml/ns/javaee", schemaLocation = "http://java.sun.com/xml/ns/javaee/application_5.xsd" )
public interface IApplication extends com.privavik.eclipse.editor.model.stub.IApplication
{
    ModelElementType TYPE = new ModelElementType( IApplication.class );
}
