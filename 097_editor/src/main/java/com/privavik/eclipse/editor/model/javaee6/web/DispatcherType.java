/*
 * Lists the five dispatcher values an IDispatcher element can hold. Each is serialized as its
 * exact upper-case constant name with case-sensitive matching, so text such as "forward" does not
 * resolve to FORWARD.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "Dispatcher type" )
public enum DispatcherType
{
    @Label( standard = "FORWARD" ) @EnumSerialization( primary = "FORWARD", caseSensitive = true ) FORWARD,
    @Label( standard = "INCLUDE" ) @EnumSerialization( primary = "INCLUDE", caseSensitive = true ) INCLUDE,
    @Label( standard = "REQUEST" ) @EnumSerialization( primary = "REQUEST", caseSensitive = true ) REQUEST,
    @Label( standard = "ASYNC" )   @EnumSerialization( primary = "ASYNC",   caseSensitive = true ) ASYNC,
    @Label( standard = "ERROR" )   @EnumSerialization( primary = "ERROR",   caseSensitive = true ) ERROR
}
