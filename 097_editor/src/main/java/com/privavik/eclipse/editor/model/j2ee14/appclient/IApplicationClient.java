package com.privavik.eclipse.editor.model.j2ee14.appclient;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * J2EE 1.4 application client descriptor (application-client.xml).
 */
@XmlRootBinding( elementName = "application-client", namespace = "http://java.sun.com/xml/ns/j2ee", schemaLocation = "http://java.sun.com/xml/ns/j2ee/application-client_1_4.xsd" )
public interface IApplicationClient extends com.privavik.eclipse.editor.model.stub.IApplicationClient
{
    ModelElementType TYPE = new ModelElementType( IApplicationClient.class );
}
