/*
 * Models one filter mapping: a required filter name chosen from names already declared, plus lists
 * of URL patterns, servlet names and dispatchers, each bound to repeated child elements. The
 * URL-pattern and servlet-name lists carry mirror-image validators, each given the other list's
 * name and the same message, so the two lists are validated together.
 */
package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.common.web.IServletName;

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

@GenerateImpl
@Image( path = "icons/jee/web/filter-mapping.gif" )

public interface IFilterMapping

    extends IModelElement, IIDPart
    
{
    ModelElementType TYPE = new ModelElementType( IFilterMapping.class );
    
    // *** FilterName ***

    @XmlBinding( path = "filter-name" )
    @Label( standard = "filter name" )
    @Required
    @PossibleValues( property = "/Filters/FilterName" )

    ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );
    
    /**
     * Candidate names come from the FilterName values reached by the absolute path
     * /Filters/FilterName from the model root, so a filter declared as auth appears as a choice.
     */
    Value<String> getFilterName();
    void setFilterName( final String value );

    // *** UrlPatterns ***

    @Type( base = IUrlPattern.class )
    @Service( impl = ElementChoiceValidator.class, params = { "ServletNames", "no error", "At least one URL Pattern or Servlet Name has to be specified." } )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "url-pattern", type = IUrlPattern.class ) )

    ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" );

    /**
     * The validator receives the sibling list name ServletNames, a no error text as its first
     * message, and the message about needing at least one URL pattern or servlet name; the
     * servlet-name list mirrors this.
     */
    ModelElementList<IUrlPattern> getUrlPatterns();

    // *** ServletNames ***

    @Type( base = IServletName.class )
    @Service( impl = ElementChoiceValidator.class, params = { "UrlPatterns", "no error", "At least one URL Pattern or Servlet Name has to be specified." } )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "servlet-name", type = IServletName.class ) )

    ListProperty PROP_SERVLET_NAMES = new ListProperty( TYPE, "ServletNames" );

    ModelElementList<IServletName> getServletNames();
    
    // *** Dispatchers ***

    @Type( base = IDispatcher.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "dispatcher", type = IDispatcher.class ) )

    ListProperty PROP_DISPATCHERS = new ListProperty( TYPE, "Dispatchers" );

    /**
     * Each dispatcher element becomes an IDispatcher holding one DispatcherType; repeats such as
     * two FORWARD entries are caught by that element's duplicate check.
     */
    ModelElementList<IDispatcher> getDispatchers();
}
