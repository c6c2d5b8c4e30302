/*
 * Declares a display name value bound to the element's display-name child element, read as a Value
 * wrapper and set from plain text.
 */
package com.privavik.eclipse.editor.model.common.part;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IDisplayNamePart extends IModelElement 
{
	ModelElementType TYPE = new ModelElementType( IDisplayNamePart.class );
	
	@XmlBinding( path = "display-name" )
	@Label( standard = "&display name" )
	ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );
	
	Value<String> getDisplayName();
	void setDisplayName( String value );

}
