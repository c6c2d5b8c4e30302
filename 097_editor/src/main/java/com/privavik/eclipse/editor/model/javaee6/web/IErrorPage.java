/*
 * Models an error page entry: a required location plus either an error code or an exception class.
 * ErrorCode is checked by a pattern and by an element-choice validator that names ExceptionType as
 * the other choice. ExceptionType is a Java type reference that must resolve to an existing class
 * compatible with java.lang.Throwable. Both choices carry NoDuplicates.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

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
@Image ( path = "icons/jee/web/error-page.gif" )
public interface IErrorPage extends IModelElement, IIDPart
{

    ModelElementType TYPE = new ModelElementType( IErrorPage.class );

    // *** ErrorCode ***

    @XmlBinding( path = "error-code" )
    @Label( standard = "error code" )
    @Services( {
        // The pattern is three digit characters, as in 404. The second service passes
        // ExceptionType as the alternative property together with the message about choosing one
        // of the two.
        @Service( impl = PatternValidator.class, params = { "\\d{3}", "Error code must be 3 digit positive integer." } ),
        @Service( impl = ElementChoiceValidator.class, params = { "ExceptionType", "You can specify either Error Code or Exception Type" } ) } )
    @NoDuplicates
    ValueProperty PROP_ERROR_CODE = new ValueProperty( TYPE, "ErrorCode" );

    // The code is held as plain text; this model does no numeric conversion.
    Value<String> getErrorCode();

    void setErrorCode( String value );

    // *** ExceptionType ***

    @Type( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label( standard = "exception type" )
    @MustExist
    @XmlBinding( path = "exception-type" )
    @JavaTypeConstraint ( type = "java.lang.Throwable", kind = JavaTypeKind.CLASS )
    @NoDuplicates
    ValueProperty PROP_EXCEPTION_TYPE = new ValueProperty( TYPE, "ExceptionType" );

    // ReferenceValue keeps the type name as written and resolves it to a JavaType. MustExist and
    // the constraint mark names that do not resolve, that are not classes, or that are not
    // compatible with java.lang.Throwable.
    ReferenceValue<JavaTypeName, JavaType> getExceptionType();

    void setExceptionType( String value );

    // Sets the name from an already parsed JavaTypeName; the overload above takes raw text.
    void setExceptionType( JavaTypeName value );

    // *** Location ***

    @XmlBinding( path = "location" )
    @Label( standard = "Location" )
    @Required
    @Service( impl = PatternValidator.class, params = { "/.*", "Location is relative to WAR root and must start with a leading '/'." } )
    ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "Location" );

    // Required and matched against "/.*", so a value such as "/errors/404.jsp" fits. No
    // NoDuplicates rule is declared, so several entries may share a location.
    Value<String> getLocation();

    void setLocation( String value );

}
