/*
 * Models one config-property element, which the activation spec, admin object and connection
 * definition types all reuse. Name and type are required strings checked against fixed lists. The
 * value is a free string checked by a separate validator service, and three optional flags are
 * typed through TrueFalse. Sapphire pairs each property constant with its getter and setters by
 * name and generates the implementation.
 */
package com.privavik.eclipse.editor.model.javaee6.connector;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.connector.internal.ConfigPropertyValueValidator;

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
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IConfigProperty extends IModelElement, IIDDescrPart {

	/**
	 * Type metadata that every property constant below is built against, so it must be declared
	 * before them.
	 */
	ModelElementType TYPE = new ModelElementType(IConfigProperty.class);

	// (config-property-name, config-property-type,
	// config-property-value?, config-property-ignore?,
	// config-property-supports-dynamic-updates?,
	// config-property-confidential?)

	/**
	 * Specifies a configuration property name.
	 * 
	 * <p>
	 * Standard values:
	 * </p>
	 * 
	 * <pre>
	 * ServerName, PortNumber, UserName, Password, ConnectionURL
	 * </pre>
	 */
	@XmlBinding(path = "config-property-name")
	@Label(standard = "name")
	@Required
	@PossibleValues(caseSensitive = true, values = { "ServerName", "PortNumber", "UserName",
			"Password", "ConnectionURL" }, invalidValueMessage = "You have input non-standard value", invalidValueSeverity = Severity.WARNING)
	ValueProperty PROP_CONFIG_PROPERTY_NAME = new ValueProperty(TYPE,
			"ConfigPropertyName");

	/**
	 * A name outside the five standard ones gives only a warning, so a custom name such as
	 * MaxPoolSize is allowed. Because matching is case sensitive, a case variant such as username
	 * also triggers the warning.
	 */
	Value<String> getConfigPropertyName();
	void setConfigPropertyName(String value);

	/**
	 * This property value specifies the configuration property type (e.g.,
	 * java.lang.Double). It must specify the actual Java type rather than the
	 * Java primitive type (e.g., java.lang.Double instead of double).
	 */
	@XmlBinding(path = "config-property-type")
	@Label(standard = "type")
	@Required
	@PossibleValues(caseSensitive = true, values = { "java.lang.Boolean", "java.lang.String",
			"java.lang.Integer", "java.lang.Double", "java.lang.Byte", "java.lang.Short",
			"java.lang.Long", "java.lang.Float", "java.lang.Character" },
			invalidValueSeverity = Severity.ERROR, invalidValueMessage="Only primitive type classes are allowed")
	ValueProperty PROP_CONFIG_PROPERTY_TYPE = new ValueProperty(TYPE,
			"ConfigPropertyType");

	/**
	 * Only the nine listed wrapper class names pass. A primitive such as double, or an unlisted
	 * class such as java.math.BigDecimal, is an error carrying the message shown.
	 */
	Value<String> getConfigPropertyType();
	void setConfigPropertyType(String value);

	/**
	 * Value of the configuration property.
	 */
	@XmlBinding(path = "config-property-value")
	@Label(standard = "value")
	@Service(impl=ConfigPropertyValueValidator.class)
	ValueProperty PROP_CONFIG_PROPERTY_VALUE = new ValueProperty(TYPE,
			"ConfigPropertyValue");

	Value<String> getConfigPropertyValue();
	void setConfigPropertyValue(String value);

	@Type(base = TrueFalse.class)
	@XmlBinding(path = "config-property-ignore")
	@Label(standard = "ignore during auto-discovery")
	ValueProperty PROP_CONFIG_PROPERTY_IGNORE = new ValueProperty(TYPE,
			"ConfigPropertyIgnore");

	/**
	 * Parsed through TrueFalse. Text passed to the String setter that does not parse is kept and
	 * reported as a malformed value.
	 */
	Value<TrueFalse> getConfigPropertyIgnore();
	void setConfigPropertyIgnore(String value);
	void setConfigPropertyIgnore(TrueFalse value);

	@Type(base = TrueFalse.class)
	@XmlBinding(path = "config-property-supports-dynamic-updates")
	@Label(standard = "supports dynamic updates")
	ValueProperty PROP_CONFIG_PROPERTY_SUPPORTS_DYNAMIC_UPDATES = new ValueProperty(
			TYPE, "ConfigPropertySupportsDynamicUpdates");

	/**
	 * Same TrueFalse parsing and String-setter behaviour as the ignore flag, bound to its own
	 * child element.
	 */
	Value<TrueFalse> getConfigPropertySupportsDynamicUpdates();
	void setConfigPropertySupportsDynamicUpdates(String value);
	void setConfigPropertySupportsDynamicUpdates(TrueFalse value);

	@Type(base = TrueFalse.class)
	@XmlBinding(path = "config-property-confidential")
	@Label(standard = "confidential")
	ValueProperty PROP_CONFIG_PROPERTY_CONFIDENTIAL = new ValueProperty(TYPE,
			"ConfigPropertyConfidential");

	/**
	 * Same pattern again. Like the other two flags it is optional, so an absent element raises no
	 * validation problem.
	 */
	Value<TrueFalse> getConfigPropertyConfidential();
	void setConfigPropertyConfidential(String value);
	void setConfigPropertyConfidential(TrueFalse value);

}
