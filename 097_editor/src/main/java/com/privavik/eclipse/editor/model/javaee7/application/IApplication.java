package com.privavik.eclipse.editor.model.javaee7.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Java EE 7 enterprise application descriptor (application.xml).
 */
@XmlRootBinding( elementName = "application", namespace = "http://xmlns.jcp.org/xml/ns/javaee", schemaLocation = "http://xmlns.jcp.org/xml/ns/javaee/application_7.xsd" )
public interface IApplication extends com.privavik.eclipse.editor.model.javaee6.application.IApplication
{
    ModelElementType TYPE = new ModelElementType( IApplication.class );
}
