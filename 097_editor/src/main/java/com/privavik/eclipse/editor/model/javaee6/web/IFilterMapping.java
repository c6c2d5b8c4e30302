/*
 * Models a filter mapping that ties a filter name to URL patterns and servlet names, plus optional
 * dispatcher entries. The name is offered from the FilterName values of the model's Filters list.
 * The two target lists each carry an ElementChoiceValidator that names the other list, so the pair
 * is checked together against the rule stated in their shared message.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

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
@Image ( path = "icons/jee/web/filter-mapping.gif" )
public interface IFilterMapping extends IModelElement, IIDPart
{

    ModelElementType TYPE = new ModelElementType( IFilterMapping.class );

    // *** FilterName ***

    @XmlBinding( path = "filter-name" )
    @Label( standard = "filter name" )
    @Required
    @PossibleValues ( property = "/Filters/FilterName" )
    ValueProperty PROP_FILTER_NAME = new ValueProperty( TYPE, "FilterName" );

    // The path /Filters/FilterName supplies the choices, so a filter declared with the name "auth"
    // appears as an option. Required flags an empty name.
    Value<String> getFilterName();

    void setFilterName( String value );

    // *** UrlPatterns ***

    @Type( base = IUrlPattern.class )
    @Service( impl = ElementChoiceValidator.class, params = { "ServletNames", "no error", "At least one URL Pattern or Servlet Name has to be specified." } )
    @XmlListBinding ( mappings = @XmlListBinding.Mapping( element = "url-pattern", type = IUrlPattern.class ) )
    ListProperty PROP_URL_PATTERNS = new ListProperty( TYPE, "UrlPatterns" );

    // ServletNames is passed as the alternative list, followed by two message strings; the second
    // states that at least one URL pattern or servlet name is needed.
    ModelElementList<IUrlPattern> getUrlPatterns();

    // *** ServletNames ***

    @Type( base = IServletName.class )
    @Service( impl = ElementChoiceValidator.class, params = { "UrlPatterns", "no error", "At least one URL Pattern or Servlet Name has to be specified." } )
    @XmlListBinding ( mappings = @XmlListBinding.Mapping( element = "servlet-name", type = IServletName.class ) )
    ListProperty PROP_SERVLET_NAMES = new ListProperty( TYPE, "ServletNames" );

    // Mirrors the UrlPatterns validator with the roles swapped: it points back at UrlPatterns with
    // the same messages.
    ModelElementList<IServletName> getServletNames();

    // *** Dispatchers ***

    @Type( base = IDispatcher.class )
    @XmlListBinding ( mappings = @XmlListBinding.Mapping( element = "dispatcher", type = IDispatcher.class ) )
    ListProperty PROP_DISPATCHERS = new ListProperty( TYPE, "Dispatchers" );

    // Each dispatcher child becomes one IDispatcher entry. Because IDispatcher's value carries
    // NoDuplicates, repeating FORWARD within this list is flagged.
    ModelElementList<IDispatcher> getDispatchers();

}
