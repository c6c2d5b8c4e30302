/*
 * Models one activation spec entry of a J2EE 1.4 connector descriptor as a Sapphire element whose
 * implementation is generated from the annotations. The class name is kept as text in the
 * activationspec-class child and resolved to a Java type when read, and validation checks it. Each
 * required-config-property child becomes one list entry. Callers go through the getters and
 * setters paired with the property constants, which the framework matches by name.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector;

import com.privavik.eclipse.editor.model.javaee6.connector.IRequiredConfigProperty;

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

/**
 * Activation Spec
 * 
 * 
 */
@GenerateImpl
public interface IActivationSpec extends IModelElement, IIDPart {
	/**
	 * Metadata for this element type. Every property constant below is built against it, and
	 * interface fields initialise in textual order, so it must stay first.
	 */
	ModelElementType TYPE = new ModelElementType( IActivationSpec.class );

	// *** ActivationSpecClass ***

	@Type( base=JavaTypeName.class )
	@Reference( target=JavaType.class )
	@Label( standard = "activation spec class" )
	@XmlBinding( path = "activationspec-class" )
	@MustExist
	@Required
	@JavaTypeConstraint( type = "javax.resource.spi.ActivationSpec", kind = JavaTypeKind.CLASS )
	ValueProperty PROP_ACTIVATION_SPEC_CLASS = new ValueProperty( TYPE, "ActivationSpecClass" );

	/**
	 * Returns the stored name with its resolved type. Validation reports the value when it is
	 * empty, when no class of that name exists, or when the class is not a class implementing
	 * javax.resource.spi.ActivationSpec.
	 */
	ReferenceValue<JavaTypeName,JavaType> getActivationSpecClass();

	/**
	 * Both overloads write the same activationspec-class text. This one takes the raw string; the
	 * next takes a parsed type name.
	 */
	void setActivationSpecClass( String value );

	void setActivationSpecClass( JavaTypeName value );

	// *** RequiredConfigProperties ***

	@Type( base = IRequiredConfigProperty.class )
	@XmlListBinding( mappings = @XmlListBinding.Mapping( element = "required-config-property", type = IRequiredConfigProperty.class ) )
	ListProperty PROP_REQUIRED_CONFIG_PROPERTIES = new ListProperty( TYPE, "RequiredConfigProperties" );

	/**
	 * List backed by the required-config-property elements, one entry per element.
	 */
	ModelElementList<IRequiredConfigProperty> getRequiredConfigProperties();


}
