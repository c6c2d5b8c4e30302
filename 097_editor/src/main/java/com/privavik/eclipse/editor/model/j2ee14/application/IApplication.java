package com.privavik.eclipse.editor.model.j2ee14.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * J2EE 1.4 enterprise application descriptor (application.xml).
 */
@XmlRootBinding( elementName = "application", namespace = "http://java.sun.com/xml/ns/j2ee", schemaLocation = "http://java.sun.com/xml/ns/j2ee/application_1_4.xsd" )
public interface IApplication extends com.privavik.eclipse.editor.model.stub.IApplication
{
    ModelElementType TYPE = new ModelElementType( IApplication.class );
}
