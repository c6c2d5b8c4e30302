package com.privavik.eclipse.editor.model.j2ee13.appclient;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * J2EE 1.3 application client descriptor (application-client.xml).
 */
@XmlRootBinding( elementName = "application-client" )
public interface IApplicationClient extends com.privavik.eclipse.editor.model.stub.IApplicationClient
{
    ModelElementType TYPE = new ModelElementType( IApplicationClient.class );
}
