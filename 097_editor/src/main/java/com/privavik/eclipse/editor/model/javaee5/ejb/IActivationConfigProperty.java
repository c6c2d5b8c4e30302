/*
 * Models one activation config property as a required name and value pair, each bound to its own
 * child element, with the id coming from IIDPart.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl 
public interface IActivationConfigProperty extends IIDPart, IModelElement {

	ModelElementType TYPE = new ModelElementType(IActivationConfigProperty.class);

	/**
	 * Required, so a missing or empty name element is reported as a validation problem.
	 */
	@XmlBinding(path = "activation-config-property-name")
	@Required
	@Label(standard = "property name")
	ValueProperty PROP_ACTIVATION_CONFIG_PROPERTY_NAME = new ValueProperty(TYPE, "ActivationConfigPropertyName");

	Value<String> getActivationConfigPropertyName();	
	void setActivationConfigPropertyName(String value);

	/**
	 * Required in the same way as the name, so a pair with only a name is still flagged.
	 */
	@XmlBinding(path = "activation-config-property-value")
	@Required
	@Label(standard = "property value")
	ValueProperty PROP_ACTIVATION_CONFIG_PROPERTY_VALUE = new ValueProperty(TYPE, "ActivationConfigPropertyValue");

	Value<String> getActivationConfigPropertyValue();
	void setActivationConfigPropertyValue(String value);
}
