/*
 * Enumerates the HTTP methods a model value may hold; for each constant, the display label and the
 * serialized text both equal the constant name.
 */
package com.privavik.eclipse.editor.model.j2ee13.web;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "HTTP Method Type" )
public enum HttpMethodType 
{  
  /**
   * Serialization is case-sensitive, so the text must match exactly: GET maps to this constant,
   * while get does not.
   */
  @Label( standard = "GET" )
  @EnumSerialization( primary = "GET", caseSensitive = true ) 
  GET,
  
  @Label( standard = "POST" )
  @EnumSerialization( primary = "POST", caseSensitive = true ) 
  POST,
  
  @Label( standard = "PUT" )
  @EnumSerialization( primary = "PUT", caseSensitive = true ) 
  PUT,
  
  @Label( standard = "DELETE" )
  @EnumSerialization( primary = "DELETE", caseSensitive = true ) 
  DELETE,
  
  @Label( standard = "HEAD" )
  @EnumSerialization( primary = "HEAD", caseSensitive = true ) 
  HEAD,
  
  @Label( standard = "OPTIONS" )
  @EnumSerialization( primary = "OPTIONS", caseSensitive = true ) 
  OPTIONS,
  
  @Label( standard = "TRACE" )
  @EnumSerialization( primary = "TRACE", caseSensitive = true ) 
  TRACE;
}
