package com.privavik.eclipse.editor.model.j2ee14.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <ejbrelation> descriptor element; its properties are the ones its generated
 * implementation EJBRelation reads and writes.
 */
@GenerateImpl
@Label( standard = "ejbrelation" )
public interface IEJBRelation extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IEJBRelation.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @Type( base = IEJBRelationshipRole.class )
    @XmlBinding( path = "ejb-relationship-role1" )
    ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE1 = new ImpliedElementProperty( TYPE, "EjbRelationshipRole1" );

    @Type( base = IEJBRelationshipRole.class )
    @XmlBinding( path = "ejb-relationship-role2" )
    ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE2 = new ImpliedElementProperty( TYPE, "EjbRelationshipRole2" );

    @XmlBinding( path = "ejb-relation-name" )
    ValueProperty PROP_EJB_RELATION_NAME = new ValueProperty( TYPE, "EjbRelationName" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    Value<String> getDescription();
    void setDescription( String value );
    IEJBRelationshipRole getEjbRelationshipRole1();
    IEJBRelationshipRole getEjbRelationshipRole2();
    Value<String> getEjbRelationName();
    void setEjbRelationName( String value );
    Value<String> getId();
    void setId( String value );

}
