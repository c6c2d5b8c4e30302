package com.privavik.eclipse.editor.model.javaee6.connector;

import com.privavik.eclipse.editor.model.javaee6.connector.IMessageAdapter;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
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
 * Model of the <inbound-resource-adapter> descriptor element; its properties are the ones its generated
 * implementation InboundResourceAdapter reads and writes.
 */
@GenerateImpl
@Label( standard = "inbound resource adapter" )
public interface IInboundResourceAdapter extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IInboundResourceAdapter.class );

    Value<String> getId();
    void setId( String value );
    ModelElementHandle<IMessageAdapter> getMessageAdapter();


    @Type( base = IMessageAdapter.class )
    @XmlBinding( path = "messageadapter" )
    ElementProperty PROP_MESSAGE_ADAPTER = new ElementProperty( TYPE, "MessageAdapter" );
}
