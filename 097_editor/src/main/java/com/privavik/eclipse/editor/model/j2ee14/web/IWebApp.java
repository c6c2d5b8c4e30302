/*
 * Root of the web application model: it binds to the web-app element and exposes each top-level
 * section of the descriptor as a property, while description, JNDI reference and security role
 * properties come from the extended interfaces. Repeatable sections are list properties in which
 * each entry maps to one child element. Single sections are either handles, which can be empty, or
 * implied elements, which the getter returns directly. Other types reach into this tree by path,
 * as IServletMapping does through /Servlets/ServletName, so property names here are part of that
 * link.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IListener;
import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.ISecurityRolesPart;
import com.privavik.eclipse.editor.model.common.web.ILoginConfig;
import com.privavik.eclipse.editor.model.common.web.IMimeMapping;
import com.privavik.eclipse.editor.model.common.web.IWelcomeFileList;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestination;
import com.privavik.eclipse.editor.model.j2ee14.jsp.IJspConfig;
import com.privavik.eclipse.editor.model.j2ee14.part.IJNDIEnvironmentRefsGroup;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;

/**
 *  The web-app element is the root of the deployment descriptor for a web
 *  application.
 */
 
@GenerateImpl
@XmlRootBinding( namespace = "http://java.sun.com/xml/ns/j2ee", schemaLocation = "http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd", elementName = "web-app" )
public interface IWebApp extends IModelElement, IDescriptionGroup, IJNDIEnvironmentRefsGroup, ISecurityRolesPart {

    /**
     * Every property below registers with this descriptor, and declaring it first sets it before
     * they do.
     */
    ModelElementType TYPE = new ModelElementType( IWebApp.class );

	// *** PROP_DISTRIBUTABLE ***

	@Type( base = IEmpty.class )
	@XmlElementBinding( mappings = { @XmlElementBinding.Mapping( element = "distributable", type = IEmpty.class ) } )
	@Label( standard = "distributable" )
	ElementProperty PROP_DISTRIBUTABLE = new ElementProperty( TYPE, "Distributable" );
    
	/**
	 * distributable carries no content, so whether the handle holds an IEmpty element is the whole
	 * setting: an element present marks the application distributable, and none means it is not.
	 */
	ModelElementHandle< IEmpty > getDistributable();
	
    // *** PROP_CONTEXT_PARAMS ***

