/*
 * Wraps a single HTTP method as a model element, so it can sit in a list, with its value typed by
 * HttpMethodType.
 */
package com.privavik.eclipse.editor.model.j2ee13.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IHttpMethod 
  extends IModelElement
{
  ModelElementType TYPE = new ModelElementType( IHttpMethod.class );
  
  // *** Method ***
  
  @Type( base = HttpMethodType.class )
  @NoDuplicates
  @Label( standard = "HTTP Method Type" )
  @XmlBinding( path = "" )
  
  ValueProperty PROP_HTTP_METHOD = new ValueProperty( TYPE, "HttpMethod" );
  
  Value<HttpMethodType> getHttpMethod();
  /**
   * The two setters accept either raw text or an enum constant for the same property.
   */
  void setHttpMethod( final String value );
  void setHttpMethod( final HttpMethodType value );
}
