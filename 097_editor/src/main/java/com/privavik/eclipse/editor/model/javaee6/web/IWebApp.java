/*
 * Describes the root web-app element of a Servlet 3.0 deployment descriptor, bound to the javaee
 * namespace and the web-app_3_0 schema location. It inherits the content it shares with web
 * fragments from IWebCommonPart. It adds a module-name text value and an absolute-ordering child
 * element.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.javaee6.web.part.IWebCommonPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

@GenerateImpl
@XmlRootBinding(namespace = "http://java.sun.com/xml/ns/javaee",
				schemaLocation = "http://java.sun.com/xml/ns/javaee/web-app_3_0.xsd",
				elementName = "web-app")
public interface IWebApp extends IModelElement, IWebCommonPart {
	
    ModelElementType TYPE = new ModelElementType( IWebApp.class );
    
    // *** ModuleName ***

    @XmlBinding(path = "module-name")
    @Label(standard = "module name")
    ValueProperty PROP_MODULE_NAME = new ValueProperty(TYPE, "ModuleName");
    
    Value<String> getModuleName();
    void setModuleName(String value);
    
    // *** AbsoluteOrdering ***
    
    @Type(base = IAbsoluteOrdering.class)
	@XmlBinding(path = "absolute-ordering")
    ImpliedElementProperty PROP_ABSOLUTE_ORDERING = new ImpliedElementProperty(TYPE, "AbsoluteOrdering");
    
    /**
     * An ImpliedElementProperty exposes only this getter and no setter, so callers change the
     * ordering by editing the returned element rather than by replacing it.
     */
    IAbsoluteOrdering getAbsoluteOrdering();
}
