/*
 * Models a SOAP role name stored as the text content of its own XML element, since the binding
 * path is empty and names no child. The value is required, so validation flags an element with no
 * text, and getText and setText read and write it as a plain string.
 */
package com.privavik.eclipse.editor.model.javaee6.webservices;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/webservices/soap-role.gif" )
public interface ISoapRole extends IModelElement {

	ModelElementType TYPE = new ModelElementType( ISoapRole.class );

	// *** Text ***

	@Required
	@Label( standard = "SOAP role name" )
	@XmlBinding( path = "" )
	ValueProperty PROP_TEXT = new ValueProperty( TYPE, "Text" );

	Value< String > getText();
	void setText( String text );

}
