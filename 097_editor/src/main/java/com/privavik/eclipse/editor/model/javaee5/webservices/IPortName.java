/*
 * Models one port-name entry of a handler as a single required text value. The empty XML path
 * binds that value to the text of the entry's own element, so each list item is one element
 * holding only text.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices;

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

public interface IPortName
    extends IModelElement
{

    ModelElementType TYPE = new ModelElementType( IPortName.class );

    //  Properties

    @XmlBinding( path = "" )
    @Label( standard = "port name" )
    @Required

    ValueProperty PROP_TEXT = new ValueProperty( TYPE, "Text" ); //$NON-NLS-1$

    Value< String > getText();
    void setText( String value );

}
