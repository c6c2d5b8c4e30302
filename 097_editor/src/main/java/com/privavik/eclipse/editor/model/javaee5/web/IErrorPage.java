/*
 * Models one error page entry: an error code or an exception type, plus a required location, each
 * bound to a child XML element. The code and exception-type properties each carry a validator that
 * names the other, so the choice between them is checked as a pair. Both also flag values repeated
 * across entries. A generated implementation backs the getters and setters.
 */
package com.privavik.eclipse.editor.model.javaee5.web;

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

public interface IErrorPage

    extends IModelElement, IIDPart
    
{
    ModelElementType TYPE = new ModelElementType( IErrorPage.class );

    // *** ErrorCode ***

    @XmlBinding( path = "error-code" )
    @Label( standard = "error code" )
	@Services
	(
		{
			// The first validator receives a pattern of exactly three digits, so 404 fits and 40
			// does not; the second receives the sibling property name ExceptionType and two
			// messages for the pair.
			@Service
			(
				impl = PatternValidator.class,
				params = { "\\d{3}", "Error code must be 3 digit positive integer." }
			),
			@Service
			(
				impl = ElementChoiceValidator.class,
				params = { "ExceptionType", "You can specify either Error Code or Exception Type", "You have to specify either Error Code or Exception Type" }
			)
		}
	)
    @NoDuplicates

    ValueProperty PROP_ERROR_CODE = new ValueProperty( TYPE, "ErrorCode" );

    Value<String> getErrorCode();
    void setErrorCode( final String value );
    
    // *** ExceptionType ***

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @Label( standard = "exception type" )
    @MustExist
    @XmlBinding( path = "exception-type" )
    @NoDuplicates
    @JavaTypeConstraint( type = "java.lang.Throwable", kind = JavaTypeKind.CLASS )
    
    ValueProperty PROP_EXCEPTION_TYPE = new ValueProperty( TYPE, "ExceptionType" );
    
    /**
     * Resolves the stored class name to a Java type, which must exist and be a class assignable to
     * java.lang.Throwable, e.g. java.io.IOException.
     */
    ReferenceValue<JavaTypeName, JavaType> getExceptionType();
    void setExceptionType( final String value );
    void setExceptionType( final JavaTypeName value );
    
    // *** Location ***
    
    @XmlBinding( path = "location" )
    @Label( standard = "Location" )
    @Required
    @Service( impl = PatternValidator.class, params = { "/.*", "Location is relative to WAR root and must start with a leading '/'." } )

    ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "Location" );
    
    /**
     * Required, and the pattern asks for a leading slash: /error.jsp fits, error.jsp does not.
     */
    Value<String> getLocation();
    void setLocation( final String value );
}
