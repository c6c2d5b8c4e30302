/*
 * Backs a web application descriptor model element whose properties are loaded lazily from a
 * Resource and cached in fields. Each getter locks root() and, on first use, calls refresh with
 * force set so that refreshProperty builds the field: a bound list, a child-element handle or a
 * Value. Later refreshes rebuild Values and refresh lists and handles in place, and they notify
 * listeners only when content or enablement changed. Setters clean the incoming text, compare it
 * with the current value and write through the resource binding only on a real difference. The
 * generic read and write methods send a refined property to its getter or setter, and anything
 * else goes to the superclass.
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IListener;
import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.web.ILoginConfig;
import com.privavik.eclipse.editor.model.common.web.IMimeMapping;
import com.privavik.eclipse.editor.model.common.web.IWelcomeFileList;
import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestination;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.jsp.IJspConfig;
import com.privavik.eclipse.editor.model.javaee6.web.IAbsoluteOrdering;
import com.privavik.eclipse.editor.model.javaee6.web.IErrorPage;
import com.privavik.eclipse.editor.model.javaee6.web.IFilter;
import com.privavik.eclipse.editor.model.javaee6.web.IFilterMapping;
import com.privavik.eclipse.editor.model.javaee6.web.ILocaleEncodingMappingList;
import com.privavik.eclipse.editor.model.javaee6.web.ISecurityConstraint;
import com.privavik.eclipse.editor.model.javaee6.web.IServlet;
import com.privavik.eclipse.editor.model.javaee6.web.IServletMapping;
import com.privavik.eclipse.editor.model.javaee6.web.ISessionConfig;
import com.privavik.eclipse.editor.model.javaee6.web.IWebApp;
import com.privavik.eclipse.editor.model.javaee6.webservices.IServiceRef;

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
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Every cached field starts null and is filled only on a forced refresh. After that, a Value field
 * is replaced by a new Value and a list or handle field is refreshed in place; this class never
 * sets a field back to null. All reads and writes of these fields happen while holding the monitor
 * returned by root(), so getters, setters and refreshProperty on elements that share that root
 * cannot interleave.
 */
public final class WebApp extends ModelElement implements IWebApp
{

	/**
	 * Child form: the parent, the property that holds this element and the resource are passed to
	 * ModelElement together with the TYPE constant this class sees.
	 */
	public WebApp( final IModelParticle parent, final ModelProperty property, final Resource resource )
	{
		super( TYPE, parent, property, resource );
	}

