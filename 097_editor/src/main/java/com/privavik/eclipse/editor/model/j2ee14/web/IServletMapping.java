/*
 * Models a servlet-mapping entry that pairs a servlet name with a URL pattern. Both values are
 * required, and the name is offered from the servlet names already declared in the web
 * application.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Identifies mappings between servlets and the URLs that invoke them.
 */

@GenerateImpl
@Image(path = "icons/jee/web/servlet-mapping.gif")
public interface IServletMapping extends IIDPart, IModelElement {

    /**
     * Type descriptor passed to both property constants, declared first so it is initialized
     * before them.
     */
    ModelElementType TYPE = new ModelElementType( IServletMapping.class );
    
    // *** PROP_SERVLET_NAME ***

    @XmlBinding( path = "servlet-name" )
    @Label( standard = "servlet name" )
    @Required
    @PossibleValues( property = "/Servlets/ServletName" )
    ValueProperty PROP_SERVLET_NAME = new ValueProperty( TYPE, "ServletName" );
    
    /**
     * The possible-values path /Servlets/ServletName starts at the model root, so the choices come
     * from the ServletName of each IServlet in the Servlets list of IWebApp. Renaming either
     * property changes what this path finds.
     */
    Value< String > getServletName();
    void setServletName( String value );
    
    // *** PROP_URL_PATTERN ***

    @XmlBinding( path = "url-pattern" )
    @Label( standard = "URL pattern" )
    @Required
    ValueProperty PROP_URL_PATTERN = new ValueProperty( TYPE, "UrlPattern" );
    
    /**
     * Required, so an empty url-pattern is reported; no format check is attached to it.
     */
    Value< String > getUrlPattern();
    void setUrlPattern( String value );

}
