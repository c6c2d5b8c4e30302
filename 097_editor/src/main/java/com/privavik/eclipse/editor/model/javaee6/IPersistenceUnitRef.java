package com.privavik.eclipse.editor.model.javaee6;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <persistence-unit-ref> descriptor element; its properties are the ones its generated
 * implementation PersistenceUnitRef reads and writes.
 */
@GenerateImpl
@Label( standard = "persistence unit ref" )
public interface IPersistenceUnitRef extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IPersistenceUnitRef.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = IInjectionTarget.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "injection-target", type = IInjectionTarget.class ) } )
    ListProperty PROP_INJECTION_TARGETS = new ListProperty( TYPE, "InjectionTargets" );

    @XmlBinding( path = "mapped-name" )
    ValueProperty PROP_MAPPED_NAME = new ValueProperty( TYPE, "MappedName" );

    @XmlBinding( path = "persistence-unit-name" )
    ValueProperty PROP_PERSISTENCE_UNIT_NAME = new ValueProperty( TYPE, "PersistenceUnitName" );

    @XmlBinding( path = "persistence-unit-ref-name" )
    ValueProperty PROP_PERSISTENCE_UNIT_REF_NAME = new ValueProperty( TYPE, "PersistenceUnitRefName" );

    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getId();
    void setId( String value );
    ModelElementList<IInjectionTarget> getInjectionTargets();
    Value<String> getMappedName();
    void setMappedName( String value );
    Value<String> getPersistenceUnitName();
    void setPersistenceUnitName( String value );
    Value<String> getPersistenceUnitRefName();
    void setPersistenceUnitRefName( String value );

}
