package com.privavik.eclipse.editor.model.javaee7.appclient;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Java EE 7 application client descriptor (application-client.xml).
 */
@XmlRootBinding( elementName = "application-client", namespace = "http://xmlns.jcp.org/xml/ns/javaee", schemaLocation = "http://xmlns.jcp.org/xml/ns/javaee/application-client_7.xsd" )
public interface IApplicationClient extends com.privavik.eclipse.editor.model.javaee6.appclient.IApplicationClient
{
    ModelElementType TYPE = new ModelElementType( IApplicationClient.class );
}
