/*
 * Name and value pair stored in param-name and param-value child elements. It inherits its other
 * properties from IIDDescrPart, and both properties here are required.
 */
package com.privavik.eclipse.editor.model.common;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/param.gif" )
public interface IParamValue extends IIDDescrPart
{	
	ModelElementType TYPE = new ModelElementType(IParamValue.class);
	
// *** ParamName ***
	
	@XmlBinding( path = "param-name" )
	@Required
	@Label( standard = "parameter name" )
	ValueProperty PROP_PARAM_NAME = new ValueProperty(TYPE, "ParamName");
	
	/**
	 * Text of the param-name element.
	 */
	Value<String> getParamName();
	void setParamName(String value);
	
// *** ParamValue ***
	
	@XmlBinding( path = "param-value" )
	@Required
	@Label( standard = "parameter value" )
	ValueProperty PROP_PARAM_VALUE = new ValueProperty(TYPE, "ParamValue");
	
	/**
	 * Text of the param-value element.
	 */
	Value<String> getParamValue();
	void setParamValue(String value);

}
