/*
 * Models one config-property entry of a resource adapter as a name, a Java wrapper type name and a
 * value, each bound to a child XML element. IResourceAdapter holds these in its ConfigProperties
 * list. Name and type are checked against fixed lists through annotations, while the value's
 * checking comes from a separate service class.
 */
package com.privavik.eclipse.editor.model.j2ee13.connector;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.j2ee13.connector.internal.ConfigPropertyValueValidator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IConfigProperty extends IModelElement, IIDDescrPart {

	public final ModelElementType TYPE = new ModelElementType(IConfigProperty.class  );

    // *** ConfigPropertyName ***

    @XmlBinding(path = "config-property-name")
    @Label ( standard = "name" )
    @Required
    @PossibleValues ( caseSensitive = true, values = {"ServerName", "PortNumber", "UserName", "Password", "ConnectionURL"}, invalidValueMessage = "You have input non-standard value", invalidValueSeverity=Status.Severity.WARNING)
    ValueProperty PROP_CONFIG_PROPERTY_NAME = new ValueProperty( TYPE, "ConfigPropertyName" );

    /**
     * A name outside the five standard ones only raises a warning, so a custom property such as
     * "Timeout" is kept but flagged.
     */
    Value<String> getConfigPropertyName();
    void setConfigPropertyName( String value );

    // *** ConfigPropertyType ***

    @XmlBinding(path = "config-property-type")
    @Label ( standard = "type" )
    @Required
    @PossibleValues ( caseSensitive = true,  values = {"java.lang.Boolean", "java.lang.String",
												"java.lang.Integer", "java.lang.Double",
												"java.lang.Byte", "java.lang.Short",
												"java.lang.Long", "java.lang.Float",
												"java.lang.Character"}, invalidValueSeverity=Status.Severity.ERROR , invalidValueMessage="Only primitive type classes are allowed")
    ValueProperty PROP_CONFIG_PROPERTY_TYPE = new ValueProperty( TYPE, "ConfigPropertyType" );

    /**
     * The type must match one of the nine wrapper class names exactly; anything else, including a
     * primitive spelling such as "int", is an error.
     */
    Value<String> getConfigPropertyType();
    void setConfigPropertyType( String value );

    // *** ConfigPropertyValue ***

    @XmlBinding(path = "config-property-value")
    @Label ( standard = "value" )
    @Service(impl=ConfigPropertyValueValidator.class)
    ValueProperty PROP_CONFIG_PROPERTY_VALUE = new ValueProperty( TYPE, "ConfigPropertyValue" );

    /**
     * No Required or possible-values rule applies to the value, so it may be left empty; any check
     * on its content comes from the ConfigPropertyValueValidator service attached to this
     * property.
     */
    Value<String> getConfigPropertyValue();

    void setConfigPropertyValue( String value );

}
