/*
 * Models one role of an EJB relation: its name, its multiplicity, an optional cascade-delete
 * marker, the source it refers to and an optional CMR field. Optional children use ElementProperty
 * with a handle, while the always-present source uses an implied element property. The role name
 * is checked by EJBRelationshipRoleNameValidator. It is also declared dependent on the two role
 * properties of relations, so edits to roles elsewhere in the model refresh it.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.ejb.ICMRField;
import com.privavik.eclipse.editor.model.common.ejb.MultiplicityType;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.internal.EJBRelationshipRoleNameValidator;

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

	/**
	 * The DependsOn paths start at the model root and walk Relationships, then EjbRelationships,
	 * then each role property. A change to either role of a relation therefore refreshes this
	 * name's validation.
	 */
	@XmlBinding(path = "ejb-relationship-role-name")
	@Label(standard = "&relationship role name")
	@DependsOn( { 
		"/Relationships/EjbRelationships/EjbRelationshipRole1",
		"/Relationships/EjbRelationships/EjbRelationshipRole2" 
		} ) 
	@Service(impl = EJBRelationshipRoleNameValidator.class)
	ValueProperty PROP_EJB_RELATIONSHIP_ROLE_NAME = new ValueProperty(TYPE, "EjbRelationshipRoleName");

	Value<String> getEjbRelationshipRoleName();

	void setEjbRelationshipRoleName(String value);
	
	/**
	 * Required and typed as MultiplicityType. The String setter takes raw text and the enum setter
	 * takes a typed value.
	 */
	@Type( base = MultiplicityType.class )
	@XmlBinding(path = "multiplicity")
	@Required
	@Label(standard = "multiplicity")
	ValueProperty PROP_MULTIPLICITY = new ValueProperty(TYPE, "Multiplicity");
	
	Value<MultiplicityType> getMultiplicity();
	void setMultiplicity(String value);
	void setMultiplicity(MultiplicityType value);
	
	/**
	 * The cascade-delete element carries no content, so IEmpty models it and only its presence
	 * matters. It is read and created through the returned handle.
	 */
	@Type( base = IEmpty.class )
	@XmlElementBinding(mappings=
	{@Mapping(element="cascade-delete", type=IEmpty.class)})
	@Label(standard = "cascade delete", full="cascade delete functionality")
	ElementProperty PROP_CASCADE_DELETE = new ElementProperty(TYPE, "CascadeDelete");
	
	ModelElementHandle<IEmpty> getCascadeDelete();
	
	/**
	 * Required and implied, so the source element object is always available through the getter
	 * even before the XML holds it.
	 */
	@Type(base = IRelationshipRoleSource.class)
	@Required
	@XmlBinding(path = "relationship-role-source")
	ImpliedElementProperty PROP_RELATIONSHIP_ROLE_SOURCE = new ImpliedElementProperty(TYPE, "RelationshipRoleSource");
	
	IRelationshipRoleSource getRelationshipRoleSource();
	
	/**
	 * Optional like cascade delete: the handle holds an ICMRField only when a cmr-field child is
	 * present.
	 */
	@Type( base = ICMRField.class )
	@XmlElementBinding(
	mappings = { @Mapping(element = "cmr-field", type = ICMRField.class) }
	)
	ElementProperty PROP_CMR_FIELD = new ElementProperty(TYPE, "CmrField");
	
	ModelElementHandle<ICMRField> getCmrField();
		
}
