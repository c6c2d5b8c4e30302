package com.privavik.eclipse.editor.model.javaee6;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.part.IResourceGroup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * One message destination reference. Only the ref name is required; type, usage and link may all
 * be absent.
 */
@GenerateImpl
@Image( path = "icons/jee/jndi/msg-dst-ref.gif" )
@Label( standard = "message destination reference" )

public interface IMessageDestinationRef

    extends IResourceGroup,
            IIDDescrPart
    
{

    ModelElementType TYPE = new ModelElementType( IMessageDestinationRef.class );

    // *** MessageDestinationRefName ***

    @XmlBinding( path = "message-destination-ref-name" )
    @Required
    @Label( standard = "name" )

    ValueProperty PROP_MESSAGE_DESTINATION_REF_NAME = new ValueProperty( TYPE, "MessageDestinationRefName" );

    Value<String> getMessageDestinationRefName();
    void setMessageDestinationRefName( String value );

    // *** MessageDestinationType ***

    @Type( base = JavaTypeName.class )
    @Label( standard = "type" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
    @MustExist
    @XmlBinding( path = "message-destination-type" )

    ValueProperty PROP_MESSAGE_DESTINATION_TYPE = new ValueProperty( TYPE, "MessageDestinationType" );

    /**
     * Resolves the stored name to a Java type. Validation flags it when the type cannot be found
     * or is not an interface.
     */
    ReferenceValue<JavaTypeName,JavaType> getMessageDestinationType();
    void setMessageDestinationType( String value );
    /**
     * Both setters write the same element. The String form takes the raw text, the JavaTypeName
     * form an already parsed name.
     */
    void setMessageDestinationType( JavaTypeName value );

    // *** MessageDestinationUsage ***

    @Type( base = MessageDestinationUsage.class )
    @Label( standard = "message destination usage" )
    @XmlBinding( path = "message-destination-usage" )

    ValueProperty PROP_MESSAGE_DESTINATION_USAGE = new ValueProperty( TYPE, "MessageDestinationUsage" );

    /**
     * Read and written through the enum's serialization strings, so the XML holds
     * "ConsumesProduces", not the constant name.
     */
    Value<MessageDestinationUsage> getMessageDestinationUsage();
    void setMessageDestinationUsage( String value );
    void setMessageDestinationUsage( MessageDestinationUsage value );

    // *** MessageDestinationLink ***

    @XmlBinding( path = "message-destination-link" )
    @Label( standard = "message destination link" )

    ValueProperty PROP_MESSAGE_DESTINATION_LINK = new ValueProperty( TYPE, "MessageDestinationLink" );

    /**
     * Optional here, unlike the required link in IMessageDestinationLink.
     */
    Value<String> getMessageDestinationLink();
    void setMessageDestinationLink( String value );

}
