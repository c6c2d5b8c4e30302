/*
 * Models one web-resource-collection inside a security constraint: a required name, a list of URL
 * patterns that must hold at least one entry, and an optional list of HTTP methods. Validation
 * comes only from annotations, so the generated implementation reports an empty name or an empty
 * pattern list and leaves the method list unchecked.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 *  Collection of resources and HTTP methods on them used to map the security constraints to 
 *  resources.  The url-pattern element is used to associate resources to a web-resource-collection.
 *  When no http-method element is defined, the security constraint applies to all HTTP methods.
 */

@GenerateImpl
@Image(path = "icons/jee/web/web-resource-collection.gif")
public interface IWebResourceCollection extends IIDDescrPart, IModelElement {
    
    /**
     * Descriptor for the three properties below, initialized first by declaration order.
     */
    ModelElementType TYPE = new ModelElementType( IWebResourceCollection.class );
    
    // *** PROP_WEB_RESOURCE_NAME ***

    @XmlBinding( path = "web-resource-name" )
    @Label( standard = "web resource name" )
    @Required
    ValueProperty PROP_WEB_RESOURCE_NAME = new ValueProperty( TYPE, "WebResourceName" );
    
    /**
     * Required, so an empty or missing web-resource-name is reported.
     */
    Value< String > getWebResourceName();
    void setWebResourceName( String value );    
    
    // *** PROP_URL_PATTERNS ***

    @Type( base = IUrlPattern.class )
    @CountConstraint( min = 1 )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "url-pattern", type = IUrlPattern.class ) } )
    ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" );

    /**
     * CountConstraint min 1 means zero url-pattern entries is flagged while one or more passes;
     * there is no upper bound.
     */
    ModelElementList< IUrlPattern > getUrlPatterns();
    
    // *** PROP_HTTP_METHODS ***

    @Type( base = IHttpMethod.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "http-method", type = IHttpMethod.class ) } )
    ListProperty PROP_HTTP_METHODS = new ListProperty( TYPE, "HttpMethods" );

    /**
     * May be empty. Each http-method child becomes one IHttpMethod, and no duplicate check is
     * attached to this list.
     */
    ModelElementList< IHttpMethod > getHttpMethods();

}
