package com.privavik.eclipse.editor.model.javaee7.connector;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Connector 1.7 descriptor (ra.xml).
 */
@XmlRootBinding( elementName = "connector", namespace = "http://xmlns.jcp.org/xml/ns/javaee", schemaLocation = "http://xmlns.jcp.org/xml/ns/javaee/connector_1_7.xsd" )
public interface IConnector extends com.privavik.eclipse.editor.model.javaee6.connector.IConnector
{
    ModelElementType TYPE = new ModelElementType( IConnector.class );
}
