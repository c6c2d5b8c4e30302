/*
 * Models an inbound resource adapter section of a J2EE 1.4 connector descriptor as a generated
 * Sapphire element with its own icon and label. Its only content is an optional messageadapter
 * child, reached through a handle that holds at most one message adapter.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

/**
 * Inbound Resource Adapter
 * 
 * 
 */
@GenerateImpl
@Image( path = "icons/jee/connector/inbound-resadapter.gif" )
@Label( standard = "Inbound ResourceAdapter" )
public interface IInboundResourceAdapter extends IModelElement, 
		IIDPart {
	/**
	 * Element metadata; the message adapter property is created from it.
	 */
	ModelElementType TYPE = new ModelElementType( IInboundResourceAdapter.class );

	// *** MessageAdapter ***

	@Type( base = IMessageAdapter.class )
	@XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "messageadapter", type = IMessageAdapter.class ) )
	@Label( standard = "specify message adapter" )
	ElementProperty PROP_MESSAGE_ADAPTER = new ElementProperty( TYPE, "MessageAdapter" );

	ModelElementHandle<IMessageAdapter> getMessageAdapter();
}
