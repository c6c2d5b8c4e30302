package com.privavik.eclipse.editor.model.javaee6.connector;

import com.privavik.eclipse.editor.model.javaee6.connector.IMessageListener;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <message-adapter> descriptor element; its properties are the ones its generated
 * implementation MessageAdapter reads and writes.
 */
@GenerateImpl
@Label( standard = "message adapter" )
public interface IMessageAdapter extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IMessageAdapter.class );

    Value<String> getId();
    void setId( String value );
    ModelElementList<IMessageListener> getMessageListeners();


    @Type( base = IMessageListener.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "messagelistener", type = IMessageListener.class ) } )
    ListProperty PROP_MESSAGE_LISTENERS = new ListProperty( TYPE, "MessageListeners" );
}
