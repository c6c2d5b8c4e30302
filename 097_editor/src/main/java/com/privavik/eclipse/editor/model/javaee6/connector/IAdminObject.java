/*
 * Models one admin object of a resource adapter, made of an interface reference, an implementation
 * class reference and a list of config properties, each bound to a child XML element. The image
 * and label on the type set how it is shown in the editor. The property constants are matched to
 * the getters and setters by property name when the implementation is generated.
 */
package com.privavik.eclipse.editor.model.javaee6.connector;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image(path = "icons/jee/connector/adminobject.gif")
@Label(standard = "AdminObject")
public interface IAdminObject extends IModelElement, IIDPart {

	/**
	 * Type metadata shared by every property constant below; it must precede them because
	 * interface fields initialise in textual order.
	 */
	ModelElementType TYPE = new ModelElementType(IAdminObject.class);

	// *** AdminObjectInterface ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "admin object interface")
	@XmlBinding(path = "adminobject-interface")
	@MustExist
	@Required
	@NoDuplicates
	@JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
	ValueProperty PROP_ADMIN_OBJECT_INTERFACE = new ValueProperty(TYPE,
			"AdminObjectInterface");

	/**
	 * Resolves the adminobject-interface text to a Java type. The value must be present and must
	 * resolve to an interface, and it is reported as a duplicate when a sibling element holds the
	 * same value.
	 */
	ReferenceValue<JavaTypeName, JavaType> getAdminObjectInterface();
	/**
	 * The String overload lets an unresolved or misspelled name be stored; the problem shows up
	 * only in validation.
	 */
	void setAdminObjectInterface(String value);
	void setAdminObjectInterface(JavaTypeName value);

	// *** AdminObjectClass ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "admin object class")
	@XmlBinding(path = "adminobject-class")
	@MustExist
	@Required
	@NoDuplicates
	@JavaTypeConstraint(kind = JavaTypeKind.CLASS)
	ValueProperty PROP_ADMIN_OBJECT_CLASS = new ValueProperty(TYPE,
			"AdminObjectClass");

	/**
	 * Unlike the activation spec class, no supertype is required here. The name only has to
	 * resolve to a class rather than an interface, and duplicates among siblings are reported.
	 */
	ReferenceValue<JavaTypeName, JavaType> getAdminObjectClass();
	void setAdminObjectClass(String value);
	void setAdminObjectClass(JavaTypeName value);

	// *** ConfigProperties ***

	@Type(base = IConfigProperty.class)
	@XmlListBinding(mappings = @Mapping(element = "config-property", type = IConfigProperty.class))
	ListProperty PROP_CONFIG_PROPERTIES = new ListProperty(TYPE,
			"ConfigProperties");

	/**
	 * Maps repeated config-property children to IConfigProperty elements.
	 */
	ModelElementList<IConfigProperty> getConfigProperties();

}
