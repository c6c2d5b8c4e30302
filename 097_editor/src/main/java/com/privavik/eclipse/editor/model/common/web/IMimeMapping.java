/*
 * Models a MIME mapping as two required text values, a file extension and a MIME type, bound to
 * the extension and mime-type child elements. Only the MIME type has a format check, which is
 * handed to PatternValidator with a regex and a message.
 */
package com.privavik.eclipse.editor.model.common.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( 
	path = "icons/jee/web/mime-mapping.gif"
)
public interface IMimeMapping extends IModelElement, IIDPart {
    
	ModelElementType TYPE = new ModelElementType( IMimeMapping.class );

	// *** Extension ***
    
	@XmlBinding( path = "extension" )
	@Label( standard = "extension" )
	@Required
	ValueProperty PROP_EXTENSION = new ValueProperty( TYPE, "Extension" );
	Value<String> getExtension();
	void setExtension( String extension );
    
	// *** MimeType ***

	@XmlBinding( path = "mime-type" )
	@Label( standard = "MIME type" )
	@Required
	@Service( 
            impl = PatternValidator.class,
            params = { "[^\\p{Cc}^\\s]+/[^\\p{Cc}^\\s]+", "{0} is not a valid MIME type" }
    )
	ValueProperty PROP_MIME_TYPE = new ValueProperty( TYPE, "MimeType" );
	Value<String> getMimeType();
	void setMimeType( String mimeType );

}
