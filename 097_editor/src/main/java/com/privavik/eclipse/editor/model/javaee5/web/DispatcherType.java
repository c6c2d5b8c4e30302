/*
 * Lists the four dispatcher kinds a filter mapping can name; each constant is labelled and
 * serialized as its own upper-case name, matched case-sensitively, so forward in lower case does
 * not parse.
 */
package com.privavik.eclipse.editor.model.javaee5.web;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "Dispatcher type" )

public enum DispatcherType

{
	@Label( standard = "FORWARD" )
	@EnumSerialization( primary = "FORWARD", caseSensitive = true )
	FORWARD,

	@Label( standard = "INCLUDE" )
	@EnumSerialization( primary = "INCLUDE", caseSensitive = true )
	INCLUDE,

	@Label( standard = "REQUEST" )
	@EnumSerialization( primary = "REQUEST", caseSensitive = true )
	REQUEST,

	@Label( standard = "ERROR" )
	@EnumSerialization( primary = "ERROR", caseSensitive = true )
	ERROR
	
}
