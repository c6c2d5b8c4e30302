package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * One HTTP method name within a list.
 */
@GenerateImpl

public interface IHttpMethod

    extends IModelElement
    
{
    ModelElementType TYPE = new ModelElementType( IHttpMethod.class );
    
    // *** HttpMethod ***

    @XmlBinding( path = "" )
    @Label( standard = "HTTP method" )
    @Service( impl = PatternValidator.class, params = {"[!-~&&[^\\(\\)\\u003C\\u003E@,;:\\u0022/\\[\\]?=\\{\\}\\\\\\p{Z}]]+", "{0} is not a valid HTTP method name."} )
    @NoDuplicates

    ValueProperty PROP_HTTP_METHOD = new ValueProperty( TYPE, "HttpMethod" );
    
    /**
     * The value is the element's own text because the binding path is empty. The pattern restricts
     * which characters a method name may use, and a name given twice is flagged.
     */
    Value<String> getHttpMethod();
    void setHttpMethod( final String value );
}
