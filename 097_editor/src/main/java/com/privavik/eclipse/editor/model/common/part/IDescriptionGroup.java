/*
 * Declares an element that combines an id and a display name with its own description, bound to a
 * description child element, and an icon bound to an icon child. The icon is an implied element
 * property, so only a getter is declared for it.
 */
package com.privavik.eclipse.editor.model.common.part;

import com.privavik.eclipse.editor.model.common.IIcon;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IDescriptionGroup extends IIDPart, IDisplayNamePart, IModelElement 
{
	ModelElementType TYPE = new ModelElementType( IDescriptionGroup.class );
	
	// *** Description ***

	@XmlBinding( path = "description" )
	@Label( standard = "&description" )
	@LongString
	ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );
	
	Value<String> getDescription();
	void setDescription( String value );
	
	// *** Icon ***
	
	@Type( base = IIcon.class )
	@XmlBinding( path = "icon" )
	ImpliedElementProperty PROP_ICON = new ImpliedElementProperty( TYPE, "Icon" );
	
	IIcon getIcon();

}
