/*
 * URL pattern stored as the element's own text content. No required constraint is declared, so an
 * empty pattern is allowed by the model.
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/url-pattern.gif" )
public interface IUrlPattern extends IModelElement 
{	
	ModelElementType TYPE = new ModelElementType(IUrlPattern.class);
	
	/**
	 * An empty binding path maps the property to this element's own text rather than to a child
	 * element.
	 */
	@XmlBinding( path = "" )
	@Label( standard = "URL pattern" )
	ValueProperty PROP_URL_PATTERN = new ValueProperty(TYPE, "UrlPattern");
	
Value<String> getUrlPattern();
void setUrlPattern(String value);

}
