/*
 * Describes one web resource collection, made of a required name, at least one url-pattern, and
 * entries that are either http-method or http-method-omission. The id and description come from
 * IIDDescrPart. Both method lists hold the same IHttpMethod type and differ only in the XML
 * element name they bind to. Each list carries an ElementChoiceValidator that names the other list
 * and uses the same message, so the either-or rule is configured on both sides.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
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
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
@Image(path = "icons/jee/web/web-resource-collection.gif")
public interface IWebResourceCollection extends IIDDescrPart, IModelElement {
    
    ModelElementType TYPE = new ModelElementType( IWebResourceCollection.class );

    // *** WebResourceName ***
    
    @XmlBinding(path = "web-resource-name")
    @Label(standard = "web resource name")
    @Required
    ValueProperty PROP_WEB_RESOURCE_NAME = new ValueProperty(TYPE, "WebResourceName");
    
    Value<String> getWebResourceName();
    void setWebResourceName(String value);

    // *** UrlPatterns ***

    @Type(base = IUrlPattern.class)
    @CountConstraint(min = 1)
    @XmlListBinding(mappings = { @XmlListBinding.Mapping(element = "url-pattern", type = IUrlPattern.class) })
    ListProperty PROP_URL_PATTERNS = new ListProperty(TYPE, "UrlPatterns");
    
    /**
     * The list is bound to repeated url-pattern elements. CountConstraint(min = 1) flags an empty
     * list, for example a collection whose only url-pattern was removed.
     */
    ModelElementList<IUrlPattern> getUrlPatterns();
    
    // *** HttpMethods ***
    
    @Type(base = IHttpMethod.class)
    @XmlListBinding(mappings = { @XmlListBinding.Mapping(element = "http-method", type = IHttpMethod.class) })
    @Service(impl = ElementChoiceValidator.class, params = {"HttpMethodOmissions", "You can specify either HTTP Methods or HTTP Method Omissions"})
    ListProperty PROP_HTTP_METHODS = new ListProperty(TYPE, "HttpMethods");
    
    /**
     * Entries are written as http-method elements. The validator receives HttpMethodOmissions as
     * the competing property name, so filling both lists is reported on this list.
     */
    ModelElementList<IHttpMethod> getHttpMethods();
    
    // *** HttpMethodOmissions *** 
    
    @Type(base = IHttpMethod.class)
    @XmlListBinding(mappings = { @XmlListBinding.Mapping(element = "http-method-omission", type = IHttpMethod.class) })
    @Service(impl = ElementChoiceValidator.class, params = {"HttpMethods", "You can specify either HTTP Methods or HTTP Method Omissions"})
    ListProperty PROP_HTTP_METHOD_OMISSIONS = new ListProperty(TYPE, "HttpMethodOmissions");
    
    /**
     * This mirrors HttpMethods with the validator parameter reversed. If the validator were
     * removed from only one of the two lists, the conflict would be reported on one side only.
     */
    ModelElementList<IHttpMethod> getHttpMethodOmissions();
}
