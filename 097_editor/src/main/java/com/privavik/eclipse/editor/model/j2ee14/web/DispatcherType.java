/*
 * Lists the four dispatcher values a dispatcher element may hold, each read from and written to
 * XML as its exact upper-case name.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label ( standard = "Dispatcher type" )
public enum DispatcherType 
{
    // Because serialization is case-sensitive, text such as "forward" does not parse to FORWARD.
    @Label ( standard = "FORWARD" ) @EnumSerialization ( primary = "FORWARD", caseSensitive = true ) FORWARD,
    @Label ( standard = "INCLUDE" ) @EnumSerialization ( primary = "INCLUDE", caseSensitive = true ) INCLUDE,
    @Label ( standard = "REQUEST" ) @EnumSerialization ( primary = "REQUEST", caseSensitive = true ) REQUEST,
    @Label ( standard = "ERROR" ) @EnumSerialization ( primary = "ERROR", caseSensitive = true ) ERROR
}
