/*
 * Models one activation-spec entry of a resource adapter descriptor as a Sapphire model element,
 * with one required class reference and two lists of nested property elements. Each ValueProperty
 * or ListProperty constant is bound to a child XML element. Sapphire pairs each constant with the
 * getter and setters of the same property name, so renaming one side without the other breaks the
 * binding.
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
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
public interface IActivationSpec extends IModelElement, IIDPart {

	/**
	 * Type metadata that every property constant below is created against, so it has to be
	 * declared first; interface fields are initialised in textual order.
	 */
	ModelElementType TYPE = new ModelElementType(IActivationSpec.class);

	// *** ActivationSpecClass ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "activation spec class")
	@XmlBinding(path = "activationspec-class")
	@MustExist
	@Required
	@JavaTypeConstraint(type = "javax.resource.spi.ActivationSpec", kind = JavaTypeKind.CLASS)
	ValueProperty PROP_ACTIVATION_SPEC_CLASS = new ValueProperty(TYPE,
			"ActivationSpecClass");

	/**
	 * Returns the stored class name together with its resolution to a Java type. Validation
	 * reports a missing name, a name that does not resolve, and a type that is not a class
	 * assignable to javax.resource.spi.ActivationSpec.
	 */
	ReferenceValue<JavaTypeName, JavaType> getActivationSpecClass();
	/**
	 * Stores raw text, so a misspelled or unresolvable name is kept and then reported by
	 * validation.
	 */
	void setActivationSpecClass(String value);
	void setActivationSpecClass(JavaTypeName value);

	// *** RequiredConfigProperties ***

	@Type(base = IRequiredConfigProperty.class)
	@XmlListBinding(mappings = @Mapping(element = "required-config-property", type = IRequiredConfigProperty.class))
	ListProperty PROP_REQUIRED_CONFIG_PROPERTIES = new ListProperty(TYPE,
			"RequiredConfigProperties");

	/**
	 * Each entry maps to one required-config-property child element.
	 */
	ModelElementList<IRequiredConfigProperty> getRequiredConfigProperties();

	// *** ConfigProperties ***

	@Type(base = IConfigProperty.class)
	@XmlListBinding(mappings = @Mapping(element = "config-property", type = IConfigProperty.class))
	ListProperty PROP_CONFIG_PROPERTIES = new ListProperty(TYPE,
			"ConfigProperties");

	/**
	 * Uses the same config-property mapping and IConfigProperty type as the admin object and
	 * connection definition.
	 */
	ModelElementList<IConfigProperty> getConfigProperties();

}
