/*
 * Models one side of an EJB relation: a role name, its multiplicity, an optional cascade-delete
 * marker, the role source and an optional CMR field. Multiplicity and the role source are
 * required. Cascade-delete and the CMR field are plain element properties, so their handles are
 * empty when the XML lacks those children. Through the absolute paths in @DependsOn, a change to
 * either role of a relation refreshes the role-name validation.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.ejb.ICMRField;
import com.privavik.eclipse.editor.model.common.ejb.MultiplicityType;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.ejb.internal.EJBRelationshipRoleNameValidator;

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
public interface IEJBRelationshipRole extends IIDDescrPart, IModelElement {

	ModelElementType TYPE = new ModelElementType(IEJBRelationshipRole.class);

	// *** EjbRelationshipRoleName ***

	@XmlBinding(path = "ejb-relationship-role-name")
	@DependsOn( {
			"/Relationships/EjbRelationships/EjbRelationshipRole1",
			"/Relationships/EjbRelationships/EjbRelationshipRole2" })
	@Service(impl = EJBRelationshipRoleNameValidator.class)
	@Label(standard = "&relationship role name")
	ValueProperty PROP_EJB_RELATIONSHIP_ROLE_NAME = new ValueProperty(TYPE,
			"EjbRelationshipRoleName");

	Value<String> getEjbRelationshipRoleName();

	void setEjbRelationshipRoleName(String value);

	// *** Multiplicity ***

	@Type(base = MultiplicityType.class)
	@XmlBinding(path = "multiplicity")
	@Required
	@Label(standard = "multiplicity")
	ValueProperty PROP_MULTIPLICITY = new ValueProperty(TYPE, "Multiplicity");

	Value<MultiplicityType> getMultiplicity();

	void setMultiplicity(MultiplicityType value);

	void setMultiplicity(String value);

	// *** CascadeDelete ***

	@Type(base = IEmpty.class)
	@XmlElementBinding(mappings = @Mapping(element = "cascade-delete", type = IEmpty.class))
	@Label(standard = "cascade delete", full="cascade delete functionality")
	ElementProperty PROP_CASCADE_DELETE = new ElementProperty(TYPE,
			"CascadeDelete");

	/**
	 * cascade-delete is an empty marker element. The handle holds an IEmpty when the element
	 * exists and nothing otherwise, so presence alone carries the flag.
	 */
	ModelElementHandle<IEmpty> getCascadeDelete();

	// *** RelationshipRoleSource ***

	@Type(base = IRelationshipRoleSource.class)
	@XmlBinding(path = "relationship-role-source")
	@Required
	ImpliedElementProperty PROP_RELATIONSHIP_ROLE_SOURCE = new ImpliedElementProperty(
			TYPE, "RelationshipRoleSource");

	/**
	 * Implied element, so it is returned even when the relationship-role-source child is absent
	 * from the XML.
	 */
	IRelationshipRoleSource getRelationshipRoleSource();

	// *** CmrField ***

	@Type(base = ICMRField.class)
	@XmlElementBinding(mappings = @Mapping(element = "cmr-field", type = ICMRField.class))
	ElementProperty PROP_CMR_FIELD = new ElementProperty(TYPE, "CmrField");

	/**
	 * Optional, unlike the role source: the handle is empty when no cmr-field child is present.
	 */
	ModelElementHandle<ICMRField> getCmrField();

}
