/*
 * Models one ejb-relation: a name checked by EJBRelationNameValidator and two roles, both read
 * from ejb-relationship-role children. The XML repeats one element name for both roles. Each role
 * property therefore uses OrderedElementsController with its own params value to tell the two
 * bindings apart.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.internal.OrderedElementsController;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.internal.EJBRelationNameValidator;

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
@Image(path = "icons/jee/ejb/relationship.gif")
@Label(standard = "EJB relationship")

public interface IEJBRelation extends IIDDescrPart, IModelElement {

	ModelElementType TYPE = new ModelElementType(IEJBRelation.class);
	
	/**
	 * No Required annotation is present. The service named here is attached to this property, and
	 * any further checks on the name come from it.
	 */
	@XmlBinding(path = "ejb-relation-name")
	@Label(standard = "&relation name")
	@Service(impl = EJBRelationNameValidator.class)
	ValueProperty PROP_EJB_RELATION_NAME = new ValueProperty(TYPE, "EjbRelationName");

	Value<String> getEjbRelationName();

	void setEjbRelationName(String value);
	
	/**
	 * The element mapping is identical to that of the second role. The params value, 0 here and 1
	 * below, is the only difference between the two bindings, so keep the two values distinct.
	 */
	@Type( base = IEJBRelationshipRole.class )
	@Required
	@CustomXmlElementBinding(impl=OrderedElementsController.class, params="0") 
	@XmlElementBinding(
	mappings = { @Mapping(element = "ejb-relationship-role", type = IEJBRelationshipRole.class) }
	)
	ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE1 = new ImpliedElementProperty(TYPE, "EjbRelationshipRole1");
	
	IEJBRelationshipRole getEjbRelationshipRole1();

	/**
	 * Required applies to each role separately, and both roles share the IEJBRelationshipRole
	 * type.
	 */
	@Type( base = IEJBRelationshipRole.class )
	@Required
	@CustomXmlElementBinding(impl=OrderedElementsController.class, params="1") 
	@XmlElementBinding(
	mappings = { @Mapping(element = "ejb-relationship-role", type = IEJBRelationshipRole.class) }
	)
	ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE2 = new ImpliedElementProperty(TYPE, "EjbRelationshipRole2");
	
	IEJBRelationshipRole getEjbRelationshipRole2();
}
