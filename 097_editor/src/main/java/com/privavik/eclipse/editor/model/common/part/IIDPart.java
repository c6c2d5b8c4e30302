/*
 * Declares the id value, bound to the element's id XML attribute (the @ in the path) and checked
 * by PatternValidator, which receives the regex and the error message as params.
 */
package com.privavik.eclipse.editor.model.common.part;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IIDPart extends IModelElement 
{
	ModelElementType TYPE = new ModelElementType( IIDPart.class );
 
	// *** Id ***
	
	@XmlBinding( path = "@id" )
	@Label( standard = "Id" )
	@Service( impl = PatternValidator.class, params = { "[a-zA-Z_\\:][a-zA-Z0-9\\.\\-_\\:]*", "{0} is not a valid Id. It should start with letter, _ or : and contain only letters, digits, ., -, _ or : characters" } )
	ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );
	
	Value<String> getId();
	void setId( String value );
	
}
