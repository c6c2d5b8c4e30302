/*
 * Models one listener entry of a web descriptor; it holds only the listener class name, bound to
 * the listener-class child element and resolved to a Java type.
 */
package com.privavik.eclipse.editor.model.j2ee13.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface IListener extends IModelElement, IIDPart
{
  ModelElementType TYPE = new ModelElementType( IListener.class );
  
  // *** Listener Class ***
  
  @XmlBinding( path = "listener-class" )
  @MustExist
  @Type( base = JavaTypeName.class )
  @Reference( target = JavaType.class )
  @Label( standard = "listener class" )
  @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
  
  ValueProperty PROP_LISTENER_CLASS = new ValueProperty( TYPE, "ListenerClass" );
  
  ReferenceValue<JavaTypeName,JavaType> getListenerClass();
  /**
   * Sets the class from raw text; the next overload takes a parsed JavaTypeName.
   */
  void setListenerClass( final String value );
  void setListenerClass( final JavaTypeName value );
}