	/**
	 * Form with no parent and no holding property: null is passed for both, so only the resource
	 * links this element to stored data.
	 */
	public WebApp( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Handle for the single absolute-ordering child. Null here means the handle has not been
	 * created yet, not that the child is absent from the descriptor.
	 */
	private ModelElementHandle<IAbsoluteOrdering> absoluteOrdering;

	/**
	 * Returns the handle's element rather than the handle itself. The dereference after the null
	 * check relies on the forced refresh having run the PROP_ABSOLUTE_ORDERING branch of
	 * refreshProperty, which creates and initialises the handle.
	 */
	public IAbsoluteOrdering getAbsoluteOrdering()
	{
		synchronized( root() )
		{
			if( this.absoluteOrdering == null )
			{
				refresh( PROP_ABSOLUTE_ORDERING, true );
			}

			return this.absoluteOrdering.element();
		}
	}

	/**
	 * List of context parameters, created on first access and then kept as the same object. Later
	 * refreshes update it in place, so a caller can keep the reference across changes.
	 */
	private ModelElementList<IParamValue> contextParams;

	/**
	 * The null test and the forced refresh both run inside the root() lock, so two threads cannot
	 * each build their own list and then overwrite each other's.
	 */
	public ModelElementList<IParamValue> getContextParams()
	{
		synchronized( root() )
		{
			if( this.contextParams == null )
			{
				refresh( PROP_CONTEXT_PARAMS, true );
			}

			return this.contextParams;
		}
	}

	private ModelElementList<IDataSource> dataSources;

	/**
	 * Once the forced refresh has built it, this list object is returned even when the descriptor
	 * has no data sources, so callers get an empty list rather than null.
	 */
	public ModelElementList<IDataSource> getDataSources()
	{
		synchronized( root() )
		{
			if( this.dataSources == null )
			{
				refresh( PROP_DATA_SOURCES, true );
			}

			return this.dataSources;
		}
	}

	/**
	 * Current description wrapped in a Value. Unlike the lists, this field is swapped for a new
	 * Value whenever a refresh finds text that does not equal the old Value.
	 */
	private Value<String> description;

	/**
	 * The first call pays for reading the resource. Later calls return the cached Value until a
	 * refresh replaces it.
	 */
	public Value<String> getDescription()
	{
		synchronized( root() )
		{
			if( this.description == null )
			{
				refresh( PROP_DESCRIPTION, true );
			}

			return this.description;
		}
	}

	/**
	 * Writes only when the cleaned input differs from the current text, so repeating the same call
	 * causes at most one write. Example: the stored text is "Shop" and the caller passes "Shop".
	 * Assuming normalization leaves it as is, both sides are equal, so nothing is written and no
	 * listener fires.
	 */
	public void setDescription( String newValue )
	{
		synchronized( root() )
		{
			// An empty string counts as clearing the value. "" becomes null before any other step,
			// so passing "" and passing null take the same path from here on.
			if( newValue != null && newValue.equals( "" ) )
			{
				newValue = null;
			}

			// Keywords are decoded first and the text is normalized second. The resulting string,
			// not the caller's original, is what gets compared and written.
			newValue = PROP_DESCRIPTION.decodeKeywords( newValue );
			newValue = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( newValue );
			// This forced refresh makes sure this.description exists and reflects the resource
			// before the comparison. On a first call the field would otherwise still be null, and
			// the getText call below would fail.
			refresh( PROP_DESCRIPTION, true );

			if( ! equal( this.description.getText( false ), newValue ) )
			{
				// After the write, a refresh without force is enough because the field is already
				// set. That refresh rebuilds the Value from the newly stored text and so reports
				// the change.
				resource().binding( PROP_DESCRIPTION ).write( newValue );
				refresh( PROP_DESCRIPTION, false );
			}
		}
	}

	/**
	 * Display name as a Value. It is rebuilt on each refresh, but the old instance is kept when
	 * the rebuilt one is equal.
	 */
	private Value<String> displayName;

	public Value<String> getDisplayName()
	{
		synchronized( root() )
		{
			if( this.displayName == null )
			{
				refresh( PROP_DISPLAY_NAME, true );
			}

			return this.displayName;
		}
	}

	/**
	 * Same sequence as setDescription, applied to the display-name property: empty to null,
	 * keyword decoding, normalization, forced load, comparison, then write and refresh only on a
	 * difference.
	 */
	public void setDisplayName( String newValue )
	{
		synchronized( root() )
		{
			if( newValue != null && newValue.equals( "" ) )
			{
				newValue = null;
			}

			newValue = PROP_DISPLAY_NAME.decodeKeywords( newValue );
			newValue = service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( newValue );
			// The current Value must exist before the comparison below dereferences it; this
			// forced refresh guarantees that even when the display name has never been read.
			refresh( PROP_DISPLAY_NAME, true );

			if( ! equal( this.displayName.getText( false ), newValue ) )
			{
				resource().binding( PROP_DISPLAY_NAME ).write( newValue );
				refresh( PROP_DISPLAY_NAME, false );
			}
		}
	}

	/**
	 * Handle for the distributable child, created lazily like the other handles.
	 */
	private ModelElementHandle<IEmpty> distributable;

	/**
	 * Unlike the other single-child getters, this one returns the handle itself rather than its
	 * element. read() passes that handle on unchanged for PROP_DISTRIBUTABLE.
	 */
	public ModelElementHandle<IEmpty> getDistributable()
	{
		synchronized( root() )
		{
			if( this.distributable == null )
			{
				refresh( PROP_DISTRIBUTABLE, true );
			}

			return this.distributable;
		}
	}

	/**
	 * Local EJB references, kept in a list bound to the resource that is separate from the list of
	 * plain EJB references below.
	 */
	private ModelElementList<IEJBLocalRef> ejbLocalRefs;

	public ModelElementList<IEJBLocalRef> getEjbLocalRefs()
	{
		synchronized( root() )
		{
			if( this.ejbLocalRefs == null )
			{
				refresh( PROP_EJB_LOCAL_REFS, true );
			}

			return this.ejbLocalRefs;
		}
	}

	/**
	 * Plain EJB references. Each reference type has its own property, field and branch in
	 * refreshProperty.
	 */
	private ModelElementList<IEJBRef> ejbRefs;

	public ModelElementList<IEJBRef> getEjbRefs()
	{
		synchronized( root() )
		{
			if( this.ejbRefs == null )
			{
				refresh( PROP_EJB_REFS, true );
			}

			return this.ejbRefs;
		}
	}

	/**
	 * Environment entries, a bound list built on first use.
	 */
	private ModelElementList<IEnvEntry> envEntries;

	public ModelElementList<IEnvEntry> getEnvEntries()
	{
		synchronized( root() )
		{
			if( this.envEntries == null )
			{
				refresh( PROP_ENV_ENTRIES, true );
			}

			return this.envEntries;
		}
	}

	/**
	 * Error pages, a bound list built on first use.
	 */
	private ModelElementList<IErrorPage> errorPages;

	public ModelElementList<IErrorPage> getErrorPages()
	{
		synchronized( root() )
		{
			if( this.errorPages == null )
			{
				refresh( PROP_ERROR_PAGES, true );
			}

			return this.errorPages;
		}
	}

	/**
	 * Filters, stored separately from their mappings. This class does not check that a mapping
	 * names an existing filter.
	 */
	private ModelElementList<IFilter> filters;

	public ModelElementList<IFilter> getFilters()
	{
		synchronized( root() )
		{
			if( this.filters == null )
			{
				refresh( PROP_FILTERS, true );
			}

			return this.filters;
		}
	}

	/**
	 * Filter mappings, a bound list built on first use.
	 */
	private ModelElementList<IFilterMapping> filterMappings;

	public ModelElementList<IFilterMapping> getFilterMappings()
	{
		synchronized( root() )
		{
			if( this.filterMappings == null )
			{
				refresh( PROP_FILTER_MAPPINGS, true );
			}

			return this.filterMappings;
		}
	}

	/**
	 * Handle for the icon child. getIcon hands out the element, not the handle.
	 */
	private ModelElementHandle<IIcon> icon;

	public IIcon getIcon()
	{
		synchronized( root() )
		{
			if( this.icon == null )
			{
				refresh( PROP_ICON, true );
			}

			return this.icon.element();
		}
	}

	/**
	 * The id attribute as a Value, loaded and replaced like the other Value fields.
	 */
	private Value<String> id;

	public Value<String> getId()
	{
		synchronized( root() )
		{
			if( this.id == null )
			{
				refresh( PROP_ID, true );
			}

			return this.id;
		}
	}

	/**
	 * Example of clearing: the stored id is "app1" and the caller passes "". The "" becomes null,
	 * which differs from "app1", so null is written through the binding and the following refresh
	 * rebuilds the Value from whatever the binding then reads.
	 */
	public void setId( String newValue )
	{
		synchronized( root() )
		{
			if( newValue != null && newValue.equals( "" ) )
			{
				newValue = null;
			}

			newValue = PROP_ID.decodeKeywords( newValue );
			newValue = service( PROP_ID, ValueNormalizationService.class ).normalize( newValue );
			refresh( PROP_ID, true );

			if( ! equal( this.id.getText( false ), newValue ) )
			{
				resource().binding( PROP_ID ).write( newValue );
				refresh( PROP_ID, false );
			}
		}
	}

	/**
	 * Handle for the JSP configuration child. getJspConfig returns its element.
	 */
	private ModelElementHandle<IJspConfig> jspConfig;

	public IJspConfig getJspConfig()
	{
		synchronized( root() )
		{
			if( this.jspConfig == null )
			{
				refresh( PROP_JSP_CONFIG, true );
			}

			return this.jspConfig.element();
		}
	}

	/**
	 * Listeners, a bound list built on first use.
	 */
	private ModelElementList<IListener> listeners;

	public ModelElementList<IListener> getListeners()
	{
		synchronized( root() )
		{
			if( this.listeners == null )
			{
				refresh( PROP_LISTENERS, true );
			}

			return this.listeners;
		}
	}

	/**
	 * Handle for the locale-encoding mapping list. Although the name says list, it is held as one
	 * child element, not as a ModelElementList.
	 */
	private ModelElementHandle<ILocaleEncodingMappingList> localeEncodingMappingList;

	public ILocaleEncodingMappingList getLocaleEncodingMappingList()
	{
		synchronized( root() )
		{
			if( this.localeEncodingMappingList == null )
			{
				refresh( PROP_LOCALE_ENCODING_MAPPING_LIST, true );
			}

			return this.localeEncodingMappingList.element();
		}
	}

	/**
	 * Handle for the login configuration child.
	 */
	private ModelElementHandle<ILoginConfig> loginConfig;

	public ILoginConfig getLoginConfig()
	{
		synchronized( root() )
		{
			if( this.loginConfig == null )
			{
				refresh( PROP_LOGIN_CONFIG, true );
			}

			return this.loginConfig.element();
		}
	}

	/**
	 * Message destinations declared by this element, kept apart from the references to them below.
	 */
	private ModelElementList<IMessageDestination> messageDestinations;

	public ModelElementList<IMessageDestination> getMessageDestinations()
	{
		synchronized( root() )
		{
			if( this.messageDestinations == null )
			{
				refresh( PROP_MESSAGE_DESTINATIONS, true );
			}

			return this.messageDestinations;
		}
	}

	/**
	 * Message destination references, a bound list built on first use.
	 */
	private ModelElementList<IMessageDestinationRef> messageDestinationRefs;

	public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs()
	{
		synchronized( root() )
		{
			if( this.messageDestinationRefs == null )
			{
				refresh( PROP_MESSAGE_DESTINATION_REFS, true );
			}

			return this.messageDestinationRefs;
		}
	}

	/**
	 * Typed as Value<TrueFalse>, but it is built from stored text and compared as text in the
	 * setter below.
	 */
	private Value<TrueFalse> metadataComplete;

	public Value<TrueFalse> getMetadataComplete()
	{
		synchronized( root() )
		{
			if( this.metadataComplete == null )
			{
				refresh( PROP_METADATA_COMPLETE, true );
			}

			return this.metadataComplete;
		}
	}

	/**
	 * Text setter. It takes the same steps as the other value setters, so a string such as "true"
	 * is decoded and normalized as text; no TrueFalse conversion happens in this method.
	 */
	public void setMetadataComplete( String newValue )
	{
		synchronized( root() )
		{
			if( newValue != null && newValue.equals( "" ) )
			{
				newValue = null;
			}

			newValue = PROP_METADATA_COMPLETE.decodeKeywords( newValue );
			newValue = service( PROP_METADATA_COMPLETE, ValueNormalizationService.class ).normalize( newValue );
			refresh( PROP_METADATA_COMPLETE, true );

			// The comparison uses getText(false) of the cached Value against the cleaned string.
			// Equal text means no write and no event.
			if( ! equal( this.metadataComplete.getText( false ), newValue ) )
			{
				resource().binding( PROP_METADATA_COMPLETE ).write( newValue );
				refresh( PROP_METADATA_COMPLETE, false );
			}
		}
	}

	/**
	 * Typed overload. A non-null TrueFalse is turned into text by the property's
	 * ValueSerializationService and passed to the text setter. Null skips the service and is
	 * passed straight through, so it follows the same path as an empty string.
	 */
	public void setMetadataComplete( final TrueFalse newValue )
	{
		setMetadataComplete( newValue != null ? service( PROP_METADATA_COMPLETE, ValueSerializationService.class ).encode( newValue ) : null );
	}

	/**
	 * MIME mappings, a bound list built on first use.
	 */
	private ModelElementList<IMimeMapping> mimeMappings;

	public ModelElementList<IMimeMapping> getMimeMappings()
	{
		synchronized( root() )
		{
			if( this.mimeMappings == null )
			{
				refresh( PROP_MIME_MAPPINGS, true );
			}

			return this.mimeMappings;
		}
	}

	/**
	 * Module name as a Value, loaded lazily.
	 */
	private Value<String> moduleName;

	public Value<String> getModuleName()
	{
		synchronized( root() )
		{
			if( this.moduleName == null )
			{
				refresh( PROP_MODULE_NAME, true );
			}

			return this.moduleName;
		}
	}

	/**
	 * Follows the same clean, load, compare, write and refresh order as the other value setters.
	 * Changing that order, for example by writing before the forced refresh, would compare against
	 * a field that may not exist yet.
	 */
	public void setModuleName( String newValue )
	{
		synchronized( root() )
		{
			if( newValue != null && newValue.equals( "" ) )
			{
				newValue = null;
			}

			newValue = PROP_MODULE_NAME.decodeKeywords( newValue );
			newValue = service( PROP_MODULE_NAME, ValueNormalizationService.class ).normalize( newValue );
			refresh( PROP_MODULE_NAME, true );

			if( ! equal( this.moduleName.getText( false ), newValue ) )
			{
				resource().binding( PROP_MODULE_NAME ).write( newValue );
				refresh( PROP_MODULE_NAME, false );
			}
		}
	}

	/**
	 * Persistence context references, a bound list.
	 */
	private ModelElementList<IPersistenceContextRef> persistenceContextRefs;

	public ModelElementList<IPersistenceContextRef> getPersistenceContextRefs()
	{
		synchronized( root() )
		{
			if( this.persistenceContextRefs == null )
			{
				refresh( PROP_PERSISTENCE_CONTEXT_REFS, true );
			}

			return this.persistenceContextRefs;
		}
	}

	/**
	 * Persistence unit references, a separate bound list from the context references.
	 */
	private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;

	public ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs()
	{
		synchronized( root() )
		{
			if( this.persistenceUnitRefs == null )
			{
				refresh( PROP_PERSISTENCE_UNIT_REFS, true );
			}

			return this.persistenceUnitRefs;
		}
	}

	/**
	 * Post-construct callbacks. They share the ILifecycleCallback element type with pre-destroy
	 * callbacks but live under a different property and field, so the two lists never mix.
	 */
	private ModelElementList<ILifecycleCallback> postConstructs;

	public ModelElementList<ILifecycleCallback> getPostConstructs()
	{
		synchronized( root() )
		{
			if( this.postConstructs == null )
			{
				refresh( PROP_POST_CONSTRUCTS, true );
			}

			return this.postConstructs;
		}
	}

	/**
	 * Pre-destroy callbacks, kept apart from the post-construct list.
	 */
	private ModelElementList<ILifecycleCallback> preDestroys;

	public ModelElementList<ILifecycleCallback> getPreDestroys()
	{
		synchronized( root() )
		{
			if( this.preDestroys == null )
			{
				refresh( PROP_PRE_DESTROYS, true );
			}

			return this.preDestroys;
		}
	}

	/**
	 * Resource environment references, a bound list.
	 */
	private ModelElementList<IResourceEnvRef> resourceEnvRefs;

	public ModelElementList<IResourceEnvRef> getResourceEnvRefs()
	{
		synchronized( root() )
		{
			if( this.resourceEnvRefs == null )
			{
				refresh( PROP_RESOURCE_ENV_REFS, true );
			}

			return this.resourceEnvRefs;
		}
	}

	/**
	 * Resource references, a bound list.
	 */
	private ModelElementList<IResourceRef> resourceRefs;

	public ModelElementList<IResourceRef> getResourceRefs()
	{
		synchronized( root() )
		{
			if( this.resourceRefs == null )
			{
				refresh( PROP_RESOURCE_REFS, true );
			}

			return this.resourceRefs;
		}
	}

	/**
	 * Security constraints, a bound list.
	 */
	private ModelElementList<ISecurityConstraint> securityConstraints;

	public ModelElementList<ISecurityConstraint> getSecurityConstraints()
	{
		synchronized( root() )
		{
			if( this.securityConstraints == null )
			{
				refresh( PROP_SECURITY_CONSTRAINTS, true );
			}

			return this.securityConstraints;
		}
	}

	/**
	 * Security roles, a bound list.
	 */
	private ModelElementList<ISecurityRole> securityRoles;

	public ModelElementList<ISecurityRole> getSecurityRoles()
	{
		synchronized( root() )
		{
			if( this.securityRoles == null )
			{
				refresh( PROP_SECURITY_ROLES, true );
			}

			return this.securityRoles;
		}
	}

	/**
	 * Service references, a bound list.
	 */
	private ModelElementList<IServiceRef> serviceRefs;

	public ModelElementList<IServiceRef> getServiceRefs()
	{
		synchronized( root() )
		{
			if( this.serviceRefs == null )
			{
				refresh( PROP_SERVICE_REFS, true );
			}

			return this.serviceRefs;
		}
	}

	/**
	 * Servlets, stored separately from servlet mappings, just as filters are.
	 */
	private ModelElementList<IServlet> servlets;

	public ModelElementList<IServlet> getServlets()
	{
		synchronized( root() )
		{
			if( this.servlets == null )
			{
				refresh( PROP_SERVLETS, true );
			}

			return this.servlets;
		}
	}

	/**
	 * Servlet mappings, a bound list.
	 */
	private ModelElementList<IServletMapping> servletMappings;

	public ModelElementList<IServletMapping> getServletMappings()
	{
		synchronized( root() )
		{
			if( this.servletMappings == null )
			{
				refresh( PROP_SERVLET_MAPPINGS, true );
			}

			return this.servletMappings;
		}
	}

	/**
	 * Handle for the session configuration child.
	 */
	private ModelElementHandle<ISessionConfig> sessionConfig;

	public ISessionConfig getSessionConfig()
	{
		synchronized( root() )
		{
			if( this.sessionConfig == null )
			{
				refresh( PROP_SESSION_CONFIG, true );
			}

			return this.sessionConfig.element();
		}
	}

	/**
	 * Version as a Value. This class offers no setter for it, and write() sends PROP_VERSION to
	 * the superclass.
	 */
	private Value<String> version;

	public Value<String> getVersion()
	{
		synchronized( root() )
		{
			if( this.version == null )
			{
				refresh( PROP_VERSION, true );
			}

			return this.version;
		}
	}

	/**
	 * Handle for the welcome-file list child. getWelcomeFileList returns its element.
	 */
	private ModelElementHandle<IWelcomeFileList> welcomeFileList;

	public IWelcomeFileList getWelcomeFileList()
	{
		synchronized( root() )
		{
			if( this.welcomeFileList == null )
			{
				refresh( PROP_WELCOME_FILE_LIST, true );
			}

			return this.welcomeFileList.element();
		}
	}

	/**
	 * Single dispatcher for every property of this element. A list or handle is created only when
	 * force is set and is otherwise refreshed in place. A Value is rebuilt from the resource
	 * whenever it already exists or force is set. A property that matches no branch is silently
	 * ignored.
	 */
	@Override
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			// Refinement comes first because every branch below compares by reference with a PROP_
			// constant. A property object that is not one of those constants after refinement
			// matches nothing.
			property = property.refine( this );

			if( property == PROP_ABSOLUTE_ORDERING )
			{
				// Without force, a handle that was never created stays uncreated, so a plain
				// refresh of a property nobody has read does no work.
				if( this.absoluteOrdering == null )
				{
					if( force )
					{
						// First load of a handle: it is created and initialised, and enablement is
						// computed. The enablement result is not used on this path and no listener
						// is notified.
						this.absoluteOrdering = new ModelElementHandle<IAbsoluteOrdering>( this, PROP_ABSOLUTE_ORDERING );
						this.absoluteOrdering.init();
						refreshPropertyEnablement( PROP_ABSOLUTE_ORDERING );
					}
				}
				else
				{
					// Enablement is refreshed first, then the handle. If the handle's own refresh
					// already notified, the enablement change is not reported a second time. It is
					// reported here only when the handle stayed quiet and enablement actually
					// changed.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ABSOLUTE_ORDERING );
					final boolean notified = this.absoluteOrdering.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_ABSOLUTE_ORDERING, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_CONTEXT_PARAMS )
			{
				if( this.contextParams == null )
				{
					if( force )
					{
						// A list is created, given the resource's ListBindingImpl for this
						// property at init, and only then checked for enablement. Handles, by
						// contrast, are initialised here without a binding.
						this.contextParams = new ModelElementList<IParamValue>( this, PROP_CONTEXT_PARAMS );
						final ListBindingImpl binding = resource().binding( PROP_CONTEXT_PARAMS );
						this.contextParams.init( binding );
						refreshPropertyEnablement( PROP_CONTEXT_PARAMS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXT_PARAMS );
					// When both the entries and enablement change, the list's own notification
					// stands in for both, and no extra event is sent.
					final boolean notified = this.contextParams.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_CONTEXT_PARAMS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_DATA_SOURCES )
			{
				if( this.dataSources == null )
				{
					if( force )
					{
						// Data sources use the same create-with-binding step as every other list
						// property.
						this.dataSources = new ModelElementList<IDataSource>( this, PROP_DATA_SOURCES );
						final ListBindingImpl binding = resource().binding( PROP_DATA_SOURCES );
						this.dataSources.init( binding );
						refreshPropertyEnablement( PROP_DATA_SOURCES );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DATA_SOURCES );
					final boolean notified = this.dataSources.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_DATA_SOURCES, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_DESCRIPTION )
			{
				// Runs when the Value already exists, so changes in the resource are picked up, or
				// when force asks for the first load. An unloaded Value with force off is left
				// untouched.
				if( this.description != null || force )
				{
					final Value<String> oldValue = this.description;
					// Raw text from the binding is keyword-encoded and then normalized before
					// wrapping. This mirrors setDescription, which decodes keywords instead.
					final String val = (String) resource().binding( PROP_DESCRIPTION ).read();
					this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
					this.description.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

					// On first load oldValue is null and no one is notified. Otherwise an equal
					// rebuilt Value is dropped in favour of the old instance, so the identity test
					// that follows is false when nothing changed. Example: unchanged text and
					// unchanged enablement send no event; new text or flipped enablement sends
					// one.
					if( oldValue != null )
					{
						if( this.description.equals( oldValue ) ) this.description = oldValue;
						if( this.description != oldValue || enablementRefreshResult.changed() ) notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_DISPLAY_NAME )
			{
				if( this.displayName != null || force )
				{
					final Value<String> oldValue = this.displayName;
					final String val = (String) resource().binding( PROP_DISPLAY_NAME ).read();
					// Same read, encode and normalize chain for the display name; the setter's
					// equality check depends on this Value exposing text in the same form it
					// writes.
					this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
					this.displayName.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );

					if( oldValue != null )
					{
						if( this.displayName.equals( oldValue ) ) this.displayName = oldValue;
						if( this.displayName != oldValue || enablementRefreshResult.changed() ) notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_DISTRIBUTABLE )
			{
				if( this.distributable == null )
				{
					if( force )
					{
						// The distributable handle is created the same way as the other handles,
						// even though its getter hands out the handle rather than the element.
						this.distributable = new ModelElementHandle<IEmpty>( this, PROP_DISTRIBUTABLE );
						this.distributable.init();
						refreshPropertyEnablement( PROP_DISTRIBUTABLE );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISTRIBUTABLE );
					final boolean notified = this.distributable.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_DISTRIBUTABLE, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_EJB_LOCAL_REFS )
			{
				if( this.ejbLocalRefs == null )
				{
					if( force )
					{
						// Local EJB references get their own binding, independent of the one for
						// plain EJB references handled next.
						this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>( this, PROP_EJB_LOCAL_REFS );
						final ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
						this.ejbLocalRefs.init( binding );
						refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
					final boolean notified = this.ejbLocalRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_EJB_REFS )
			{
				if( this.ejbRefs == null )
				{
					if( force )
					{
						this.ejbRefs = new ModelElementList<IEJBRef>( this, PROP_EJB_REFS );
						final ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
						this.ejbRefs.init( binding );
						refreshPropertyEnablement( PROP_EJB_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REFS );
					final boolean notified = this.ejbRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_ENV_ENTRIES )
			{
				if( this.envEntries == null )
				{
					if( force )
					{
						// Environment entries follow the list pattern: bound at creation,
						// refreshed in place afterwards.
						this.envEntries = new ModelElementList<IEnvEntry>( this, PROP_ENV_ENTRIES );
						final ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
						this.envEntries.init( binding );
						refreshPropertyEnablement( PROP_ENV_ENTRIES );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRIES );
					final boolean notified = this.envEntries.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_ERROR_PAGES )
			{
				if( this.errorPages == null )
				{
					if( force )
					{
						this.errorPages = new ModelElementList<IErrorPage>( this, PROP_ERROR_PAGES );
						final ListBindingImpl binding = resource().binding( PROP_ERROR_PAGES );
						this.errorPages.init( binding );
						refreshPropertyEnablement( PROP_ERROR_PAGES );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ERROR_PAGES );
					final boolean notified = this.errorPages.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_ERROR_PAGES, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_FILTERS )
			{
				if( this.filters == null )
				{
					if( force )
					{
						// Filters and filter mappings are refreshed independently, so a refresh of
						// one never touches the other list.
						this.filters = new ModelElementList<IFilter>( this, PROP_FILTERS );
						final ListBindingImpl binding = resource().binding( PROP_FILTERS );
						this.filters.init( binding );
						refreshPropertyEnablement( PROP_FILTERS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_FILTERS );
					final boolean notified = this.filters.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_FILTERS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_FILTER_MAPPINGS )
			{
				if( this.filterMappings == null )
				{
					if( force )
					{
						this.filterMappings = new ModelElementList<IFilterMapping>( this, PROP_FILTER_MAPPINGS );
						final ListBindingImpl binding = resource().binding( PROP_FILTER_MAPPINGS );
						this.filterMappings.init( binding );
						refreshPropertyEnablement( PROP_FILTER_MAPPINGS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_FILTER_MAPPINGS );
					final boolean notified = this.filterMappings.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_FILTER_MAPPINGS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_ICON )
			{
				if( this.icon == null )
				{
					if( force )
					{
						// Icon handle created on first forced load; later refreshes go through the
						// handle's own refresh.
						this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
						this.icon.init();
						refreshPropertyEnablement( PROP_ICON );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );
					final boolean notified = this.icon.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_ID )
			{
				// The id Value is rebuilt on each refresh once loaded, and the old instance is
				// kept when equal. Callers holding the previous Value therefore still hold the
				// current one whenever nothing changed.
				if( this.id != null || force )
				{
					final Value<String> oldValue = this.id;
					final String val = (String) resource().binding( PROP_ID ).read();
					this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
					this.id.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

					if( oldValue != null )
					{
						if( this.id.equals( oldValue ) ) this.id = oldValue;
						if( this.id != oldValue || enablementRefreshResult.changed() ) notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_JSP_CONFIG )
			{
				if( this.jspConfig == null )
				{
					if( force )
					{
						this.jspConfig = new ModelElementHandle<IJspConfig>( this, PROP_JSP_CONFIG );
						this.jspConfig.init();
						refreshPropertyEnablement( PROP_JSP_CONFIG );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_JSP_CONFIG );
					final boolean notified = this.jspConfig.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_JSP_CONFIG, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_LISTENERS )
			{
				if( this.listeners == null )
				{
					if( force )
					{
						this.listeners = new ModelElementList<IListener>( this, PROP_LISTENERS );
						final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
						this.listeners.init( binding );
						refreshPropertyEnablement( PROP_LISTENERS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
					final boolean notified = this.listeners.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_LOCALE_ENCODING_MAPPING_LIST )
			{
				if( this.localeEncodingMappingList == null )
				{
					if( force )
					{
						// The locale-encoding mapping list is treated as a single child handle
						// here, not as a bound list.
						this.localeEncodingMappingList = new ModelElementHandle<ILocaleEncodingMappingList>( this, PROP_LOCALE_ENCODING_MAPPING_LIST );
						this.localeEncodingMappingList.init();
						refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPING_LIST );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPING_LIST );
					final boolean notified = this.localeEncodingMappingList.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_LOCALE_ENCODING_MAPPING_LIST, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_LOGIN_CONFIG )
			{
				if( this.loginConfig == null )
				{
					if( force )
					{
						this.loginConfig = new ModelElementHandle<ILoginConfig>( this, PROP_LOGIN_CONFIG );
						this.loginConfig.init();
						refreshPropertyEnablement( PROP_LOGIN_CONFIG );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOGIN_CONFIG );
					final boolean notified = this.loginConfig.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_LOGIN_CONFIG, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_MESSAGE_DESTINATIONS )
			{
				if( this.messageDestinations == null )
				{
					if( force )
					{
						// Message destinations and their references each get their own list and
						// binding.
						this.messageDestinations = new ModelElementList<IMessageDestination>( this, PROP_MESSAGE_DESTINATIONS );
						final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATIONS );
						this.messageDestinations.init( binding );
						refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATIONS );
					final boolean notified = this.messageDestinations.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATIONS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_MESSAGE_DESTINATION_REFS )
			{
				if( this.messageDestinationRefs == null )
				{
					if( force )
					{
						this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>( this, PROP_MESSAGE_DESTINATION_REFS );
						final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATION_REFS );
						this.messageDestinationRefs.init( binding );
						refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
					final boolean notified = this.messageDestinationRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_METADATA_COMPLETE )
			{
				// Metadata-complete is rebuilt from text like the string Values. The stored text
				// is read as a String, and no TrueFalse conversion happens in this method.
				if( this.metadataComplete != null || force )
				{
					final Value<TrueFalse> oldValue = this.metadataComplete;
					final String val = (String) resource().binding( PROP_METADATA_COMPLETE ).read();
					this.metadataComplete = new Value<TrueFalse>( this, PROP_METADATA_COMPLETE, service( PROP_METADATA_COMPLETE, ValueNormalizationService.class ).normalize( PROP_METADATA_COMPLETE.encodeKeywords( val ) ) );
					this.metadataComplete.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA_COMPLETE );

					if( oldValue != null )
					{
						if( this.metadataComplete.equals( oldValue ) ) this.metadataComplete = oldValue;
						if( this.metadataComplete != oldValue || enablementRefreshResult.changed() ) notifyPropertyChangeListeners( PROP_METADATA_COMPLETE, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_MIME_MAPPINGS )
			{
				if( this.mimeMappings == null )
				{
					if( force )
					{
						this.mimeMappings = new ModelElementList<IMimeMapping>( this, PROP_MIME_MAPPINGS );
						final ListBindingImpl binding = resource().binding( PROP_MIME_MAPPINGS );
						this.mimeMappings.init( binding );
						refreshPropertyEnablement( PROP_MIME_MAPPINGS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MIME_MAPPINGS );
					final boolean notified = this.mimeMappings.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_MIME_MAPPINGS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_MODULE_NAME )
			{
				// Module name uses the same rebuild-and-compare steps as the other Values;
				// notification depends on both content and enablement.
				if( this.moduleName != null || force )
				{
					final Value<String> oldValue = this.moduleName;
					final String val = (String) resource().binding( PROP_MODULE_NAME ).read();
					this.moduleName = new Value<String>( this, PROP_MODULE_NAME, service( PROP_MODULE_NAME, ValueNormalizationService.class ).normalize( PROP_MODULE_NAME.encodeKeywords( val ) ) );
					this.moduleName.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MODULE_NAME );

					if( oldValue != null )
					{
						if( this.moduleName.equals( oldValue ) ) this.moduleName = oldValue;
						if( this.moduleName != oldValue || enablementRefreshResult.changed() ) notifyPropertyChangeListeners( PROP_MODULE_NAME, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_PERSISTENCE_CONTEXT_REFS )
			{
				if( this.persistenceContextRefs == null )
				{
					if( force )
					{
						this.persistenceContextRefs = new ModelElementList<IPersistenceContextRef>( this, PROP_PERSISTENCE_CONTEXT_REFS );
						final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_CONTEXT_REFS );
						this.persistenceContextRefs.init( binding );
						refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
					final boolean notified = this.persistenceContextRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_PERSISTENCE_CONTEXT_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_PERSISTENCE_UNIT_REFS )
			{
				if( this.persistenceUnitRefs == null )
				{
					if( force )
					{
						this.persistenceUnitRefs = new ModelElementList<IPersistenceUnitRef>( this, PROP_PERSISTENCE_UNIT_REFS );
						final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_UNIT_REFS );
						this.persistenceUnitRefs.init( binding );
						refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
					final boolean notified = this.persistenceUnitRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_PERSISTENCE_UNIT_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_POST_CONSTRUCTS )
			{
				if( this.postConstructs == null )
				{
					if( force )
					{
						// Post-construct and pre-destroy lists are each bound to their own
						// property, even though they share an element type.
						this.postConstructs = new ModelElementList<ILifecycleCallback>( this, PROP_POST_CONSTRUCTS );
						final ListBindingImpl binding = resource().binding( PROP_POST_CONSTRUCTS );
						this.postConstructs.init( binding );
						refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
					final boolean notified = this.postConstructs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_POST_CONSTRUCTS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_PRE_DESTROYS )
			{
				if( this.preDestroys == null )
				{
					if( force )
					{
						this.preDestroys = new ModelElementList<ILifecycleCallback>( this, PROP_PRE_DESTROYS );
						final ListBindingImpl binding = resource().binding( PROP_PRE_DESTROYS );
						this.preDestroys.init( binding );
						refreshPropertyEnablement( PROP_PRE_DESTROYS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRE_DESTROYS );
					final boolean notified = this.preDestroys.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_PRE_DESTROYS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_RESOURCE_ENV_REFS )
			{
				if( this.resourceEnvRefs == null )
				{
					if( force )
					{
						// Resource environment references, created with their binding on the first
						// forced load.
						this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>( this, PROP_RESOURCE_ENV_REFS );
						final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
						this.resourceEnvRefs.init( binding );
						refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
					final boolean notified = this.resourceEnvRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_RESOURCE_REFS )
			{
				if( this.resourceRefs == null )
				{
					if( force )
					{
						this.resourceRefs = new ModelElementList<IResourceRef>( this, PROP_RESOURCE_REFS );
						final ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
						this.resourceRefs.init( binding );
						refreshPropertyEnablement( PROP_RESOURCE_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_REFS );
					final boolean notified = this.resourceRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SECURITY_CONSTRAINTS )
			{
				if( this.securityConstraints == null )
				{
					if( force )
					{
						// Security constraints follow the list pattern; enablement is refreshed
						// alongside the list's own refresh.
						this.securityConstraints = new ModelElementList<ISecurityConstraint>( this, PROP_SECURITY_CONSTRAINTS );
						final ListBindingImpl binding = resource().binding( PROP_SECURITY_CONSTRAINTS );
						this.securityConstraints.init( binding );
						refreshPropertyEnablement( PROP_SECURITY_CONSTRAINTS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_CONSTRAINTS );
					final boolean notified = this.securityConstraints.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_SECURITY_CONSTRAINTS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SECURITY_ROLES )
			{
				if( this.securityRoles == null )
				{
					if( force )
					{
						this.securityRoles = new ModelElementList<ISecurityRole>( this, PROP_SECURITY_ROLES );
						final ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLES );
						this.securityRoles.init( binding );
						refreshPropertyEnablement( PROP_SECURITY_ROLES );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_ROLES );
					final boolean notified = this.securityRoles.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_SECURITY_ROLES, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SERVICE_REFS )
			{
				if( this.serviceRefs == null )
				{
					if( force )
					{
						this.serviceRefs = new ModelElementList<IServiceRef>( this, PROP_SERVICE_REFS );
						final ListBindingImpl binding = resource().binding( PROP_SERVICE_REFS );
						this.serviceRefs.init( binding );
						refreshPropertyEnablement( PROP_SERVICE_REFS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICE_REFS );
					final boolean notified = this.serviceRefs.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SERVLETS )
			{
				if( this.servlets == null )
				{
					if( force )
					{
						// Servlets are created and bound apart from servlet mappings, mirroring
						// the filter pair.
						this.servlets = new ModelElementList<IServlet>( this, PROP_SERVLETS );
						final ListBindingImpl binding = resource().binding( PROP_SERVLETS );
						this.servlets.init( binding );
						refreshPropertyEnablement( PROP_SERVLETS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVLETS );
					final boolean notified = this.servlets.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_SERVLETS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SERVLET_MAPPINGS )
			{
				if( this.servletMappings == null )
				{
					if( force )
					{
						this.servletMappings = new ModelElementList<IServletMapping>( this, PROP_SERVLET_MAPPINGS );
						final ListBindingImpl binding = resource().binding( PROP_SERVLET_MAPPINGS );
						this.servletMappings.init( binding );
						refreshPropertyEnablement( PROP_SERVLET_MAPPINGS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVLET_MAPPINGS );
					final boolean notified = this.servletMappings.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_SERVLET_MAPPINGS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SESSION_CONFIG )
			{
				if( this.sessionConfig == null )
				{
					if( force )
					{
						// Session configuration handle, created on first forced load only.
						this.sessionConfig = new ModelElementHandle<ISessionConfig>( this, PROP_SESSION_CONFIG );
						this.sessionConfig.init();
						refreshPropertyEnablement( PROP_SESSION_CONFIG );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SESSION_CONFIG );
					final boolean notified = this.sessionConfig.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_SESSION_CONFIG, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_VERSION )
			{
				if( this.version != null || force )
				{
					final Value<String> oldValue = this.version;
					// The version is refreshed like any other Value. With no setter in this class,
					// it changes here only when the binding reads different text.
					final String val = (String) resource().binding( PROP_VERSION ).read();
					this.version = new Value<String>( this, PROP_VERSION, service( PROP_VERSION, ValueNormalizationService.class ).normalize( PROP_VERSION.encodeKeywords( val ) ) );
					this.version.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERSION );

					if( oldValue != null )
					{
						if( this.version.equals( oldValue ) ) this.version = oldValue;
						if( this.version != oldValue || enablementRefreshResult.changed() ) notifyPropertyChangeListeners( PROP_VERSION, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_WELCOME_FILE_LIST )
			{
				if( this.welcomeFileList == null )
				{
					if( force )
					{
						// Last branch. A property that refines to none of the constants above
						// falls out of the chain without effect.
						this.welcomeFileList = new ModelElementHandle<IWelcomeFileList>( this, PROP_WELCOME_FILE_LIST );
						this.welcomeFileList.init();
						refreshPropertyEnablement( PROP_WELCOME_FILE_LIST );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_WELCOME_FILE_LIST );
					final boolean notified = this.welcomeFileList.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_WELCOME_FILE_LIST, enablementRefreshResult );
					}
				}
			}
		}
	}

	/**
	 * Maps a refined property to its typed getter, so generic callers get the same lazy loading
	 * and locking as direct getter calls. What comes back depends on the kind: lists and Values as
	 * they are, most single-child properties as their element, PROP_DISTRIBUTABLE as its handle.
	 */
	@Override
	public Object read( final ModelProperty property )
	{
		// No lock is taken here; each getter takes the root() monitor itself.
		final ModelProperty p = property.refine( this );

		if( p == PROP_ABSOLUTE_ORDERING )
		{
			return getAbsoluteOrdering();
		}
		else if( p == PROP_CONTEXT_PARAMS )
		{
			return getContextParams();
		}
		else if( p == PROP_DATA_SOURCES )
		{
			return getDataSources();
		}
		else if( p == PROP_DESCRIPTION )
		{
			return getDescription();
		}
		else if( p == PROP_DISPLAY_NAME )
		{
			return getDisplayName();
		}
		else if( p == PROP_DISTRIBUTABLE )
		{
			// Returns the handle, matching getDistributable, rather than the element that the
			// other single-child branches return.
			return getDistributable();
		}
		else if( p == PROP_EJB_LOCAL_REFS )
		{
			return getEjbLocalRefs();
		}
		else if( p == PROP_EJB_REFS )
		{
			return getEjbRefs();
		}
		else if( p == PROP_ENV_ENTRIES )
		{
			return getEnvEntries();
		}
		else if( p == PROP_ERROR_PAGES )
		{
			return getErrorPages();
		}
		else if( p == PROP_FILTERS )
		{
			return getFilters();
		}
		else if( p == PROP_FILTER_MAPPINGS )
		{
			return getFilterMappings();
		}
		else if( p == PROP_ICON )
		{
			return getIcon();
		}
		else if( p == PROP_ID )
		{
			return getId();
		}
		else if( p == PROP_JSP_CONFIG )
		{
			return getJspConfig();
		}
		else if( p == PROP_LISTENERS )
		{
			return getListeners();
		}
		else if( p == PROP_LOCALE_ENCODING_MAPPING_LIST )
		{
			return getLocaleEncodingMappingList();
		}
		else if( p == PROP_LOGIN_CONFIG )
		{
			return getLoginConfig();
		}
		else if( p == PROP_MESSAGE_DESTINATIONS )
		{
			return getMessageDestinations();
		}
		else if( p == PROP_MESSAGE_DESTINATION_REFS )
		{
			return getMessageDestinationRefs();
		}
		else if( p == PROP_METADATA_COMPLETE )
		{
			return getMetadataComplete();
		}
		else if( p == PROP_MIME_MAPPINGS )
		{
			return getMimeMappings();
		}
		else if( p == PROP_MODULE_NAME )
		{
			return getModuleName();
		}
		else if( p == PROP_PERSISTENCE_CONTEXT_REFS )
		{
			return getPersistenceContextRefs();
		}
		else if( p == PROP_PERSISTENCE_UNIT_REFS )
		{
			return getPersistenceUnitRefs();
		}
		else if( p == PROP_POST_CONSTRUCTS )
		{
			return getPostConstructs();
		}
		else if( p == PROP_PRE_DESTROYS )
		{
			return getPreDestroys();
		}
		else if( p == PROP_RESOURCE_ENV_REFS )
		{
			return getResourceEnvRefs();
		}
		else if( p == PROP_RESOURCE_REFS )
		{
			return getResourceRefs();
		}
		else if( p == PROP_SECURITY_CONSTRAINTS )
		{
			return getSecurityConstraints();
		}
		else if( p == PROP_SECURITY_ROLES )
		{
			return getSecurityRoles();
		}
		else if( p == PROP_SERVICE_REFS )
		{
			return getServiceRefs();
		}
		else if( p == PROP_SERVLETS )
		{
			return getServlets();
		}
		else if( p == PROP_SERVLET_MAPPINGS )
		{
			return getServletMappings();
		}
		else if( p == PROP_SESSION_CONFIG )
		{
			return getSessionConfig();
		}
		else if( p == PROP_VERSION )
		{
			return getVersion();
		}
		else if( p == PROP_WELCOME_FILE_LIST )
		{
			return getWelcomeFileList();
		}

		// Properties this class does not declare are left to ModelElement.read.
		return super.read( p );
	}

	/**
	 * Handles only the value properties that have setters here; PROP_VERSION and anything else go
	 * to the superclass. Each cast assumes value has the type the property expects, and a value of
	 * another type raises ClassCastException.
	 */
	@Override
	public void write( final ValueProperty property, final Object value )
	{
		// refine returns a ModelProperty, so the result is cast back to ValueProperty for the
		// comparisons.
		final ValueProperty p = (ValueProperty) property.refine( this );

		if( p == PROP_DESCRIPTION )
		{
			setDescription( (String) value );
		}
		else if( p == PROP_DISPLAY_NAME )
		{
			setDisplayName( (String) value );
		}
		else if( p == PROP_ID )
		{
			setId( (String) value );
		}
		else if( p == PROP_METADATA_COMPLETE )
		{
			// Metadata-complete accepts either form: a String goes straight to the text setter,
			// and anything else is cast to TrueFalse and serialized first. Example: null fails the
			// instanceof test, becomes a null TrueFalse, and the TrueFalse setter passes null on
			// to the text setter.
			if( ! ( value instanceof String ) )
			{
				setMetadataComplete( (TrueFalse) value );
			}
			else
			{
				setMetadataComplete( (String) value );
			}
		}
		else if( p == PROP_MODULE_NAME )
		{
			setModuleName( (String) value );
		}
		else
		{
			// Unmatched value properties, PROP_VERSION among them, are written by the superclass.
			super.write( p, value );
		}
	}

}
