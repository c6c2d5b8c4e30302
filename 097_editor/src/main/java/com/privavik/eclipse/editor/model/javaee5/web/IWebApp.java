package com.privavik.eclipse.editor.model.javaee5.web;

import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IListener;
import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.part.IDescriptionGroup;
import com.privavik.eclipse.editor.model.common.part.ISecurityRolesPart;
import com.privavik.eclipse.editor.model.common.web.ILoginConfig;
import com.privavik.eclipse.editor.model.common.web.IMimeMapping;
import com.privavik.eclipse.editor.model.common.web.IWelcomeFileList;
import com.privavik.eclipse.editor.model.javaee5.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee5.IEJBRef;
import com.privavik.eclipse.editor.model.javaee5.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee5.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestination;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceRef;
import com.privavik.eclipse.editor.model.javaee5.jsp.IJspConfig;
import com.privavik.eclipse.editor.model.javaee5.webservices.IServiceRef;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <web-app> descriptor element; its properties are the ones its generated
 * implementation WebApp reads and writes.
 */
@GenerateImpl
@Label( standard = "web app" )
public interface IWebApp extends IModelElement, IDescriptionGroup, ISecurityRolesPart
{
    ModelElementType TYPE = new ModelElementType( IWebApp.class );

    @Type( base = IParamValue.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "context-param", type = IParamValue.class ) } )
    ListProperty PROP_CONTEXT_PARAMS = new ListProperty( TYPE, "ContextParams" );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "display-name" )
    ValueProperty PROP_DISPLAY_NAME = new ValueProperty( TYPE, "DisplayName" );

    @Type( base = IEmpty.class )
    @XmlBinding( path = "distributable" )
    ElementProperty PROP_DISTRIBUTABLE = new ElementProperty( TYPE, "Distributable" );

    @Type( base = IEJBLocalRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-local-ref", type = IEJBLocalRef.class ) } )
    ListProperty PROP_EJB_LOCAL_REFS = new ListProperty( TYPE, "EjbLocalRefs" );

    @Type( base = IEJBRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "ejb-ref", type = IEJBRef.class ) } )
    ListProperty PROP_EJB_REFS = new ListProperty( TYPE, "EjbRefs" );

    @Type( base = IEnvEntry.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "env-entry", type = IEnvEntry.class ) } )
    ListProperty PROP_ENV_ENTRIES = new ListProperty( TYPE, "EnvEntries" );

    @Type( base = IErrorPage.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "error-page", type = IErrorPage.class ) } )
    ListProperty PROP_ERROR_PAGES = new ListProperty( TYPE, "ErrorPages" );

    @Type( base = IFilterMapping.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "filter-mapping", type = IFilterMapping.class ) } )
    ListProperty PROP_FILTER_MAPPINGS = new ListProperty( TYPE, "FilterMappings" );

    @Type( base = IFilter.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "filter", type = IFilter.class ) } )
    ListProperty PROP_FILTERS = new ListProperty( TYPE, "Filters" );

    @Type( base = IIcon.class )
    @XmlBinding( path = "icon" )
    ImpliedElementProperty PROP_ICON = new ImpliedElementProperty( TYPE, "Icon" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = IJspConfig.class )
    @XmlBinding( path = "jsp-config" )
    ImpliedElementProperty PROP_JSP_CONFIG = new ImpliedElementProperty( TYPE, "JspConfig" );

    @Type( base = IListener.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "listener", type = IListener.class ) } )
    ListProperty PROP_LISTENERS = new ListProperty( TYPE, "Listeners" );

    @Type( base = ILocaleEncodingMappingList.class )
    @XmlBinding( path = "locale-encoding-mapping-list" )
    ImpliedElementProperty PROP_LOCALE_ENCODING_MAPPING_LIST = new ImpliedElementProperty( TYPE, "LocaleEncodingMappingList" );

    @Type( base = ILoginConfig.class )
    @XmlBinding( path = "login-config" )
    ImpliedElementProperty PROP_LOGIN_CONFIG = new ImpliedElementProperty( TYPE, "LoginConfig" );

    @Type( base = IMessageDestinationRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "message-destination-ref", type = IMessageDestinationRef.class ) } )
    ListProperty PROP_MESSAGE_DESTINATION_REFS = new ListProperty( TYPE, "MessageDestinationRefs" );

    @Type( base = IMessageDestination.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "message-destination", type = IMessageDestination.class ) } )
    ListProperty PROP_MESSAGE_DESTINATIONS = new ListProperty( TYPE, "MessageDestinations" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "@metadata-complete" )
    ValueProperty PROP_METADATA_COMPLETE = new ValueProperty( TYPE, "MetadataComplete" );

    @Type( base = IMimeMapping.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "mime-mapping", type = IMimeMapping.class ) } )
    ListProperty PROP_MIME_MAPPINGS = new ListProperty( TYPE, "MimeMappings" );

    @Type( base = IPersistenceContextRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "persistence-context-ref", type = IPersistenceContextRef.class ) } )
    ListProperty PROP_PERSISTENCE_CONTEXT_REFS = new ListProperty( TYPE, "PersistenceContextRefs" );

    @Type( base = IPersistenceUnitRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "persistence-unit-ref", type = IPersistenceUnitRef.class ) } )
    ListProperty PROP_PERSISTENCE_UNIT_REFS = new ListProperty( TYPE, "PersistenceUnitRefs" );

    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "post-construct", type = ILifecycleCallback.class ) } )
    ListProperty PROP_POST_CONSTRUCTS = new ListProperty( TYPE, "PostConstructs" );

    @Type( base = ILifecycleCallback.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "pre-destroy", type = ILifecycleCallback.class ) } )
    ListProperty PROP_PRE_DESTROYS = new ListProperty( TYPE, "PreDestroys" );

    @Type( base = IResourceEnvRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "resource-env-ref", type = IResourceEnvRef.class ) } )
    ListProperty PROP_RESOURCE_ENV_REFS = new ListProperty( TYPE, "ResourceEnvRefs" );

    @Type( base = IResourceRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "resource-ref", type = IResourceRef.class ) } )
    ListProperty PROP_RESOURCE_REFS = new ListProperty( TYPE, "ResourceRefs" );

    @Type( base = ISecurityConstraint.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-constraint", type = ISecurityConstraint.class ) } )
    ListProperty PROP_SECURITY_CONSTRAINTS = new ListProperty( TYPE, "SecurityConstraints" );

    @Type( base = ISecurityRole.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-role", type = ISecurityRole.class ) } )
    ListProperty PROP_SECURITY_ROLES = new ListProperty( TYPE, "SecurityRoles" );

    @Type( base = IServiceRef.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "service-ref", type = IServiceRef.class ) } )
    ListProperty PROP_SERVICE_REFS = new ListProperty( TYPE, "ServiceRefs" );

    @Type( base = IServletMapping.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "servlet-mapping", type = IServletMapping.class ) } )
    ListProperty PROP_SERVLET_MAPPINGS = new ListProperty( TYPE, "ServletMappings" );

    @Type( base = IServlet.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "servlet", type = IServlet.class ) } )
    ListProperty PROP_SERVLETS = new ListProperty( TYPE, "Servlets" );

    @Type( base = ISessionConfig.class )
    @XmlBinding( path = "session-config" )
    ImpliedElementProperty PROP_SESSION_CONFIG = new ImpliedElementProperty( TYPE, "SessionConfig" );

    @XmlBinding( path = "@version" )
    ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

    @Type( base = IWelcomeFileList.class )
    @XmlBinding( path = "welcome-file-list" )
    ImpliedElementProperty PROP_WELCOME_FILE_LIST = new ImpliedElementProperty( TYPE, "WelcomeFileList" );

    ModelElementList<IParamValue> getContextParams();
    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getDisplayName();
    void setDisplayName( String value );
    ModelElementHandle<IEmpty> getDistributable();
    ModelElementList<IEJBLocalRef> getEjbLocalRefs();
    ModelElementList<IEJBRef> getEjbRefs();
    ModelElementList<IEnvEntry> getEnvEntries();
    ModelElementList<IErrorPage> getErrorPages();
    ModelElementList<IFilter> getFilters();
    ModelElementList<IFilterMapping> getFilterMappings();
    IIcon getIcon();
    Value<String> getId();
    void setId( String value );
    IJspConfig getJspConfig();
    ModelElementList<IListener> getListeners();
    ILocaleEncodingMappingList getLocaleEncodingMappingList();
    ILoginConfig getLoginConfig();
    ModelElementList<IMessageDestination> getMessageDestinations();
    ModelElementList<IMessageDestinationRef> getMessageDestinationRefs();
    Value<TrueFalse> getMetadataComplete();
    void setMetadataComplete( String value );
    void setMetadataComplete( TrueFalse value );
    ModelElementList<IMimeMapping> getMimeMappings();
    ModelElementList<IPersistenceContextRef> getPersistenceContextRefs();
    ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs();
    ModelElementList<ILifecycleCallback> getPostConstructs();
    ModelElementList<ILifecycleCallback> getPreDestroys();
    ModelElementList<IResourceEnvRef> getResourceEnvRefs();
    ModelElementList<IResourceRef> getResourceRefs();
    ModelElementList<ISecurityConstraint> getSecurityConstraints();
    ModelElementList<ISecurityRole> getSecurityRoles();
    ModelElementList<IServiceRef> getServiceRefs();
    ModelElementList<IServlet> getServlets();
    ModelElementList<IServletMapping> getServletMappings();
    ISessionConfig getSessionConfig();
    Value<String> getVersion();
    IWelcomeFileList getWelcomeFileList();

}
