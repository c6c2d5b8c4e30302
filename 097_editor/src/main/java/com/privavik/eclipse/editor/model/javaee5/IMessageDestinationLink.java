/*
 * Describes a model element that holds one required string, the text of a message-destination-link
 * child element, which Sapphire reads and writes through the declared getter and setter.
 */
package com.privavik.eclipse.editor.model.javaee5;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IMessageDestinationLink extends IModelElement {

    ModelElementType TYPE = new ModelElementType( IMessageDestinationLink.class );

    // *** MessageDestinationLink ***

    @XmlBinding( path = "message-destination-link" )
    @Required
    @Label( standard = "Message destination link" )

    ValueProperty PROP_MESSAGE_DESTINATION_LINK = new ValueProperty( TYPE, "MessageDestinationLink" );

    Value<String> getMessageDestinationLink();
    void setMessageDestinationLink( String value );

}
