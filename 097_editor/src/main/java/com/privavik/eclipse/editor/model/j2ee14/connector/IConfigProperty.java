/*
 * Models one config-property entry shared by connector elements in a J2EE 1.4 descriptor, as a
 * generated Sapphire element. It holds three strings under config-property-name,
 * config-property-type and config-property-value. The name is checked against a suggested list,
 * the type against a fixed list, and the value through an attached service class.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.j2ee14.connector.internal.ConfigPropertyValueValidator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status.Severity;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Config Property
 * 
 * 
 */
@GenerateImpl
public interface IConfigProperty extends IModelElement, IIDDescrPart {
	/**
	 * Element metadata used to create the three property constants.
	 */
	ModelElementType TYPE = new ModelElementType( IConfigProperty.class );



	// *** ConfigPropertyName ***

	@XmlBinding( path = "config-property-name" )
	@Label( standard = "name" )
	@Required
	@PossibleValues(
		values = { 
			"ServerName",
			"PortNumber",
			"UserName",
			"Password",
			"ConnectionURL"
		},
		caseSensitive = true,
		invalidValueSeverity = Severity.WARNING,
		invalidValueMessage = "You have input non-standard value" )
	ValueProperty PROP_CONFIG_PROPERTY_NAME = new ValueProperty( TYPE, "ConfigPropertyName" );

	/**
	 * Names outside the five listed ones only produce a warning, so custom property names remain
	 * usable. The match is case-sensitive, so servername warns while ServerName does not.
	 */
	Value<String> getConfigPropertyName();

	void setConfigPropertyName( String value );

	// *** ConfigPropertyType ***

	@XmlBinding( path = "config-property-type" )
	@Label( standard = "type" )
	@Required
	@PossibleValues(
		values = { 
			"java.lang.Boolean",
			"java.lang.String",
			"java.lang.Integer",
			"java.lang.Double",
			"java.lang.Byte",
			"java.lang.Short",
			"java.lang.Long",
			"java.lang.Float",
			"java.lang.Character"
		},
		caseSensitive = true,
		invalidValueSeverity = Severity.ERROR,
		invalidValueMessage = "Only primitive type classes are allowed" )
	ValueProperty PROP_CONFIG_PROPERTY_TYPE = new ValueProperty( TYPE, "ConfigPropertyType" );

	/**
	 * Must match one of the nine wrapper class names exactly, or validation reports an error. For
	 * example, int or java.lang.integer both fail, while java.lang.Integer passes.
	 */
	Value<String> getConfigPropertyType();

	void setConfigPropertyType( String value );

	// *** ConfigPropertyValue ***

	@XmlBinding( path = "config-property-value" )
	@Label( standard = "value" )
	@Service( impl = ConfigPropertyValueValidator.class )
	ValueProperty PROP_CONFIG_PROPERTY_VALUE = new ValueProperty( TYPE, "ConfigPropertyValue" );

	Value<String> getConfigPropertyValue();

	void setConfigPropertyValue( String value );
}
