/*
 * Models a messageadapter section of a J2EE 1.4 connector descriptor as a generated Sapphire
 * element with its own icon and label. It holds a list of messagelistener children, typed with the
 * Java EE 6 message listener model. A count rule makes validation report an adapter whose list is
 * empty.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector;

import com.privavik.eclipse.editor.model.javaee6.connector.IMessageListener;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Message Adapter
 * 
 * 
 */
@GenerateImpl
@Image( path = "icons/jee/connector/messageadapter.gif" )
@Label( standard = "MessageAdapter" )
public interface IMessageAdapter extends IModelElement, IIDPart {
	/**
	 * Element metadata from which the listener list property is created.
	 */
	ModelElementType TYPE = new ModelElementType( IMessageAdapter.class );

	// *** MessageListeners ***

	@Type( base = IMessageListener.class )
	@CountConstraint(min = 1)
	@XmlListBinding( mappings = @XmlListBinding.Mapping( element = "messagelistener", type = IMessageListener.class ) )
	ListProperty PROP_MESSAGE_LISTENERS = new ListProperty( TYPE, "MessageListeners" );

	ModelElementList<IMessageListener> getMessageListeners();
}
