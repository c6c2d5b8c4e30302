package com.privavik.eclipse.editor.model.javaee6.part;

import com.privavik.eclipse.editor.model.javaee6.IInjectionTarget;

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
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

/**
 * Shared by elements that carry a mapped name and a list of injection targets.
 */
public interface IResourceGroup
    extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IResourceGroup.class );
    
    // *** MappedName ***
    
    @XmlBinding( path = "mapped-name" )
    @Label( standard = "&mapped name" )
    ValueProperty PROP_MAPPED_NAME = new ValueProperty( TYPE, "MappedName" );
    
    Value<String> getMappedName();
    void setMappedName( String value );
    
    // *** InjectionTargets ***
    
    @Type( base = IInjectionTarget.class )
    @XmlListBinding( mappings = @Mapping( element = "injection-target", type = IInjectionTarget.class ) ) 
    ListProperty PROP_INJECTION_TARGETS = new ListProperty( TYPE, "InjectionTargets" );
    
    ModelElementList<IInjectionTarget> getInjectionTargets();
    
}
