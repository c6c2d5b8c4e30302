/*
 * Models one EJB relation inside the relationships section, with a validated name and two
 * relationship roles. Both role properties map the same repeated ejb-relationship-role element
 * name. They differ only in the index handed to OrderedElementsController: 0 for role 1 and 1 for
 * role 2. Id and description come from the extended part.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.internal.OrderedElementsController;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.ejb.internal.EJBRelationNameValidator;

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
@Label(standard = "EJB relationship")
@Image(path = "icons/jee/ejb/relationship.gif")
public interface IEJBRelation extends IIDDescrPart, IModelElement {

	ModelElementType TYPE = new ModelElementType(IEJBRelation.class);

	// *** EjbRelationName ***

	@XmlBinding(path = "ejb-relation-name")
	@Service(impl = EJBRelationNameValidator.class)
	@Label(standard = "&relation name")
	ValueProperty PROP_EJB_RELATION_NAME = new ValueProperty(TYPE,
			"EjbRelationName");

	/**
	 * Checked by EJBRelationNameValidator, which is attached as a service on the property rather
	 * than expressed as an annotation constraint.
	 */
	Value<String> getEjbRelationName();

	void setEjbRelationName(String value);

	// *** EjbRelationshipRole1 ***

	@Type(base = IEJBRelationshipRole.class)
	@XmlElementBinding(mappings = @Mapping(element = "ejb-relationship-role", type = IEJBRelationshipRole.class))
	@CustomXmlElementBinding(impl = OrderedElementsController.class, params = "0")
	@Required
	ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE1 = new ImpliedElementProperty(
			TYPE, "EjbRelationshipRole1");

	/**
	 * The two role properties share the element mapping, so the params value is the only thing
	 * that separates role 1 from role 2. Keep the two values distinct when editing either one.
	 */
	IEJBRelationshipRole getEjbRelationshipRole1();

	// *** EjbRelationshipRole2 ***

	@Type(base = IEJBRelationshipRole.class)
	@XmlElementBinding(mappings = @Mapping(element = "ejb-relationship-role", type = IEJBRelationshipRole.class))
	@CustomXmlElementBinding(impl = OrderedElementsController.class, params = "1")
	@Required
	ImpliedElementProperty PROP_EJB_RELATIONSHIP_ROLE2 = new ImpliedElementProperty(
			TYPE, "EjbRelationshipRole2");

	IEJBRelationshipRole getEjbRelationshipRole2();
}
