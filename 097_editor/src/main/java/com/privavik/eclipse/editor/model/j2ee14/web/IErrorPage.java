/*
 * Models one error-page entry that maps an error code or an exception class to a location in the
 * web application. Each property pairs its XML binding with validation annotations, and Sapphire
 * generates the implementation from them. The rule tying error code and exception type together is
 * declared only on the error-code property.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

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

/**
 * Model for &lt;error-page&gt; type
 */
@GenerateImpl
@Image( path = "icons/jee/web/error-page.gif" )
public interface IErrorPage extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IErrorPage.class );

    @XmlBinding ( path = "error-code" )
    @Label ( standard = "error code" )
    @Services (
        value = 
        {
            @Service
            (
                impl = PatternValidator.class,
                params =
                {
                    "\\d{3}", "Error code must be 3 digit positive integer."
                }
            ),
            @Service
            (
                impl = ElementChoiceValidator.class,
                params =
                {
                  "ExceptionType", "You can specify either Error Code or Exception Type",
                  "You have to specify either Error Code or Exception Type"     
                }
            )
        }
    )    
    @NoDuplicates
    ValueProperty PROP_ERROR_CODE = new ValueProperty( TYPE, "ErrorCode" );
    
    /**
     * ErrorCode is checked by two services: the pattern \d{3} with its message, so "404" is
     * accepted and "40" rejected, and a choice validator given the sibling property ExceptionType
     * and two messages. ExceptionType declares no such service itself, so in this file this is the
     * only place the pairing is set.
     */
    Value<String> getErrorCode();
    
    void setErrorCode( String value );

    // ***************************************************

    @Type ( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label ( standard = "exception type" )
    @MustExist
    @XmlBinding ( path = "exception-type" )
    @NoDuplicates
    @JavaTypeConstraint ( type = "java.lang.Throwable", kind = JavaTypeKind.CLASS )
    ValueProperty PROP_EXCEPTION_TYPE = new ValueProperty( TYPE, "ExceptionType" );

    ReferenceValue<JavaTypeName, JavaType> getExceptionType();

    /**
     * The String setter accepts any text, so an unresolvable or non-Throwable name is stored and
     * only reported by validation.
     */
    void setExceptionType( String value );
    void setExceptionType( JavaTypeName value );
    
    // ***************************************************

    @XmlBinding ( path = "location" )
    @Label ( standard = "Location" )
    @Required
    @Service ( impl = PatternValidator.class, params = { "/.*", "Location is relative to WAR root and must start with a leading '/'." } )
    ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "Location" );

    /**
     * Location is required and must match "/.*", so "/error.jsp" is accepted while "error.jsp" is
     * rejected.
     */
    Value<String> getLocation();
    void setLocation( String value );

}
