/*
 * Extends the id part with a description bound to a description child element; this
 * PROP_DESCRIPTION is built on this interface's own TYPE, separate from the one IDescriptionGroup
 * declares.
 */
package com.privavik.eclipse.editor.model.common.part;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IIDDescrPart extends IIDPart 
{
	ModelElementType TYPE = new ModelElementType( IIDDescrPart.class );
	
	// *** Description ***

	@XmlBinding( path = "description" )
	@Label( standard = "&description" )
	@LongString
	ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );
	
	Value<String> getDescription();
	void setDescription( String value );
}
