/*
 * Models one relationship between two beans: a relation name checked by a custom validator and
 * exactly two relationship roles. Both roles map to the same ejb-relationship-role element name,
 * so the mapping alone does not tell them apart; the two properties differ only in the param given
 * to OrderedElementsController, 0 or 1.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.internal.OrderedElementsController;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.internal.EJBRelationNameValidator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/relationship.gif" )
@Label( standard = "EJB relationship" )
public interface IEJBRelation extends IIDDescrPart, IModelElement
{

    ModelElementType TYPE = new ModelElementType( IEJBRelation.class );

    /**
     * EJBRelationNameValidator is attached as a service and supplies the validation result for the
     * name.
     */
    @XmlBinding( path = "ejb-relation-name" )
    @Label( standard = "&relation name" )
    @Service( impl = EJBRelationNameValidator.class )
    ValueProperty PROP_EJB_RELATION_NAME = new ValueProperty( TYPE, "EjbRelationName" );
    
    /**
     * The first role; its mapping and Required mark are identical to the second, so only the
     * controller param separates them.
     */
    @Type( base = IEJBRelationshipRole.class )
    @Required
    @XmlElementBinding
    (
        mappings =
        {
            @Mapping( element = "ejb-relationship-role", type = IEJBRelationshipRole.class )
        }
    )
    @CustomXmlElementBinding( impl = OrderedElementsController.class, params = "0" )
    ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE1 = new ImpliedElementProperty( TYPE, "EjbRelationshipRole1" );
    
    /**
     * Keep this param different from the first role's: with equal params the two properties would
     * carry identical bindings.
     */
    @Type( base = IEJBRelationshipRole.class )
    @Required
    @XmlElementBinding
    (
        mappings =
        {                                                                    
            @Mapping( element = "ejb-relationship-role", type = IEJBRelationshipRole.class )
        } 
    )
    @CustomXmlElementBinding( impl = OrderedElementsController.class, params = "1" )
    ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE2 = new ImpliedElementProperty( TYPE, "EjbRelationshipRole2" );

    Value<String> getEjbRelationName();

    void setEjbRelationName( String value );

    /**
     * Both role getters return implied elements, so neither returns a handle that needs a null
     * check.
     */
    IEJBRelationshipRole getEjbRelationshipRole1();

    IEJBRelationshipRole getEjbRelationshipRole2();
    
}
