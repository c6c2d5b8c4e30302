/*
 * Models one side of a bean relationship: its role name, multiplicity, an optional cascade-delete
 * flag, the source bean, and an optional container-managed relationship field. Role names are
 * checked by EJBRelationshipRoleNameValidator, and the DependsOn paths make that check rerun when
 * either role of a relation changes. Single children come in two styles: the role source is
 * implied and returned directly, while cascade delete and the CMR field are handles that can be
 * empty.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.ejb.ICMRField;
import com.privavik.eclipse.editor.model.common.ejb.MultiplicityType;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.internal.EJBRelationshipRoleNameValidator;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DependsOn;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding.Mapping;

@GenerateImpl
public interface IEJBRelationshipRole extends IIDDescrPart, IModelElement
{

    ModelElementType TYPE = new ModelElementType( IEJBRelationshipRole.class );
    
    /**
     * The paths start at the model root and go through its Relationships property to both role
     * properties of each relation.
     */
    @DependsOn( { "/Relationships/EjbRelationships/EjbRelationshipRole1",
        "/Relationships/EjbRelationships/EjbRelationshipRole2" } )
    @Service( impl = EJBRelationshipRoleNameValidator.class )
    @XmlBinding( path = "ejb-relationship-role-name" )
    @Label( standard = "&relationship role name" )
    ValueProperty PROP_EJB_RELATIONSHIP_ROLE_NAME = new ValueProperty( TYPE, "EjbRelationshipRoleName" );

    /**
     * Multiplicity is stored as text and converted to MultiplicityType; it must be set.
     */
    @Type( base = MultiplicityType.class )
    @XmlBinding( path = "multiplicity" )
    @Required
    @Label( standard = "multiplicity" )
    ValueProperty PROP_MULTIPLICITY = new ValueProperty( TYPE, "Multiplicity" );

    /**
     * The cascade-delete element carries no content, so its presence alone is the flag: the handle
     * from getCascadeDelete is empty when the element is missing.
     */
    @Type( base = IEmpty.class )
    @XmlElementBinding
    (
        mappings =
        {
            @Mapping( element = "cascade-delete", type = IEmpty.class )
        }
    )
    @Label( standard = "cascade delete", full = "cascade delete functionality" )
    ElementProperty PROP_CASCADE_DELETE = new ElementProperty( TYPE, "CascadeDelete" );

    /**
     * Required marks the role source as mandatory; as an implied element it is reached directly.
     */
    @Type( base = IRelationshipRoleSource.class )
    @Required
    @XmlBinding( path = "relationship-role-source" )
    ImpliedElementProperty PROP_RELATIONSHIP_ROLE_SOURCE = new ImpliedElementProperty( TYPE, "RelationshipRoleSource" );

    /**
     * The CMR field is optional; read it through the handle and allow for no element.
     */
    @Type( base = ICMRField.class )
    @XmlElementBinding
    (
        mappings =
        {
            @Mapping( element = "cmr-field", type = ICMRField.class )
        }
    )
    ElementProperty PROP_CMR_FIELD = new ElementProperty( TYPE, "CmrField" );
    
    Value<String> getEjbRelationshipRoleName();

    void setEjbRelationshipRoleName( String value );

    Value<MultiplicityType> getMultiplicity();

    void setMultiplicity( String value );

    void setMultiplicity( MultiplicityType value );
    
    ModelElementHandle<IEmpty> getCascadeDelete();

    IRelationshipRoleSource getRelationshipRoleSource();
    
    ModelElementHandle<ICMRField> getCmrField();
    
}
