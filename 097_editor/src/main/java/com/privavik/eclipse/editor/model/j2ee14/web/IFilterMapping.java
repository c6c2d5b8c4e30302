/*
 * Models one filter-mapping entry that applies a named filter to URL patterns or a servlet,
 * optionally limited to listed dispatcher kinds. Filter and servlet names offer choices read from
 * the root's Filters and Servlets lists. URL pattern and servlet name each carry a choice
 * validator naming the other, so the either-or rule is declared from both sides.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model for &lt;filter-mapping&gt; base model type
 */
@GenerateImpl
@Image( path="icons/jee/web/filter-mapping.gif" )
public interface IFilterMapping extends IModelElement, IIDPart
{
    ModelElementType TYPE = new ModelElementType( IFilterMapping.class );

    // *** FilterName ***
    
    @XmlBinding ( path = "filter-name" )
    @Label ( standard = "filter name" )
    @Required
    @PossibleValues ( property = "/Filters/FilterName" )
    ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );

    /**
     * Required, with choices drawn from the FilterName of each entry in the root's Filters list,
     * so the mapping refers to its filter by name rather than holding the filter element.
     */
    Value<String> getFilterName();

    void setFilterName( String value );

    // *** UrlPattern ***

    @XmlBinding ( path = "url-pattern" )
    @Label ( standard = "URL pattern" )
    @Service
    (
        impl = ElementChoiceValidator.class,
        params =
        {
          "ServletName", "You must specify either URL Pattern or Servlet Name",
          "You must specify either URL Pattern or Servlet Name"      
        }
    )
    ValueProperty PROP_URL_PATTERN = new ValueProperty( TYPE, "UrlPattern" );
    
    Value<String> getUrlPattern();

    void setUrlPattern( String value );
    
    // *** ServletName ***
    
    @XmlBinding ( path = "servlet-name" )
    @Label ( standard = "servlet name" )
    @PossibleValues ( property = "/Servlets/ServletName" )
    @Service
    (
        impl = ElementChoiceValidator.class,
        params =
        {
          "UrlPattern", "You must specify either URL Pattern or Servlet Name",
          "You must specify either URL Pattern or Servlet Name"      
        }
    )
    ValueProperty PROP_SERVLET_NAME = new ValueProperty( TYPE, "ServletName" );

    /**
     * Choices come from the ServletName of each entry under /Servlets, and the validator mirrors
     * UrlPattern's with the named property swapped.
     */
    Value<String> getServletName();

    void setServletName( String value );
    
    // *** Dispatchers ***

    @XmlListBinding 
    (
         mappings =
         {
             @XmlListBinding.Mapping( element = "dispatcher", type = IDispatcher.class ) 
         }
    )
    @Type ( base = IDispatcher.class )
    ListProperty PROP_DISPATCHERS = new ListProperty( TYPE, "Dispatchers" );

    ModelElementList<IDispatcher> getDispatchers();
    
}
