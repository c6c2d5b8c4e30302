package com.privavik.eclipse.editor.model.j2ee13.web;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 * Servlet 2.3 web application descriptor (web.xml): the 2.3 filters, listeners, error pages and security constraints.
 */
@XmlRootBinding( elementName = "web-app" )
public interface IWebApp extends com.privavik.eclipse.editor.model.stub.IWebApp
{
    ModelElementType TYPE = new ModelElementType( IWebApp.class );

    // *** Filters ***

    @Type( base = IFilter.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "filter", type = IFilter.class ) } )
    ListProperty PROP_FILTERS = new ListProperty( TYPE, "Filters" );

    ModelElementList<IFilter> getFilters();

    // *** FilterMappings ***

    @Type( base = IFilterMapping.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "filter-mapping", type = IFilterMapping.class ) } )
    ListProperty PROP_FILTER_MAPPINGS = new ListProperty( TYPE, "FilterMappings" );

    ModelElementList<IFilterMapping> getFilterMappings();

    // *** Listeners ***

    @Type( base = IListener.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "listener", type = IListener.class ) } )
    ListProperty PROP_LISTENERS = new ListProperty( TYPE, "Listeners" );

    ModelElementList<IListener> getListeners();

    // *** ErrorPages ***

    @Type( base = IErrorPage.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "error-page", type = IErrorPage.class ) } )
    ListProperty PROP_ERROR_PAGES = new ListProperty( TYPE, "ErrorPages" );

    ModelElementList<IErrorPage> getErrorPages();

    // *** SecurityConstraints ***

    @Type( base = ISecurityConstraint.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-constraint", type = ISecurityConstraint.class ) } )
    ListProperty PROP_SECURITY_CONSTRAINTS = new ListProperty( TYPE, "SecurityConstraints" );

    ModelElementList<ISecurityConstraint> getSecurityConstraints();
}
