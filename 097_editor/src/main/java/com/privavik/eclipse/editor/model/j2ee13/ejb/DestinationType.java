/*
 * Offers the two destination kinds, queue and topic; the XML holds the full JMS interface name,
 * matched case-sensitively, and the label shows that same name.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="destination type")
public enum DestinationType
{
	
	@Label(standard = "javax.jms.Queue")
	@EnumSerialization(primary = "javax.jms.Queue", caseSensitive=true)
	QUEUE,

	@Label(standard = "javax.jms.Topic")
	@EnumSerialization(primary = "javax.jms.Topic", caseSensitive=true)
	TOPIC;

}
