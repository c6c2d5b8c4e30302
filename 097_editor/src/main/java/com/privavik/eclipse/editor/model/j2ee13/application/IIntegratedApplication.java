package com.privavik.eclipse.editor.model.j2ee13.application;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * J2EE 1.3 enterprise application seen together with its deployment assembly.
 */
@XmlRootBinding( elementName = "application" )
public interface IIntegratedApplication extends com.privavik.eclipse.editor.model.stub.IIntegratedApplication
{
    ModelElementType TYPE = new ModelElementType( IIntegratedApplication.class );
}
