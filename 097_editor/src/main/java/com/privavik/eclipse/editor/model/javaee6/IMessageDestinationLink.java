package com.privavik.eclipse.editor.model.javaee6;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <message-destination-link> descriptor element; its properties are the ones its generated
 * implementation MessageDestinationLink reads and writes.
 */
@GenerateImpl
@Label( standard = "message destination link" )
public interface IMessageDestinationLink extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IMessageDestinationLink.class );

    @XmlBinding( path = "message-destination-link" )
    ValueProperty PROP_MESSAGE_DESTINATION_LINK = new ValueProperty( TYPE, "MessageDestinationLink" );

    Value<String> getMessageDestinationLink();
    void setMessageDestinationLink( String value );

}
