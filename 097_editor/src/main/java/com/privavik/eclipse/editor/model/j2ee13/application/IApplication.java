package com.privavik.eclipse.editor.model.j2ee13.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * J2EE 1.3 enterprise application descriptor (application.xml).
 */
@XmlRootBinding( elementName = "application" )
public interface IApplication extends com.privavik.eclipse.editor.model.stub.IApplication
{
    ModelElementType TYPE = new ModelElementType( IApplication.class );
}
