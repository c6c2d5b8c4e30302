/*
 * Describes a cookie configuration element with seven value properties, each bound to one child
 * element: name, domain, path, comment, http-only, secure and max-age. Getters return Value
 * wrappers and setters write the value back. The two flags are typed as TrueFalse, the age as
 * Integer and the rest as strings, and only the name and the age declare defaults.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
public interface ICookieConfig extends IIDPart, IModelElement
{

    ModelElementType TYPE = new ModelElementType( ICookieConfig.class );

    // *** CookieName ***

    @XmlBinding( path = "name" )
    @Label( standard = "name" )
    @DefaultValue( text = "JSESSIONID" )
    ValueProperty PROP_COOKIE_NAME = new ValueProperty( TYPE, "CookieName" );

    /**
     * When the name child is absent, the value falls back to the declared default text JSESSIONID.
     */
    Value<String> getCookieName();

    void setCookieName( String value );

    // *** CookieDomain ***

    @XmlBinding( path = "domain" )
    @Label( standard = "domain" )
    ValueProperty PROP_COOKIE_DOMAIN = new ValueProperty( TYPE, "CookieDomain" );

    /**
     * No default is declared for the domain, nor for the path or comment below.
     */
    Value<String> getCookieDomain();

    void setCookieDomain( String value );

    // *** Path ***

    @XmlBinding( path = "path" )
    @Label( standard = "path" )
    ValueProperty PROP_PATH = new ValueProperty( TYPE, "Path" );

    Value<String> getPath();

    void setPath( String value );

    // *** Comment ***

    @XmlBinding( path = "comment" )
    @Label( standard = "comment" )
    ValueProperty PROP_COMMENT = new ValueProperty( TYPE, "Comment" );

    Value<String> getComment();

    void setComment( String value );

    // *** HttpOnly ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "http-only" )
    @Label( standard = "mark as HTTP only" )
    ValueProperty PROP_HTTP_ONLY = new ValueProperty( TYPE, "HttpOnly" );

    /**
     * Typed as TrueFalse, so the http-only text is read as that enum rather than a String.
     */
    Value<TrueFalse> getHttpOnly();

    /**
     * Takes raw text; the overload below takes a TrueFalse constant. The secure flag follows the
     * same pattern.
     */
    void setHttpOnly( String value );

    void setHttpOnly( TrueFalse value );

    // *** Secure ***

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "secure" )
    @Label( standard = "mark as secure" )
    ValueProperty PROP_SECURE = new ValueProperty( TYPE, "Secure" );

    Value<TrueFalse> getSecure();

    void setSecure( String value );

    void setSecure( TrueFalse value );

    // *** MaxAge ***

    @Type( base = Integer.class )
    @XmlBinding( path = "max-age" )
    @Label( standard = "max age" )
    @DefaultValue( text = "-1" )
    ValueProperty PROP_MAX_AGE = new ValueProperty( TYPE, "MaxAge" );

    /**
     * Read as an Integer; with no max-age child the declared default -1 applies, while text such
     * as "3600" reads as 3600.
     */
    Value<Integer> getMaxAge();

    /**
     * Takes the age as text; the overload below takes an Integer.
     */
    void setMaxAge( String value );

    void setMaxAge( Integer value );

}
