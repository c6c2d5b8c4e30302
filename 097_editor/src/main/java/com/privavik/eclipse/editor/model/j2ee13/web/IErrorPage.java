/*
 * Models one error-page entry of a web descriptor: an error code or an exception type that selects
 * the failure, and the location to serve for it. @GenerateImpl has Sapphire generate the
 * implementation, and each ValueProperty is bound to the child element named in its @XmlBinding.
 * The error code is validated against a pattern and is also tied to ExceptionType through
 * ElementChoiceValidator, which receives that property name and two messages. Location is required
 * and checked by its own pattern.
 */
package com.privavik.eclipse.editor.model.j2ee13.web;

import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.internal.PatternValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/web/error-page.gif" )
public interface IErrorPage extends IModelElement, IIDPart
{
  ModelElementType TYPE = new ModelElementType( IErrorPage.class );
  
  // *** ErrorCode ***
  
  @XmlBinding( path = "error-code" )
  @Label( standard = "error code" )
  @NoDuplicates
  @Services
  ( 
    {
      // The pattern \d{3} describes exactly three digits, so a code such as 404 fits, while 40 or
      // 4040 does not.
      @Service( impl = PatternValidator.class, params = { "\\d{3}", "Error code must be 3 digit positive integer." } ),
      @Service( impl = ElementChoiceValidator.class, params = { "ExceptionType", "You can specify either Error Code or Exception Type", "You have to specify either Error Code or Exception Type" } ) 
    }
  )
  
  ValueProperty PROP_ERROR_CODE = new ValueProperty( TYPE, "ErrorCode" );
  
  Value<String> getErrorCode();
  void setErrorCode( final String value );
  
  // *** ExceptionType ***
  
  @XmlBinding( path = "exception-type" )
  @Type( base = JavaTypeName.class )
  @JavaTypeConstraint( type = "java.lang.Throwable", kind = JavaTypeKind.CLASS )
  @MustExist
  @NoDuplicates
  @Reference( target = JavaType.class )
  @Label( standard = "exception type" )
  
  ValueProperty PROP_EXCEPTION_TYPE = new ValueProperty( TYPE, "ExceptionType" );
  
  ReferenceValue<JavaTypeName,JavaType> getExceptionType();
  /**
   * Sets the name from plain text; the overload below sets the same property from an already
   * parsed JavaTypeName.
   */
  void setExceptionType( final String value );
  void setExceptionType( final JavaTypeName value );
  
  // *** Location ***
  
  @XmlBinding( path = "location" )
  @Required
  @Label( standard = "Location" )
  @Service( impl = PatternValidator.class, params = { "/.*", "Location is relative to WAR root and must start with a leading '/'." } )
  
  ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "Location" );
  
  Value<String> getLocation();
  void setLocation( final String value );

}
