package com.privavik.eclipse.editor.model.stub;

import com.privavik.eclipse.editor.model.common.application.IApplicationPart;
import com.privavik.eclipse.editor.model.common.application.integrated.IIntegratedModule;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Enterprise application of any version seen together with its project's deployment assembly
 * (RootIntegratedResource): the application's values, and its modules with the projects that
 * make them.
 */
@XmlRootBinding( elementName = "application" )
public interface IIntegratedApplication extends IApplicationPart
{
    ModelElementType TYPE = new ModelElementType( IIntegratedApplication.class );

    // *** Modules ***

    @Type( base = IIntegratedModule.class )
    @Label( standard = "modules" )
    ListProperty PROP_MODULES = new ListProperty( TYPE, "Modules" );

    ModelElementList<IIntegratedModule> getModules();
}
