/*
 * Models a port name whose value is the text of its own XML element, since the empty binding path
 * points at the element itself rather than a child. The text is required, so an empty port name is
 * flagged by validation.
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
@Image( path = "icons/jee/webservices/port.gif" )
public interface IPortName extends IModelElement {

	ModelElementType TYPE = new ModelElementType( IPortName.class );

	// *** Text ***

	@Required
	@Label( standard = "port name" )
	@XmlBinding( path = "" )
	ValueProperty PROP_TEXT = new ValueProperty( TYPE, "Text" );

	Value< String > getText();
	void setText( String text );

}
