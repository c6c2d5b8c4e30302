/*
 * Models one http-method element whose own text, parsed as an HttpMethodType, is its only
 * property.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model for &lt;http-method&gt; type
 */
@GenerateImpl
public interface IHttpMethod extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IHttpMethod.class );

    // *** HttpMethod ***

    @Type ( base = HttpMethodType.class )
    @XmlBinding ( path = "" )
    @Label ( standard = "HTTP Method Type" )
    @NoDuplicates
    ValueProperty PROP_HTTP_METHOD = new ValueProperty( TYPE, "HttpMethod" );

    Value<HttpMethodType> getHttpMethod();
    /**
     * This setter stores text unchecked, while the enum setter writes the constant's exact name.
     */
    void setHttpMethod( String value );
    void setHttpMethod( HttpMethodType value );

}
