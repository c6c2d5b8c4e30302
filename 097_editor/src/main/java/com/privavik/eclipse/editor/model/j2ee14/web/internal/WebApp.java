/*
 * Exposes the properties of a web application descriptor as Sapphire model properties, backed by a
 * Resource that does the actual reading and writing. Each property is cached in a private field
 * that stays null until first use. A getter fills it by calling refresh, and refreshProperty then
 * builds the matching list, handle or Value from the resource binding. The three text setters
 * normalize their input, write it through the binding only when it differs, and refresh so
 * listeners hear of the change. The generic read and write methods route a property constant to
 * those same getters and setters. Every cached field is read and assigned while holding the lock
 * of the element tree's root.
 */
package com.privavik.eclipse.editor.model.j2ee14.web.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IListener;
import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.common.web.ILoginConfig;
import com.privavik.eclipse.editor.model.common.web.IMimeMapping;
import com.privavik.eclipse.editor.model.common.web.IWelcomeFileList;
import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestination;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee14.jsp.IJspConfig;
import com.privavik.eclipse.editor.model.j2ee14.web.IErrorPage;
import com.privavik.eclipse.editor.model.j2ee14.web.IFilter;
import com.privavik.eclipse.editor.model.j2ee14.web.IFilterMapping;
import com.privavik.eclipse.editor.model.j2ee14.web.ILocaleEncodingMappingList;
import com.privavik.eclipse.editor.model.j2ee14.web.ISecurityConstraint;
import com.privavik.eclipse.editor.model.j2ee14.web.IServlet;
import com.privavik.eclipse.editor.model.j2ee14.web.IServletMapping;
import com.privavik.eclipse.editor.model.j2ee14.web.ISessionConfig;
import com.privavik.eclipse.editor.model.j2ee14.web.IWebApp;
import com.privavik.eclipse.editor.model.j2ee14.webservices.IServiceRef;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Final element class whose TYPE constant and PROP_ constants come from IWebApp; each PROP_
 * handled below has one cached field, one getter and one branch in refreshProperty and read.
 */
public final class WebApp

    extends ModelElement
    
    implements IWebApp
    
