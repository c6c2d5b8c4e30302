/*
 * Wraps a single servlet name bound to the text of its own element, with suggested values drawn
 * from elsewhere in the same model.
 */
package com.privavik.eclipse.editor.model.common.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( 
	path = "icons/jee/web/servlet.gif"
)
public interface IServletName extends IModelElement {
    
	ModelElementType TYPE = new ModelElementType( IServletName.class );
    
	/**
	 * The choices come from the ServletName values reached along /Servlets/ServletName, so they
	 * follow the servlets declared in the model. Nothing here marks the value as required.
	 */
	@XmlBinding( path = "" )
	@Label( standard = "servlet name" )
	@PossibleValues( property = "/Servlets/ServletName" )
	ValueProperty PROP_SERVLET_NAME = new ValueProperty( TYPE, "ServletName" );
	Value<String> getServletName();
	void setServletName( String servletName );

}
