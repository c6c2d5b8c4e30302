package com.privavik.eclipse.editor.model.j2ee14.ejb;

import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.ejb.ICMRField;
import com.privavik.eclipse.editor.model.common.ejb.MultiplicityType;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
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
 * Model of the <ejbrelationship-role> descriptor element; its properties are the ones its generated
 * implementation EJBRelationshipRole reads and writes.
 */
@GenerateImpl
@Label( standard = "ejbrelationship role" )
public interface IEJBRelationshipRole extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IEJBRelationshipRole.class );

    @Type( base = IEmpty.class )
    @XmlBinding( path = "cascade-delete" )
    ElementProperty PROP_CASCADE_DELETE = new ElementProperty( TYPE, "CascadeDelete" );

    @Type( base = ICMRField.class )
    @XmlBinding( path = "cmr-field" )
    ElementProperty PROP_CMR_FIELD = new ElementProperty( TYPE, "CmrField" );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "ejb-relationship-role-name" )
    ValueProperty PROP_EJB_RELATIONSHIP_ROLE_NAME = new ValueProperty( TYPE, "EjbRelationshipRoleName" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = MultiplicityType.class )
    @XmlBinding( path = "multiplicity" )
    ValueProperty PROP_MULTIPLICITY = new ValueProperty( TYPE, "Multiplicity" );

    @Type( base = IRelationshipRoleSource.class )
    @XmlBinding( path = "relationship-role-source" )
    ElementProperty PROP_RELATIONSHIP_ROLE_SOURCE = new ElementProperty( TYPE, "RelationshipRoleSource" );

    ModelElementHandle<IEmpty> getCascadeDelete();
    ModelElementHandle<ICMRField> getCmrField();
    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getEjbRelationshipRoleName();
    void setEjbRelationshipRoleName( String value );
    Value<String> getId();
    void setId( String value );
    Value<MultiplicityType> getMultiplicity();
    void setMultiplicity( String value );
    void setMultiplicity( MultiplicityType value );
    ModelElementHandle<IRelationshipRoleSource> getRelationshipRoleSource();

}
