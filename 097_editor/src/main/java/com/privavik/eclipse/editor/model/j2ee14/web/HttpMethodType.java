/*
 * Lists the seven HTTP method names an http-method element may hold, each serialized as its exact
 * upper-case name.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label ( standard = "HTTP Method Type" )
public enum HttpMethodType 
{
    // With caseSensitive set, only "GET" maps to GET, so a lower-case method in the XML does not
    // resolve to any constant.
    @Label ( standard = "GET" ) @EnumSerialization ( primary = "GET", caseSensitive = true ) GET,
    @Label ( standard = "POST" ) @EnumSerialization ( primary = "POST", caseSensitive = true ) POST,
    @Label ( standard = "PUT" ) @EnumSerialization ( primary = "PUT", caseSensitive = true ) PUT,
    @Label ( standard = "DELETE" ) @EnumSerialization ( primary = "DELETE", caseSensitive = true ) DELETE,
    @Label ( standard = "HEAD" ) @EnumSerialization ( primary = "HEAD", caseSensitive = true ) HEAD,
    @Label ( standard = "OPTIONS" ) @EnumSerialization ( primary = "OPTIONS", caseSensitive = true ) OPTIONS,
    @Label ( standard = "TRACE" ) @EnumSerialization ( primary = "TRACE", caseSensitive = true ) TRACE
}
