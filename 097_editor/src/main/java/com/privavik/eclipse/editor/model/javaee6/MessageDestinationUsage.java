/*
 * Lists the three ways a message destination can be used, with a display label and serialized text
 * for each.
 */
package com.privavik.eclipse.editor.model.javaee6;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard = "Message Destination Usage")
public enum MessageDestinationUsage {

	@Label(standard = "Consumes")
	@EnumSerialization( primary = "Consumes" )
	CONSUMES,
	
	@Label(standard = "Produces")
	@EnumSerialization( primary = "Produces" )
	PRODUCES,
	
	/**
	 * Written as ConsumesProduces, without the underscore the constant name has.
	 */
	@Label(standard = "Consumes and produces")
	@EnumSerialization( primary = "ConsumesProduces" )
	CONSUMES_PRODUCES;
	
}