    @Type( base = IParamValue.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "context-param", type = IParamValue.class ) } )
    ListProperty PROP_CONTEXT_PARAMS = new ListProperty( TYPE, "ContextParams" );

    /**
     * Each context-param child becomes an IParamValue, the same type IServlet uses for init-param.
     */
    ModelElementList<IParamValue> getContextParams();

    // *** PROP_FILTERS ***

    @Type( base = IFilter.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "filter", type = IFilter.class ) } )
    ListProperty PROP_FILTERS = new ListProperty( TYPE, "Filters" );

    /**
     * Each filter child becomes one IFilter entry.
     */
    ModelElementList<IFilter> getFilters();

    // *** PROP_FILTER_MAPPINGS ***

    @Type( base = IFilterMapping.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "filter-mapping", type = IFilterMapping.class ) } )
    ListProperty PROP_FILTER_MAPPINGS = new ListProperty( TYPE, "FilterMappings" );

    /**
     * Each filter-mapping child becomes one IFilterMapping entry, kept in a list separate from the
     * filters.
     */
    ModelElementList<IFilterMapping> getFilterMappings();

    // *** PROP_LISTENERS ***

    @Type( base = IListener.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "listener", type = IListener.class ) } )
    ListProperty PROP_LISTENERS = new ListProperty( TYPE, "Listeners" );

    ModelElementList< IListener > getListeners();
    
    // *** PROP_SERVLETS ***

    @Type( base = IServlet.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "servlet", type = IServlet.class ) } )
    ListProperty PROP_SERVLETS = new ListProperty( TYPE, "Servlets" );

    /**
     * The name of this list, Servlets, is the first step of the path IServletMapping uses to offer
     * servlet names, so renaming it changes those choices.
     */
    ModelElementList< IServlet > getServlets();
    
    // *** PROP_SERVLET_MAPPINGS ***

    @Type( base = IServletMapping.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "servlet-mapping", type = IServletMapping.class ) } )
    ListProperty PROP_SERVLET_MAPPINGS = new ListProperty( TYPE, "ServletMappings" );

    /**
     * Servlet mappings are a list separate from the servlets, and each mapping links to a servlet
     * only by name, not by object reference.
     */
    ModelElementList< IServletMapping > getServletMappings();
    
    // *** PROP_SESSION_CONFIG ***

    @Type( base = ISessionConfig.class )
    @XmlBinding( path = "session-config" )
    ImpliedElementProperty PROP_SESSION_CONFIG = new ImpliedElementProperty( TYPE, "SessionConfig" );

    /**
     * As an implied element, this getter returns an ISessionConfig directly instead of a handle,
     * so callers do not unwrap a possibly empty holder.
     */
    ISessionConfig getSessionConfig();
    
    // *** PROP_MIME_MAPPINGS ***

    @Type( base = IMimeMapping.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "mime-mapping", type = IMimeMapping.class ) } )
    ListProperty PROP_MIME_MAPPINGS = new ListProperty( TYPE, "MimeMappings" );

    /**
     * Each mime-mapping child becomes one IMimeMapping entry.
     */
    ModelElementList< IMimeMapping > getMimeMappings();
    
    // *** PROP_WELCOME_FILE_LIST ***

    @Type( base = IWelcomeFileList.class )
    @XmlBinding( path = "welcome-file-list" )
    ImpliedElementProperty PROP_WELCOME_FILE_LIST = new ImpliedElementProperty( TYPE, "WelcomeFileList" );

    /**
     * Also implied, so the welcome file list is returned for reading and editing like session
     * config rather than through a handle.
     */
    IWelcomeFileList getWelcomeFileList();
    
    // *** PROP_ERROR_PAGES ***

    @Type( base = IErrorPage.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "error-page", type = IErrorPage.class ) } )
    ListProperty PROP_ERROR_PAGES = new ListProperty( TYPE, "ErrorPages" );

    /**
     * Each error-page child becomes one IErrorPage entry.
     */
    ModelElementList< IErrorPage > getErrorPages();
    
    // *** PROP_JSP_CONFIG ***

    @Type( base = IJspConfig.class )
    @XmlBinding( path = "jsp-config" )
    @Documentation( content = "The jsp-configType is used to provide global configuration information for the JSP files in a web application. It has two subelements, taglib and jsp-property-group." )
    ImpliedElementProperty PROP_JSP_CONFIG = new ImpliedElementProperty( TYPE, "JspConfig" );

    /**
     * Implied JSP configuration; the Documentation annotation supplies the help text for this
     * property.
     */
    IJspConfig getJspConfig();
    
    // *** PROP_SECURITY_CONSTRAINTS ***

    @Type( base = ISecurityConstraint.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "security-constraint", type = ISecurityConstraint.class ) } )
    ListProperty PROP_SECURITY_CONSTRAINTS = new ListProperty( TYPE, "SecurityConstraints" );

    /**
     * Security constraints list; the security roles themselves come from ISecurityRolesPart.
     */
    ModelElementList< ISecurityConstraint > getSecurityConstraints();
    
    // *** PROP_LOGIN_CONFIG ***

    @Type( base = ILoginConfig.class )
    @XmlBinding( path = "login-config" )
    ImpliedElementProperty PROP_LOGIN_CONFIG = new ImpliedElementProperty( TYPE, "LoginConfig" );

    /**
     * Login configuration is implied like session config, so it is a single element returned
     * without a handle.
     */
    ILoginConfig getLoginConfig();
    
    // *** PROP_MESSAGE_DESTINATIONS ***

    @Type( base = IMessageDestination.class )
    @XmlListBinding( mappings = 
        { @XmlListBinding.Mapping( element = "message-destination", type = IMessageDestination.class ) } )
    ListProperty PROP_MESSAGE_DESTINATIONS = new ListProperty( TYPE, "MessageDestinations" );

    /**
     * Each message-destination child becomes one IMessageDestination.
     */
    ModelElementList< IMessageDestination > getMessageDestinations();
    
    // *** PROP_LOCALE_ENCODING_MAPPING_LIST ***

    @Type( base = ILocaleEncodingMappingList.class )
    @XmlBinding( path = "locale-encoding-mapping-list" )
    ImpliedElementProperty PROP_LOCALE_ENCODING_MAPPING_LIST = new ImpliedElementProperty( TYPE, "LocaleEncodingMappingList" );

    /**
     * Implied locale encoding mapping list, bound to locale-encoding-mapping-list.
     */
    ILocaleEncodingMappingList getLocaleEncodingMappingList();

    // *** PROP_VERSION ***
    
    @XmlBinding( path = "@version" )
    @ReadOnly
    @Label(standard = "Web Application version")
    ValueProperty PROP_VERSION = new ValueProperty(TYPE, "Version");

    /**
     * Read from the version attribute of web-app. It is ReadOnly and has no setter, so this model
     * shows the version but offers no way to change it.
     */
    Value<String> getVersion();

}
