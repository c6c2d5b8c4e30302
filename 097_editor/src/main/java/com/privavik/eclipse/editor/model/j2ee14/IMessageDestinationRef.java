package com.privavik.eclipse.editor.model.j2ee14;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <message-destination-ref> descriptor element; its properties are the ones its generated
 * implementation MessageDestinationRef reads and writes.
 */
@GenerateImpl
@Label( standard = "message destination ref" )
public interface IMessageDestinationRef extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IMessageDestinationRef.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @XmlBinding( path = "message-destination-link" )
    ValueProperty PROP_MESSAGE_DESTINATION_LINK = new ValueProperty( TYPE, "MessageDestinationLink" );

    @XmlBinding( path = "message-destination-ref-name" )
    ValueProperty PROP_MESSAGE_DESTINATION_REF_NAME = new ValueProperty( TYPE, "MessageDestinationRefName" );

    @Type( base = JavaTypeName.class )
    @XmlBinding( path = "message-destination-type" )
    ValueProperty PROP_MESSAGE_DESTINATION_TYPE = new ValueProperty( TYPE, "MessageDestinationType" );

    @Type( base = MessageDestinationUsage.class )
    @XmlBinding( path = "message-destination-usage" )
    ValueProperty PROP_MESSAGE_DESTINATION_USAGE = new ValueProperty( TYPE, "MessageDestinationUsage" );

    Value<String> getDescription();
    void setDescription( String description );
    Value<String> getId();
    void setId( String id );
    Value<String> getMessageDestinationLink();
    void setMessageDestinationLink( String messageDestinationLink );
    Value<String> getMessageDestinationRefName();
    void setMessageDestinationRefName( String messageDestinationRefName );
    ReferenceValue<JavaTypeName,JavaType> getMessageDestinationType();
    void setMessageDestinationType( String messageDestinationType );
    void setMessageDestinationType( JavaTypeName messageDestinationType );
    Value<MessageDestinationUsage> getMessageDestinationUsage();
    void setMessageDestinationUsage( String messageDestinationUsage );
    void setMessageDestinationUsage( MessageDestinationUsage messageDestinationUsage );

}
