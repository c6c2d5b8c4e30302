/*
 * Describes the root web-fragment element of a Servlet 3.0 fragment descriptor and shares common
 * web content with IWebApp through IWebCommonPart. It adds a name value, checked by
 * PatternValidator with the javaId parameter, and an ordering child element that is reached only
 * through its getter.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.common.internal.PatternValidator;
import com.privavik.eclipse.editor.model.javaee6.web.part.IWebCommonPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

@GenerateImpl
@XmlRootBinding(elementName="web-fragment", namespace="http://java.sun.com/xml/ns/javaee", schemaLocation="http://java.sun.com/xml/ns/javaee/web-fragment_3_0.xsd")
public interface IWebFragment extends IModelElement, IWebCommonPart {
	
    ModelElementType TYPE = new ModelElementType( IWebFragment.class );
    
    // *** Name ***
    
    @Service(impl = PatternValidator.class, params = "javaId")
    @XmlBinding(path = "name")
	@Label(standard = "name")
	ValueProperty PROP_NAME = new ValueProperty(TYPE, "Name");
    
    /**
     * setName accepts any string, because the javaId check is a validation service attached to
     * PROP_NAME and does not run inside the setter.
     */
    Value<String> getName();
    void setName(String value);		
    
    // *** Ordering ***
    
    @Type(base = IOrdering.class)
    @XmlBinding(path = "ordering")
    ImpliedElementProperty PROP_ORDERING = new ImpliedElementProperty(TYPE, "Ordering");
    
    /**
     * As with the absolute ordering on IWebApp, this is an implied element with no setter, so
     * changes go through the returned IOrdering.
     */
    IOrdering getOrdering();
}
