package com.privavik.eclipse.editor.model.javaee6.connector;

import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import com.privavik.eclipse.editor.model.javaee6.connector.IActivationSpec;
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
 * Model of the <message-listener> descriptor element; its properties are the ones its generated
 * implementation MessageListener reads and writes.
 */
@GenerateImpl
@Label( standard = "message listener" )
public interface IMessageListener extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IMessageListener.class );

    IActivationSpec getActivationSpec();
    Value<String> getId();
    void setId( String value );
    ReferenceValue<JavaTypeName, JavaType> getMessageListenerType();
    void setMessageListenerType( String value );
    void setMessageListenerType( JavaTypeName value );


    @Type( base = IActivationSpec.class )
    @XmlBinding( path = "activationspec" )
    ImpliedElementProperty PROP_ACTIVATION_SPEC = new ImpliedElementProperty( TYPE, "ActivationSpec" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "messagelistener-type" )
    ValueProperty PROP_MESSAGE_LISTENER_TYPE = new ValueProperty( TYPE, "MessageListenerType" );
}
