package com.privavik.eclipse.editor.model.wst.component;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * A project's deployment assembly (.settings/org.eclipse.wst.common.component): the module it
 * deploys and the modules of other projects that go into it.
 */
@XmlRootBinding( elementName = "project-modules" )
public interface IDeploymentAssembly extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDeploymentAssembly.class );

    // *** DeployName ***

    @XmlBinding( path = "wb-module/@deploy-name" )
    @Label( standard = "deploy name" )
    ValueProperty PROP_DEPLOY_NAME = new ValueProperty( TYPE, "DeployName" );

    Value<String> getDeployName();
    void setDeployName( String value );

    // *** DependentModules ***

    @Type( base = IDependentModule.class )
    @XmlListBinding( path = "wb-module", mappings = { @XmlListBinding.Mapping( element = "dependent-module", type = IDependentModule.class ) } )
    ListProperty PROP_DEPENDENT_MODULES = new ListProperty( TYPE, "DependentModules" );

    ModelElementList<IDependentModule> getDependentModules();
}
