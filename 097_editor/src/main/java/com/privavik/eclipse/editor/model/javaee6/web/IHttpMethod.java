package com.privavik.eclipse.editor.model.javaee6.web;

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

@GenerateImpl
public interface IHttpMethod extends IModelElement
{

    ModelElementType TYPE = new ModelElementType( IHttpMethod.class );

    // *** HttpMethod ***

    @XmlBinding( path = "" )
    @Label( standard = "HTTP method" )
    @Service( impl = PatternValidator.class, params = { "[!-~&&[^\\(\\)\\u003C\\u003E@,;:\\u0022/\\[\\]?=\\{\\}\\\\\\p{Z}]]+", "{0} is not a valid HTTP method name." } )
    @NoDuplicates
    ValueProperty PROP_HTTP_METHOD = new ValueProperty( TYPE, "HttpMethod" );

    /**
     * The method name is the element's own text (empty binding path). It is checked against a
     * character-class pattern, and the same name may appear only once in a list.
     */
    Value<String> getHttpMethod();

    void setHttpMethod( String value );

}
