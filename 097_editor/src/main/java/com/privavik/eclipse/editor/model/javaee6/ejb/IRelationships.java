package com.privavik.eclipse.editor.model.javaee6.ejb;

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
 * Model of the <relationships> descriptor element; its properties are the ones its generated
 * implementation Relationships reads and writes.
 */
@GenerateImpl
@Label( standard = "relationships" )
public interface IRelationships extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IRelationships.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @Type( base = IEJBRelation.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-relation", type = IEJBRelation.class ) } )
    ListProperty PROP_EJB_RELATIONSHIPS = new ListProperty( TYPE, "EjbRelationships" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    Value<String> getDescription();
    void setDescription( String value );
    ModelElementList<IEJBRelation> getEjbRelationships();
    Value<String> getId();
    void setId( String value );

}