{
    /**
     * Every field below starts null and is only assigned inside refreshProperty, so a null field
     * means that property has not been loaded yet, not that the descriptor lacks it.
     */
    private ModelElementList<IParamValue> contextParams;
    /**
     * Value fields such as this one hold the normalized text read from the resource;
     * refreshProperty swaps in a new Value instance only when the text or enablement actually
     * changed.
     */
    private Value<String> description;
    private Value<String> displayName;
    /**
     * Unlike the other handle fields, this handle is returned as is by getDistributable rather
     * than unwrapped through element().
     */
    private ModelElementHandle<IEmpty> distributable;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    private ModelElementList<IErrorPage> errorPages;
    private ModelElementList<IFilterMapping> filterMappings;
    private ModelElementList<IFilter> filters;
    /**
     * Handle fields such as this one are unwrapped by their getters through element() and cast to
     * the property's interface type, so callers see the child element and not the handle.
     */
    private ModelElementHandle<IIcon> icon;
    /**
     * Text value with a setter, read and written through PROP_ID's binding like description and
     * displayName.
     */
    private Value<String> id;
    private ModelElementHandle<IJspConfig> jspConfig;
    private ModelElementList<IListener> listeners;
    private ModelElementHandle<ILocaleEncodingMappingList> localeEncodingMappingList;
    private ModelElementHandle<ILoginConfig> loginConfig;
    private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
    private ModelElementList<IMessageDestination> messageDestinations;
    private ModelElementList<IMimeMapping> mimeMappings;
    private ModelElementList<IResourceEnvRef> resourceEnvRefs;
    private ModelElementList<IResourceRef> resourceRefs;
    private ModelElementList<ISecurityConstraint> securityConstraints;
    private ModelElementList<ISecurityRole> securityRoles;
    private ModelElementList<IServiceRef> serviceRefs;
    private ModelElementList<IServletMapping> servletMappings;
    private ModelElementList<IServlet> servlets;
    private ModelElementHandle<ISessionConfig> sessionConfig;
    /**
     * Text value with a getter but no setter in this class, so write() passes it on to the
     * superclass instead of handling it here.
     */
    private Value<String> version;
    private ModelElementHandle<IWelcomeFileList> welcomeFileList;
    
    /**
     * Builds an element nested under a parent particle and the parent's property that holds it;
     * TYPE comes from IWebApp and identifies the model type to the superclass.
     */
    public WebApp( final IModelParticle parent,
                   final ModelProperty parentProperty,
                   final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent and no parent property, which makes it the object that
     * root() locks on for its whole subtree.
     */
    public WebApp( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter pattern shared by every getter below: under the root lock, a null field triggers
     * refresh with enabled true, which reaches refreshProperty and creates and binds the list
     * before the field is returned.
     */
    public ModelElementList<IParamValue> getContextParams()
    {
        // Locking on root() rather than this means every element in the same tree shares one
        // monitor, so a getter here cannot interleave with a refresh running on a child or sibling
        // element.
        synchronized( this.root() )
        {
            if( this.contextParams == null )
            {
                // Passing true lets refreshProperty create the list; with false a still-null field
                // would be left untouched.
                this.refresh( PROP_CONTEXT_PARAMS, true );
            }
            
            return this.contextParams;
        }
    }
    
    /**
     * Returns the cached Value for the description, creating it on first call from the resource
     * text after keyword encoding and normalization.
     */
    public Value<String> getDescription()
    {
        synchronized( this.root() )
        {
            if( this.description == null )
            {
                this.refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    /**
     * Setter steps for description: clear empty input, decode keywords, normalize, load the
     * current value, and write only when the text differs. Example: current text "Old", call with
     * "New" writes "New", then refreshes and notifies; a call with "Old" writes nothing.
     */
    public void setDescription( String value )
    {
        synchronized( this.root() )
        {
            // An empty string is turned into null before anything else, so "" and null both mean
            // the property is cleared and compare equal to a stored null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding here is the reverse of the encodeKeywords applied when reading in
            // refreshProperty, so the comparison below is made in the same form that the binding
            // stores.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            // Normalizing before the comparison means inputs that normalize to the stored text
            // count as unchanged and cause no write.
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            // Ensures this.description is non-null before getText is called on it, since the
            // setter may run before any getter has loaded the value.
            this.refresh( PROP_DESCRIPTION, true );
            
            // equal is used rather than String.equals so that a null on either side is compared
            // without a NullPointerException.
            if( ! equal( this.description.getText( false ), value ) )
            {
                // Writes only through the resource binding; the cached Value is not changed here
                // directly.
                resource().binding( PROP_DESCRIPTION ).write( value );
                // Refreshing with false rereads the text just written, and because the field
                // already exists this builds a new Value, compares it with the old one, and
                // notifies listeners when it differs.
                this.refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Returns the cached display name Value, loaded from the resource on first use through
     * refreshProperty.
     */
    public Value<String> getDisplayName()
    {
        synchronized( this.root() )
        {
            if( this.displayName == null )
            {
                this.refresh( PROP_DISPLAY_NAME, true );
            }
            
            return this.displayName;
        }
    }
    
    /**
     * Same flow as setDescription, applied to PROP_DISPLAY_NAME: empty becomes null, keywords are
     * decoded, the text is normalized, and a write plus refresh happen only on a real change.
     */
    public void setDisplayName( String value )
    {
        synchronized( this.root() )
        {
            // Clearing "" to null keeps an emptied display name from being stored as an empty
            // string.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DISPLAY_NAME.decodeKeywords( value );
            value = service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( value );
            // Loads the display name if needed so the comparison below has a Value to read text
            // from.
            this.refresh( PROP_DISPLAY_NAME, true );
            
            // When the normalized input already matches the stored text, the method ends here with
            // no write and no listener notification.
            if( ! equal( this.displayName.getText( false ), value ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                this.refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Returns the handle itself rather than its element, so callers can tell from the handle
     * whether the child is present.
     */
    public ModelElementHandle<IEmpty> getDistributable()
    {
        synchronized( this.root() )
        {
            if( this.distributable == null )
            {
                this.refresh( PROP_DISTRIBUTABLE, true );
            }
            
            return this.distributable;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of local EJB references; later calls return the
     * same list instance while the field is set.
     */
    public ModelElementList<IEJBLocalRef> getEjbLocalRefs()
    {
        synchronized( this.root() )
        {
            if( this.ejbLocalRefs == null )
            {
                this.refresh( PROP_EJB_LOCAL_REFS, true );
            }
            
            return this.ejbLocalRefs;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of EJB references under the shared root lock.
     */
    public ModelElementList<IEJBRef> getEjbRefs()
    {
        synchronized( this.root() )
        {
            if( this.ejbRefs == null )
            {
                this.refresh( PROP_EJB_REFS, true );
            }
            
            return this.ejbRefs;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of environment entries.
     */
    public ModelElementList<IEnvEntry> getEnvEntries()
    {
        synchronized( this.root() )
        {
            if( this.envEntries == null )
            {
                this.refresh( PROP_ENV_ENTRIES, true );
            }
            
            return this.envEntries;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of error pages.
     */
    public ModelElementList<IErrorPage> getErrorPages()
    {
        synchronized( this.root() )
        {
            if( this.errorPages == null )
            {
                this.refresh( PROP_ERROR_PAGES, true );
            }
            
            return this.errorPages;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of filters; filter mappings are held in a separate
     * list with its own binding.
     */
    public ModelElementList<IFilter> getFilters()
    {
        synchronized( this.root() )
        {
            if( this.filters == null )
            {
                this.refresh( PROP_FILTERS, true );
            }
            
            return this.filters;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of filter mappings.
     */
    public ModelElementList<IFilterMapping> getFilterMappings()
    {
        synchronized( this.root() )
        {
            if( this.filterMappings == null )
            {
                this.refresh( PROP_FILTER_MAPPINGS, true );
            }
            
            return this.filterMappings;
        }
    }
    
    /**
     * Loads the icon handle on first call, then returns the element it currently holds, cast to
     * IIcon.
     */
    public IIcon getIcon()
    {
        synchronized( this.root() )
        {
            if( this.icon == null )
            {
                this.refresh( PROP_ICON, true );
            }
            
            return (IIcon) this.icon.element();
        }
    }

    /**
     * Returns the cached id Value, reading and normalizing it from the resource on first call.
     */
    public Value<String> getId()
    {
        synchronized( this.root() )
        {
            if( this.id == null )
            {
                this.refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    /**
     * Same setter flow as setDescription for PROP_ID; a call with "" clears the id, and a call
     * with text equal to the stored id after normalization causes no write.
     */
    public void setId( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            // Makes sure this.id exists before its text is compared, since this setter may be the
            // first access to the property.
            this.refresh( PROP_ID, true );
            
            // Write and refresh happen only on a changed value, so redundant sets fire no property
            // change events.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // Rereads the written id; refreshProperty keeps or replaces the Value instance and
                // notifies listeners if the text changed.
                this.refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Loads the JSP config handle if needed and returns its element cast to IJspConfig.
     */
    public IJspConfig getJspConfig()
    {
        synchronized( this.root() )
        {
            if( this.jspConfig == null )
            {
                this.refresh( PROP_JSP_CONFIG, true );
            }
            
            return (IJspConfig) this.jspConfig.element();
        }
    }
    
    /**
     * Lazily creates and returns the bound list of listeners.
     */
    public ModelElementList<IListener> getListeners()
    {
        synchronized( this.root() )
        {
            if( this.listeners == null )
            {
                this.refresh( PROP_LISTENERS, true );
            }
            
            return this.listeners;
        }
    }
    
    /**
     * Loads the locale encoding mapping handle if needed and returns its element cast to the list
     * interface type.
     */
    public ILocaleEncodingMappingList getLocaleEncodingMappingList()
    {
        synchronized( this.root() )
        {
            if( this.localeEncodingMappingList == null )
            {
                this.refresh( PROP_LOCALE_ENCODING_MAPPING_LIST, true );
            }
            
            return (ILocaleEncodingMappingList) this.localeEncodingMappingList.element();
        }
    }
    
    /**
     * Loads the login config handle if needed and returns its element cast to ILoginConfig.
     */
    public ILoginConfig getLoginConfig()
    {
        synchronized( this.root() )
        {
            if( this.loginConfig == null )
            {
                this.refresh( PROP_LOGIN_CONFIG, true );
            }
            
            return (ILoginConfig) this.loginConfig.element();
        }
    }
    
    /**
     * Lazily creates and returns the bound list of message destinations.
     */
    public ModelElementList<IMessageDestination> getMessageDestinations()
    {
        synchronized( this.root() )
        {
            if( this.messageDestinations == null )
            {
                this.refresh( PROP_MESSAGE_DESTINATIONS, true );
            }
            
            return this.messageDestinations;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of message destination references.
     */
    public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs()
    {
        synchronized( this.root() )
        {
            if( this.messageDestinationRefs == null )
            {
                this.refresh( PROP_MESSAGE_DESTINATION_REFS, true );
            }
            
            return this.messageDestinationRefs;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of MIME mappings.
     */
    public ModelElementList<IMimeMapping> getMimeMappings()
    {
        synchronized( this.root() )
        {
            if( this.mimeMappings == null )
            {
                this.refresh( PROP_MIME_MAPPINGS, true );
            }
            
            return this.mimeMappings;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of resource environment references.
     */
    public ModelElementList<IResourceEnvRef> getResourceEnvRefs()
    {
        synchronized( this.root() )
        {
            if( this.resourceEnvRefs == null )
            {
                this.refresh( PROP_RESOURCE_ENV_REFS, true );
            }
            
            return this.resourceEnvRefs;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of resource references.
     */
    public ModelElementList<IResourceRef> getResourceRefs()
    {
        synchronized( this.root() )
        {
            if( this.resourceRefs == null )
            {
                this.refresh( PROP_RESOURCE_REFS, true );
            }
            
            return this.resourceRefs;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of security constraints.
     */
    public ModelElementList<ISecurityConstraint> getSecurityConstraints()
    {
        synchronized( this.root() )
        {
            if( this.securityConstraints == null )
            {
                this.refresh( PROP_SECURITY_CONSTRAINTS, true );
            }
            
            return this.securityConstraints;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of security roles.
     */
    public ModelElementList<ISecurityRole> getSecurityRoles()
    {
        synchronized( this.root() )
        {
            if( this.securityRoles == null )
            {
                this.refresh( PROP_SECURITY_ROLES, true );
            }
            
            return this.securityRoles;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of service references.
     */
    public ModelElementList<IServiceRef> getServiceRefs()
    {
        synchronized( this.root() )
        {
            if( this.serviceRefs == null )
            {
                this.refresh( PROP_SERVICE_REFS, true );
            }
            
            return this.serviceRefs;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of servlets; servlet mappings sit in their own
     * list.
     */
    public ModelElementList<IServlet> getServlets()
    {
        synchronized( this.root() )
        {
            if( this.servlets == null )
            {
                this.refresh( PROP_SERVLETS, true );
            }
            
            return this.servlets;
        }
    }
    
    /**
     * Lazily creates and returns the bound list of servlet mappings.
     */
    public ModelElementList<IServletMapping> getServletMappings()
    {
        synchronized( this.root() )
        {
            if( this.servletMappings == null )
            {
                this.refresh( PROP_SERVLET_MAPPINGS, true );
            }
            
            return this.servletMappings;
        }
    }
    
    /**
     * Loads the session config handle if needed and returns its element cast to ISessionConfig.
     */
    public ISessionConfig getSessionConfig()
    {
        synchronized( this.root() )
        {
            if( this.sessionConfig == null )
            {
                this.refresh( PROP_SESSION_CONFIG, true );
            }
            
            return (ISessionConfig) this.sessionConfig.element();
        }
    }
    
    /**
     * Returns the cached version Value; there is no setter here, so it changes only when a refresh
     * rereads the resource.
     */
    public Value<String> getVersion()
    {
        synchronized( this.root() )
        {
            if( this.version == null )
            {
                this.refresh( PROP_VERSION, true );
            }
            
            return this.version;
        }
    }
    
    /**
     * Loads the welcome file list handle if needed and returns its element cast to
     * IWelcomeFileList.
     */
    public IWelcomeFileList getWelcomeFileList()
    {
        synchronized( this.root() )
        {
            if( this.welcomeFileList == null )
            {
                this.refresh( PROP_WELCOME_FILE_LIST, true );
            }
            
            return (IWelcomeFileList) this.welcomeFileList.element();
        }
    }
    
    /**
     * Creates or updates the cached object for one property. Lists and handles are created only
     * when enabled is true and the field is null; once they exist they are refreshed in place.
     * Value properties are rebuilt from the resource each time. A property matching no branch is
     * ignored.
     */
    protected void refreshProperty( ModelProperty property, final boolean enabled )
    {
        synchronized( this.root() )
        {
            // Refining first lets the identity comparisons below match the exact PROP_ constants
            // for this element; without it a more general property object would fall through every
            // branch.
            property = property.refine( this );
            
            // List branch: the first call with enabled true builds and binds the list; later calls
            // refresh the existing list and its enablement.
            if( property == PROP_CONTEXT_PARAMS )
            {
                if( this.contextParams == null )
                {
                    if( enabled )
                    {
                        // The raw ModelElementList is created with this element as owner, so its
                        // entries are tied to this element and its PROP_ constant.
                        this.contextParams = new ModelElementList( this, PROP_CONTEXT_PARAMS );
                        final ListBindingImpl binding = resource().binding( PROP_CONTEXT_PARAMS );
                        // The list gets its contents through the ListBindingImpl that the resource
                        // supplies for this property; it must be initialized before anyone reads
                        // it.
                        this.contextParams.init( binding );
                        // Enablement is computed right after creation, and no listener is
                        // notified, since nobody could have observed the property before this
                        // moment.
                        this.refreshPropertyEnablement( PROP_CONTEXT_PARAMS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so both results are known before
                    // deciding whether to notify.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_CONTEXT_PARAMS );
                    // The list's own refresh reports whether it already sent a change
                    // notification.
                    final boolean notified = this.contextParams.refresh();
                    
                    // Listeners are notified here only when the list stayed silent but enablement
                    // changed, so one refresh never produces two events for the same property.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_CONTEXT_PARAMS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Value branch: runs when the value was already loaded or the caller allows
                // loading; a refresh with false on an unloaded description does nothing.
                if( this.description != null || enabled )
                {
                    // Keeps the previous instance so it can be compared with the freshly read one
                    // and reused if equal.
                    final Value<String> oldValue = this.description;
                    // Reads the raw stored text through the binding for this property.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // The raw text is keyword-encoded and then normalized before being wrapped,
                    // which is the form the setter's decode-and-compare step expects.
                    this.description = new Value( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    // Enablement is refreshed after the new Value exists, and its result feeds the
                    // notification decision below.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DESCRIPTION );

                    // With no earlier instance this is the first load, so the new Value is kept
                    // and no event is fired.
                    if( oldValue != null )
                    {
                        // An equal rebuilt Value is thrown away in favor of the old instance, so
                        // callers that hold the old reference keep a current object.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Notifies when the stored text changed (the instance was replaced) or
                        // enablement changed. Example: old text "A", reread text "B" leaves a new
                        // instance and fires an event; reread "A" restores the old instance and
                        // fires only if enablement changed.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                // Display name uses the same rebuild, compare and reuse steps as description,
                // driven by PROP_DISPLAY_NAME.
                if( this.displayName != null || enabled )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = resource().binding( PROP_DISPLAY_NAME ).read();
                    // Builds the candidate Value from the encoded and normalized resource text.
                    this.displayName = new Value( this, PROP_DISPLAY_NAME, service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
                    this.displayName.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DISPLAY_NAME );

                    if( oldValue != null )
                    {
                        // An equal reread value keeps the existing instance, so equal refreshes
                        // cause no notification.
                        if( this.displayName.equals( oldValue ) )
                        {
                            this.displayName = oldValue;
                        }
                        
                        // Listeners hear about display name changes only when the text differs or
                        // enablement changed.
                        if( this.displayName != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISTRIBUTABLE )
            {
                // Handle branch: the handle is created only when enabled is true and the field is
                // still null.
                if( this.distributable == null )
                {
                    if( enabled )
                    {
                        // The handle is given this element and the property; unlike lists, no
                        // binding is passed to init here.
                        this.distributable = new ModelElementHandle( this, PROP_DISTRIBUTABLE );
                        this.distributable.init();
                        this.refreshPropertyEnablement( PROP_DISTRIBUTABLE );
                    }
                }
                else
                {
                    // Enablement is refreshed before the handle so a change in either can be
                    // reported once.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DISTRIBUTABLE );
                    // The handle's refresh result tells whether it already notified listeners.
                    final boolean notified = this.distributable.refresh();
                    
                    // Sends an enablement-only notification when the handle itself reported
                    // nothing.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_DISTRIBUTABLE, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_EJB_LOCAL_REFS )
            {
                // Same list lifecycle as context params: bind on first enabled call, refresh in
                // place afterwards.
                if( this.ejbLocalRefs == null )
                {
                    if( enabled )
                    {
                        this.ejbLocalRefs = new ModelElementList( this, PROP_EJB_LOCAL_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
                        this.ejbLocalRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    // Refreshes the local EJB reference list against the resource and learns
                    // whether it notified.
                    final boolean notified = this.ejbLocalRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_EJB_REFS )
            {
                // List lifecycle for EJB references, driven by PROP_EJB_REFS.
                if( this.ejbRefs == null )
                {
                    if( enabled )
                    {
                        this.ejbRefs = new ModelElementList( this, PROP_EJB_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
                        this.ejbRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_EJB_REFS );
                    }
                }
                else
                {
                    // Enablement first, then list contents, so the notify check sees both results.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_EJB_REFS );
                    final boolean notified = this.ejbRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ENV_ENTRIES )
            {
                // List lifecycle for environment entries.
                if( this.envEntries == null )
                {
                    if( enabled )
                    {
                        this.envEntries = new ModelElementList( this, PROP_ENV_ENTRIES );
                        final ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
                        this.envEntries.init( binding );
                        this.refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    }
                }
                else
                {
                    // An enablement change with no list change still triggers a property
                    // notification below.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    final boolean notified = this.envEntries.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ERROR_PAGES )
            {
                // List lifecycle for error pages.
                if( this.errorPages == null )
                {
                    if( enabled )
                    {
                        this.errorPages = new ModelElementList( this, PROP_ERROR_PAGES );
                        final ListBindingImpl binding = resource().binding( PROP_ERROR_PAGES );
                        this.errorPages.init( binding );
                        this.refreshPropertyEnablement( PROP_ERROR_PAGES );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ERROR_PAGES );
                    // A list refresh that already notified suppresses the extra enablement
                    // notification.
                    final boolean notified = this.errorPages.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_ERROR_PAGES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_FILTERS )
            {
                // List lifecycle for filters.
                if( this.filters == null )
                {
                    if( enabled )
                    {
                        this.filters = new ModelElementList( this, PROP_FILTERS );
                        final ListBindingImpl binding = resource().binding( PROP_FILTERS );
                        this.filters.init( binding );
                        this.refreshPropertyEnablement( PROP_FILTERS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_FILTERS );
                    final boolean notified = this.filters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_FILTER_MAPPINGS )
            {
                // List lifecycle for filter mappings, kept separate from filters with its own
                // binding.
                if( this.filterMappings == null )
                {
                    if( enabled )
                    {
                        this.filterMappings = new ModelElementList( this, PROP_FILTER_MAPPINGS );
                        final ListBindingImpl binding = resource().binding( PROP_FILTER_MAPPINGS );
                        this.filterMappings.init( binding );
                        this.refreshPropertyEnablement( PROP_FILTER_MAPPINGS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_FILTER_MAPPINGS );
                    final boolean notified = this.filterMappings.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_FILTER_MAPPINGS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ICON )
            {
                // Handle lifecycle for the icon; getIcon relies on this branch to make this.icon
                // non-null before calling element().
                if( this.icon == null )
                {
                    if( enabled )
                    {
                        this.icon = new ModelElementHandle( this, PROP_ICON );
                        this.icon.init();
                        this.refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    // Refreshes the icon's enablement, then the handle, and notifies at most once.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ICON );
                    final boolean notified = this.icon.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id uses the same Value rebuild steps as description; with enabled false and no
                // loaded id nothing is read.
                if( this.id != null || enabled )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    // The candidate id is the normalized, keyword-encoded resource text.
                    this.id = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ID );

                    if( oldValue != null )
                    {
                        // Reusing the old instance on equality keeps the reference stable for
                        // holders of the previous Value.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Fires only when the id text or its enablement changed.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_JSP_CONFIG )
            {
                // Handle lifecycle for JSP config, which getJspConfig unwraps through element().
                if( this.jspConfig == null )
                {
                    if( enabled )
                    {
                        this.jspConfig = new ModelElementHandle( this, PROP_JSP_CONFIG );
                        this.jspConfig.init();
                        this.refreshPropertyEnablement( PROP_JSP_CONFIG );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_JSP_CONFIG );
                    // The handle refresh reports whether it notified, which decides the fallback
                    // event below.
                    final boolean notified = this.jspConfig.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_JSP_CONFIG, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // List lifecycle for listeners.
                if( this.listeners == null )
                {
                    if( enabled )
                    {
                        this.listeners = new ModelElementList( this, PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        this.refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean notified = this.listeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_LOCALE_ENCODING_MAPPING_LIST )
            {
                // Handle lifecycle for the locale encoding mapping list.
                if( this.localeEncodingMappingList == null )
                {
                    if( enabled )
                    {
                        this.localeEncodingMappingList = new ModelElementHandle( this, PROP_LOCALE_ENCODING_MAPPING_LIST );
                        this.localeEncodingMappingList.init();
                        this.refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPING_LIST );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPING_LIST );
                    final boolean notified = this.localeEncodingMappingList.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_LOCALE_ENCODING_MAPPING_LIST, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_LOGIN_CONFIG )
            {
                // Handle lifecycle for login config.
                if( this.loginConfig == null )
                {
                    if( enabled )
                    {
                        this.loginConfig = new ModelElementHandle( this, PROP_LOGIN_CONFIG );
                        this.loginConfig.init();
                        this.refreshPropertyEnablement( PROP_LOGIN_CONFIG );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOGIN_CONFIG );
                    final boolean notified = this.loginConfig.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_LOGIN_CONFIG, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MESSAGE_DESTINATIONS )
            {
                // List lifecycle for message destinations.
                if( this.messageDestinations == null )
                {
                    if( enabled )
                    {
                        this.messageDestinations = new ModelElementList( this, PROP_MESSAGE_DESTINATIONS );
                        final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATIONS );
                        this.messageDestinations.init( binding );
                        this.refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );
                    final boolean notified = this.messageDestinations.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MESSAGE_DESTINATION_REFS )
            {
                // List lifecycle for message destination references.
                if( this.messageDestinationRefs == null )
                {
                    if( enabled )
                    {
                        this.messageDestinationRefs = new ModelElementList( this, PROP_MESSAGE_DESTINATION_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATION_REFS );
                        this.messageDestinationRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    final boolean notified = this.messageDestinationRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MIME_MAPPINGS )
            {
                // List lifecycle for MIME mappings.
                if( this.mimeMappings == null )
                {
                    if( enabled )
                    {
                        this.mimeMappings = new ModelElementList( this, PROP_MIME_MAPPINGS );
                        final ListBindingImpl binding = resource().binding( PROP_MIME_MAPPINGS );
                        this.mimeMappings.init( binding );
                        this.refreshPropertyEnablement( PROP_MIME_MAPPINGS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_MIME_MAPPINGS );
                    final boolean notified = this.mimeMappings.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_MIME_MAPPINGS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ENV_REFS )
            {
                // List lifecycle for resource environment references.
                if( this.resourceEnvRefs == null )
                {
                    if( enabled )
                    {
                        this.resourceEnvRefs = new ModelElementList( this, PROP_RESOURCE_ENV_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
                        this.resourceEnvRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    final boolean notified = this.resourceEnvRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_REFS )
            {
                // List lifecycle for resource references.
                if( this.resourceRefs == null )
                {
                    if( enabled )
                    {
                        this.resourceRefs = new ModelElementList( this, PROP_RESOURCE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
                        this.resourceRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    final boolean notified = this.resourceRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_CONSTRAINTS )
            {
                // List lifecycle for security constraints.
                if( this.securityConstraints == null )
                {
                    if( enabled )
                    {
                        this.securityConstraints = new ModelElementList( this, PROP_SECURITY_CONSTRAINTS );
                        final ListBindingImpl binding = resource().binding( PROP_SECURITY_CONSTRAINTS );
                        this.securityConstraints.init( binding );
                        this.refreshPropertyEnablement( PROP_SECURITY_CONSTRAINTS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SECURITY_CONSTRAINTS );
                    final boolean notified = this.securityConstraints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SECURITY_CONSTRAINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SECURITY_ROLES )
            {
                // List lifecycle for security roles.
                if( this.securityRoles == null )
                {
                    if( enabled )
                    {
                        this.securityRoles = new ModelElementList( this, PROP_SECURITY_ROLES );
                        final ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLES );
                        this.securityRoles.init( binding );
                        this.refreshPropertyEnablement( PROP_SECURITY_ROLES );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SECURITY_ROLES );
                    final boolean notified = this.securityRoles.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SECURITY_ROLES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SERVICE_REFS )
            {
                // List lifecycle for service references.
                if( this.serviceRefs == null )
                {
                    if( enabled )
                    {
                        this.serviceRefs = new ModelElementList( this, PROP_SERVICE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_SERVICE_REFS );
                        this.serviceRefs.init( binding );
                        this.refreshPropertyEnablement( PROP_SERVICE_REFS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SERVICE_REFS );
                    final boolean notified = this.serviceRefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SERVLETS )
            {
                // List lifecycle for servlets.
                if( this.servlets == null )
                {
                    if( enabled )
                    {
                        this.servlets = new ModelElementList( this, PROP_SERVLETS );
                        final ListBindingImpl binding = resource().binding( PROP_SERVLETS );
                        this.servlets.init( binding );
                        this.refreshPropertyEnablement( PROP_SERVLETS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SERVLETS );
                    final boolean notified = this.servlets.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SERVLETS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SERVLET_MAPPINGS )
            {
                // List lifecycle for servlet mappings.
                if( this.servletMappings == null )
                {
                    if( enabled )
                    {
                        this.servletMappings = new ModelElementList( this, PROP_SERVLET_MAPPINGS );
                        final ListBindingImpl binding = resource().binding( PROP_SERVLET_MAPPINGS );
                        this.servletMappings.init( binding );
                        this.refreshPropertyEnablement( PROP_SERVLET_MAPPINGS );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SERVLET_MAPPINGS );
                    final boolean notified = this.servletMappings.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SERVLET_MAPPINGS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_SESSION_CONFIG )
            {
                // Handle lifecycle for session config.
                if( this.sessionConfig == null )
                {
                    if( enabled )
                    {
                        this.sessionConfig = new ModelElementHandle( this, PROP_SESSION_CONFIG );
                        this.sessionConfig.init();
                        this.refreshPropertyEnablement( PROP_SESSION_CONFIG );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_SESSION_CONFIG );
                    final boolean notified = this.sessionConfig.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_SESSION_CONFIG, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_VERSION )
            {
                // Version uses the Value rebuild steps; since this class has no setter for it,
                // this branch is the only way its text changes.
                if( this.version != null || enabled )
                {
                    final Value<String> oldValue = this.version;
                    final String val = resource().binding( PROP_VERSION ).read();
                    // Builds the candidate version Value from the encoded, normalized resource
                    // text.
                    this.version = new Value( this, PROP_VERSION, service( PROP_VERSION, ValueNormalizationService.class ).normalize( PROP_VERSION.encodeKeywords( val ) ) );
                    this.version.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_VERSION );

                    if( oldValue != null )
                    {
                        // Keeps the old version instance when the reread text is equal.
                        if( this.version.equals( oldValue ) )
                        {
                            this.version = oldValue;
                        }
                        
                        // Notifies on a changed version text or a changed enablement.
                        if( this.version != oldValue || enablementRefreshResult.changed() )
                        {
                            this.notifyPropertyChangeListeners( PROP_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_WELCOME_FILE_LIST )
            {
                // Handle lifecycle for the welcome file list.
                if( this.welcomeFileList == null )
                {
                    if( enabled )
                    {
                        this.welcomeFileList = new ModelElementHandle( this, PROP_WELCOME_FILE_LIST );
                        this.welcomeFileList.init();
                        this.refreshPropertyEnablement( PROP_WELCOME_FILE_LIST );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_WELCOME_FILE_LIST );
                    // Refreshes the handle and suppresses the enablement event if the handle
                    // already notified.
                    final boolean notified = this.welcomeFileList.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        this.notifyPropertyChangeListeners( PROP_WELCOME_FILE_LIST, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Generic read by property: refines the property, then returns the same object the typed
     * getter would, loading it on first access. Handle properties other than distributable come
     * back as their element, not the handle.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining maps the property to this element's own PROP_ constant so the identity checks
        // below can match.
        property = property.refine( this );
        
        if( property == PROP_CONTEXT_PARAMS )
        {
            return getContextParams();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        else if( property == PROP_DISTRIBUTABLE )
        {
            return getDistributable();
        }
        else if( property == PROP_EJB_LOCAL_REFS )
        {
            return getEjbLocalRefs();
        }
        else if( property == PROP_EJB_REFS )
        {
            return getEjbRefs();
        }
        else if( property == PROP_ENV_ENTRIES )
        {
            return getEnvEntries();
        }
        else if( property == PROP_ERROR_PAGES )
        {
            return getErrorPages();
        }
        else if( property == PROP_FILTERS )
        {
            return getFilters();
        }
        else if( property == PROP_FILTER_MAPPINGS )
        {
            return getFilterMappings();
        }
        else if( property == PROP_ICON )
        {
            // Returns the icon element from the handle, the same unwrapped form getIcon gives.
            return getIcon();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_JSP_CONFIG )
        {
            return getJspConfig();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_LOCALE_ENCODING_MAPPING_LIST )
        {
            return getLocaleEncodingMappingList();
        }
        else if( property == PROP_LOGIN_CONFIG )
        {
            return getLoginConfig();
        }
        else if( property == PROP_MESSAGE_DESTINATIONS )
        {
            return getMessageDestinations();
        }
        else if( property == PROP_MESSAGE_DESTINATION_REFS )
        {
            return getMessageDestinationRefs();
        }
        else if( property == PROP_MIME_MAPPINGS )
        {
            return getMimeMappings();
        }
        else if( property == PROP_RESOURCE_ENV_REFS )
        {
            return getResourceEnvRefs();
        }
        else if( property == PROP_RESOURCE_REFS )
        {
            return getResourceRefs();
        }
        else if( property == PROP_SECURITY_CONSTRAINTS )
        {
            return getSecurityConstraints();
        }
        else if( property == PROP_SECURITY_ROLES )
        {
            return getSecurityRoles();
        }
        else if( property == PROP_SERVICE_REFS )
        {
            return getServiceRefs();
        }
        else if( property == PROP_SERVLETS )
        {
            return getServlets();
        }
        else if( property == PROP_SERVLET_MAPPINGS )
        {
            return getServletMappings();
        }
        else if( property == PROP_SESSION_CONFIG )
        {
            return getSessionConfig();
        }
        else if( property == PROP_VERSION )
        {
            return getVersion();
        }
        else if( property == PROP_WELCOME_FILE_LIST )
        {
            // Returns the unwrapped welcome file list element, like the other handle properties
            // except distributable.
            return getWelcomeFileList();
        }
        
        // Properties this class does not declare are passed to the superclass's read.
        return super.read( property );
    }
    
    /**
     * Generic write for text properties: routes description, display name and id to their setters,
     * so writes made this way get the same empty-to-null, normalize and compare steps.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // Refines and casts back to ValueProperty so the comparisons match this element's
        // constants and super.write receives the refined property.
        ValueProperty property0 = (ValueProperty) property.refine( this );
        
        if( property0 == PROP_DESCRIPTION )
        {
            // The value is cast to String, so a non-String value fails with a ClassCastException;
            // null passes the cast and clears the property.
            setDescription( (String) value );
        }
        else if( property0 == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
        }
        else if( property0 == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            // Any other value property, including version, is handed to the superclass unchanged.
            super.write( property0, value );
        }
    }
    
}
