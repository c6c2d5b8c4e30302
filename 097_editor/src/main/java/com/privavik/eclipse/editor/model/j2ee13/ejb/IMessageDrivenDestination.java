/*
 * Models the message-driven-destination child of a message-driven bean. It has a required
 * destination type and an optional subscription durability, each stored as element text and read
 * back as an enum value.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IMessageDrivenDestination extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IMessageDrivenDestination.class );
	
	// *** DestinationType ***
	
	@Type( base = DestinationType.class )
	@XmlBinding( path = "destination-type" )
	@Label( standard = "destination type" )
	@Required
	ValueProperty PROP_DESTINATION_TYPE = new ValueProperty( TYPE, "DestinationType" );
	
	Value<DestinationType> getDestinationType();
	void setDestinationType( String value );
	void setDestinationType( DestinationType value );

	// *** SubscriptionDurability ***
	
	@Type( base = SubscriptionDurability.class )
	@XmlBinding( path = "subscription-durability" )
	@Label(standard = "subscription durability")
	ValueProperty PROP_SUBSCRIPTION_DURABILITY = new ValueProperty( TYPE, "SubscriptionDurability" );
	
	/**
	 * Optional. Nothing in these annotations makes it depend on DestinationType, so it can be set
	 * whichever destination type is chosen.
	 */
	Value<SubscriptionDurability> getSubscriptionDurability();
	void setSubscriptionDurability( String value );
	void setSubscriptionDurability( SubscriptionDurability value );
	
}
