package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <web-resource-collection> descriptor element; its properties are the ones its generated
 * implementation WebResourceCollection reads and writes.
 */
@GenerateImpl
@Label( standard = "web resource collection" )
public interface IWebResourceCollection extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IWebResourceCollection.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @Type( base = IHttpMethod.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "http-method", type = IHttpMethod.class ) } )
    ListProperty PROP_HTTP_METHODS = new ListProperty( TYPE, "HttpMethods" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = IUrlPattern.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "url-pattern", type = IUrlPattern.class ) } )
    ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" );

    @XmlBinding( path = "web-resource-name" )
    ValueProperty PROP_WEB_RESOURCE_NAME = new ValueProperty( TYPE, "WebResourceName" );

    Value<String> getDescription();
    void setDescription( String value );
    ModelElementList<IHttpMethod> getHttpMethods();
    Value<String> getId();
    void setId( String value );
    ModelElementList<IUrlPattern> getUrlPatterns();
    Value<String> getWebResourceName();
    void setWebResourceName( String value );

}
