/*
 * Lazily loading model element for a web application deployment descriptor, exposing 34
 * properties: 22 element lists, 7 single-element handles and 5 text values, four of which can also
 * be set. Every getter synchronizes on root(); if its field is still null it calls refresh with
 * loadFromStore true, and the refreshProperty override is the only place the field is assigned.
 * Setters prepare the text, compare it with the cached value and write through the resource
 * binding only when it differs. They then refresh again so the cached Value is rebuilt and
 * listeners are told. The generic read and write methods route a refined ModelProperty to the
 * matching typed getter or setter and fall back to the superclass for anything else.
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IListener;
import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.common.TrueFalse;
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
import com.privavik.eclipse.editor.model.javaee5.web.IErrorPage;
import com.privavik.eclipse.editor.model.javaee5.web.IFilter;
import com.privavik.eclipse.editor.model.javaee5.web.IFilterMapping;
import com.privavik.eclipse.editor.model.javaee5.web.ILocaleEncodingMappingList;
import com.privavik.eclipse.editor.model.javaee5.web.ISecurityConstraint;
import com.privavik.eclipse.editor.model.javaee5.web.IServlet;
import com.privavik.eclipse.editor.model.javaee5.web.IServletMapping;
import com.privavik.eclipse.editor.model.javaee5.web.ISessionConfig;
import com.privavik.eclipse.editor.model.javaee5.web.IWebApp;
import com.privavik.eclipse.editor.model.javaee5.webservices.IServiceRef;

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
 * All property state of this element lives in the fields below, and every access or rebuild of
 * them holds the lock of root(), so readers and refreshes on the same model tree cannot
 * interleave.
 */
public final class WebApp extends ModelElement implements IWebApp
{
	/**
	 * Each field stays null until its property is first read or refreshed with loadFromStore true;
	 * a null field therefore means "not loaded yet", not "empty in the store".
	 */
	private ModelElementList<IParamValue> contextParams;
	private Value<String> description;
	private Value<String> displayName;
	/**
	 * Handle fields hold at most one child element; the handle object is created once and then
	 * refreshed in place, while the child it points to can change.
	 */
	private ModelElementHandle<IEmpty> distributable;
	private ModelElementList<IEJBLocalRef> ejbLocalRefs;
	private ModelElementList<IEJBRef> ejbRefs;
	private ModelElementList<IEnvEntry> envEntries;
	private ModelElementList<IErrorPage> errorPages;
	private ModelElementList<IFilterMapping> filterMappings;
	private ModelElementList<IFilter> filters;
	private ModelElementHandle<IIcon> icon;
	private Value<String> id;
	private ModelElementHandle<IJspConfig> jspConfig;
	private ModelElementList<IListener> listeners;
	private ModelElementHandle<ILocaleEncodingMappingList> localeEncodingMappingList;
	private ModelElementHandle<ILoginConfig> loginConfig;
	private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
	private ModelElementList<IMessageDestination> messageDestinations;
	/**
	 * Kept as a Value built from the stored text, so the TrueFalse typing is applied on top of the
	 * same string pipeline the plain text properties use.
	 */
	private Value<TrueFalse> metadataComplete;
	private ModelElementList<IMimeMapping> mimeMappings;
	private ModelElementList<IPersistenceContextRef> persistenceContextRefs;
	private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;
	private ModelElementList<ILifecycleCallback> postConstructs;
	private ModelElementList<ILifecycleCallback> preDestroys;
	private ModelElementList<IResourceEnvRef> resourceEnvRefs;
	private ModelElementList<IResourceRef> resourceRefs;
	private ModelElementList<ISecurityConstraint> securityConstraints;
	private ModelElementList<ISecurityRole> securityRoles;
	private ModelElementList<IServiceRef> serviceRefs;
	private ModelElementList<IServletMapping> servletMappings;
	private ModelElementList<IServlet> servlets;
	private ModelElementHandle<ISessionConfig> sessionConfig;
	private Value<String> version;
	private ModelElementHandle<IWelcomeFileList> welcomeFileList;

	/**
	 * Builds a child element that hangs off parent under parentProperty and reads and writes its
	 * data through resource; no property is loaded here.
	 */
	public WebApp(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource)
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Builds a root element with no parent and no parent property, so root() for this element and
	 * its descendants resolves to this tree and its lock.
	 */
	public WebApp(final Resource resource)
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * The lazy-load pattern used by every getter in this class: under the root lock, a null field
	 * triggers refresh with loadFromStore true, after which the field holds the list bound to the
	 * store.
	 */
	public ModelElementList<IParamValue> getContextParams()
	{
		// Taking the same lock as refreshProperty makes the null check and the load one step, so
		// two threads cannot both see null and build two separate lists.
		synchronized( root() )
		{
			if( this.contextParams == null )
			{
				// Passing true matters: refreshProperty skips creating a missing field when
				// loadFromStore is false, so with false the field would stay null here.
				refresh( PROP_CONTEXT_PARAMS, true );
			}

			return this.contextParams;
		}
	}

	/**
	 * Returns the Value instance currently cached; a later refresh that sees different stored text
	 * swaps in a new instance, so a reference taken here reflects the text at the time of the
	 * call.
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
	 * Write path for the description text: empty input clears, keywords are decoded, the service
	 * normalizes it, and the store is written only when the result differs from the cached text.
	 */
	public void setDescription(String value)
	{
		synchronized( root() )
		{
			// An empty string clears the value
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			// Keyword decoding here is the inverse of the encodeKeywords step in refreshProperty,
			// so what gets written is the raw stored form rather than the displayed one.
			value = PROP_DESCRIPTION.decodeKeywords( value );

			// Normalizing before the comparison below means both sides went through the same
			// service; refreshProperty normalizes what it reads in the same way.
			value = this.<ValueNormalizationService>service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );

			// Ensures this.description is loaded and current before getText is called on it;
			// without this a first call to the setter would dereference a null field.
			refresh( PROP_DESCRIPTION, true );

			// Skips the write when nothing would change. For example, if the cached text is "Shop"
			// and the caller passes "Shop", which normalizes to "Shop", the binding is not touched
			// and no change event is sent.
			if( ! equal( this.description.getText( false ), value ) )
			{
				resource().binding(PROP_DESCRIPTION).write( value );
				// Re-reading with loadFromStore false rebuilds the cached Value from what was just
				// written; because the field is already non-null, that branch runs and notifies
				// listeners when the new Value differs.
				refresh( PROP_DESCRIPTION, false );
			}
		}
	}

	/**
	 * Same lazy load as getDescription, against the display-name binding.
	 */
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
	 * Mirrors setDescription step for step: empty string becomes null, then decode, normalize,
	 * reload, compare and conditional write followed by a refresh.
	 */
	public void setDisplayName(String value)
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			value = PROP_DISPLAY_NAME.decodeKeywords( value );

			value = this.<ValueNormalizationService>service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( value );

			// Loads the current value so the comparison below has a non-null Value to read from.
			refresh( PROP_DISPLAY_NAME, true );

			if( ! equal( this.displayName.getText( false ), value ) )
			{
				resource().binding(PROP_DISPLAY_NAME).write( value );
				// After a real write the cached Value is rebuilt from the store so getDisplayName
				// sees the new text and listeners are notified.
				refresh( PROP_DISPLAY_NAME, false );
			}
		}
	}

	/**
	 * Returns the handle itself rather than its element, unlike getIcon and the other handle
	 * getters, so callers can inspect or change whether the child exists.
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
	 * The list returned is bound to the store through the ListBindingImpl attached at load time;
	 * later refreshes update this same list object instead of replacing it.
	 */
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
	 * Same lazy load as the other list getters; once loaded, repeated calls return the identical
	 * list instance.
	 */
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
	 * Lazily loads the environment-entry list on first access and returns the cached list
	 * afterwards.
	 */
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
	 * Loads the error-page list on first use; the field stays null until then.
	 */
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
	 * Filters and filter mappings are separate properties with separate bindings, so loading one
	 * does not load the other.
	 */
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
	 * Lazily loads the filter-mapping list; see getFilters for the paired property.
	 */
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
	 * The handle is cached after the first load, but the returned object is whatever element the
	 * handle currently holds, which a refresh can change between calls.
	 */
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
	 * Lazily loads the id value through the same read pipeline as the other text properties.
	 */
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
	 * Same preparation and conditional write as setDescription, applied to the id binding.
	 */
	public void setId(String value)
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			value = PROP_ID.decodeKeywords( value );

			value = this.<ValueNormalizationService>service( PROP_ID, ValueNormalizationService.class ).normalize( value );

			// Guarantees this.id is populated before getText is called on it below.
			refresh( PROP_ID, true );

			if( ! equal( this.id.getText( false ), value ) )
			{
				resource().binding(PROP_ID).write( value );
				// Rebuilds the cached id from the store after the write so readers and listeners
				// see the stored form.
				refresh( PROP_ID, false );
			}
		}
	}
	
	/**
	 * Returns the element held by the JSP configuration handle, loading the handle first if
	 * needed.
	 */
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
	 * Lazily loads the listener list bound to the store.
	 */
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
	 * Returns the current element of the locale-encoding handle after the usual lazy load of the
	 * handle.
	 */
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
	 * Returns the element held by the login-configuration handle, which is loaded on first access.
	 */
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
	 * Message destinations and message destination references are distinct lists, each loaded only
	 * when its own getter or refresh asks for it.
	 */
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
	 * Typed view of the metadata-complete flag; the Value is built from text in refreshProperty,
	 * so an unparsable stored string still yields a Value rather than a missing field.
	 */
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
	 * String form of the setter, sharing the pipeline of the other text setters; the TrueFalse
	 * overload below funnels into this one.
	 */
	public void setMetadataComplete(String value)
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_METADATA_COMPLETE.decodeKeywords( value );

			value = this.<ValueNormalizationService>service( PROP_METADATA_COMPLETE, ValueNormalizationService.class ).normalize( value );

			// Loads the cached flag so its text can be compared with the prepared value.
			refresh( PROP_METADATA_COMPLETE, true );

			if( ! equal( this.metadataComplete.getText( false ), value ) )
			{
				resource().binding(PROP_METADATA_COMPLETE).write( value );
				// After writing, rebuilds the flag from the store and notifies listeners if the
				// Value changed.
				refresh( PROP_METADATA_COMPLETE, false );
			}
		}
	}
	
	/**
	 * Converts the enum to text with the property's serialization service and delegates; a null
	 * argument skips encoding and is passed as null, which the string setter treats as clearing
	 * the value.
	 */
	public void setMetadataComplete(TrueFalse value)
	{
		setMetadataComplete(value != null ? this.<ValueSerializationService>service( PROP_METADATA_COMPLETE, ValueSerializationService.class ).encode( value ) : null );
	}

	/**
	 * Lazily loads the MIME mapping list.
	 */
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
	 * Lazily loads the persistence-context reference list.
	 */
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
	 * Lazily loads the persistence-unit reference list.
	 */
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
	 * Post-construct and pre-destroy callbacks share the element type ILifecycleCallback but are
	 * two separate properties and bindings.
	 */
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
	 * Lazily loads the pre-destroy callback list, independent of getPostConstructs.
	 */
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
	 * Lazily loads the resource-environment reference list.
	 */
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
	 * Lazily loads the resource reference list.
	 */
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
	 * Lazily loads the security-constraint list.
	 */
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
	 * Lazily loads the security-role list.
	 */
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
	 * Lazily loads the service reference list.
	 */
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
	 * Servlets and servlet mappings are kept in separate lists; nothing here links a mapping to
	 * its servlet.
	 */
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
	 * Lazily loads the servlet-mapping list.
	 */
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
	 * Returns the element held by the session-configuration handle after lazy loading.
	 */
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
	 * Readable like the other text properties, but this class has no setter for it and write
	 * passes PROP_VERSION through to the superclass.
	 */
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
	 * Returns the element held by the welcome-file-list handle after lazy loading; this is the
	 * last property in the dispatch chains below.
	 */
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
	 * Loads or re-syncs one property. If loadFromStore is false and the field is still null,
	 * nothing happens, so refreshes never force-load properties no one has read. A property
	 * matching none of the branches is ignored here without calling the superclass.
	 */
	@Override
	protected void refreshProperty(ModelProperty prop, boolean loadFromStore)
	{
		// The resource is fetched once and used by every branch for its bindings.
		final Resource resource = this.resource();

		synchronized( root() )
		{
			// Refining first lets the identity comparisons below match the property constants this
			// element actually uses.
			prop = prop.refine( this );

			// List branch pattern: first load creates and binds the list; later calls refresh the
			// existing list and add a notification only for an enablement change the list did not
			// already report.
			if( prop == PROP_CONTEXT_PARAMS )
			{
				if( this.contextParams == null )
				{
					if( loadFromStore )
					{
						// A new list is tied to this element and property, and then attached to
						// the store by the init call with the property's binding.
						this.contextParams = new ModelElementList<IParamValue>(this, PROP_CONTEXT_PARAMS);
						final ListBindingImpl binding = resource.binding( PROP_CONTEXT_PARAMS );
						this.contextParams.init(binding);
						// The enablement result is ignored on first load, and no listener is told,
						// since nothing could have observed the property before it existed.
						refreshPropertyEnablement(PROP_CONTEXT_PARAMS);
					}
				}
				else
				{
					// Enablement is recomputed before the list refresh so its result is ready for
					// the decision below.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXT_PARAMS );

					// The list's refresh returns whether it already notified listeners about its
					// own content change.
					final boolean notified = this.contextParams.refresh();

					// Prevents a second event: a notification for the enablement change goes out
					// only when the list stayed silent.
					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_CONTEXT_PARAMS, enablementRefreshResult );
					}
				}
			}
			else if( prop == PROP_DESCRIPTION )
			{
				// Value branch pattern: runs when the value is already cached or a load is
				// requested, reads the stored text and wraps it in a fresh Value each time.
				if( this.description != null || loadFromStore )
				{
					final Value<String> oldValue = this.description;

					// Raw text from the store is turned into display form with encodeKeywords and
					// then normalized, the reverse of the setter's decode-then-normalize order.
					String val = resource.binding(PROP_DESCRIPTION).read();
					val = PROP_DESCRIPTION.encodeKeywords( val );
					val = this.<ValueNormalizationService>service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( val );

					// A new Value is built unconditionally; whether it replaces the old one is
					// decided below.
					this.description = new Value<String>( this, PROP_DESCRIPTION, val );
					this.description.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

					// With no previous Value this is the first load, and no event is sent.
					if( oldValue != null )
					{
						// Keep the previous instance when the value is unchanged
						if( this.description.equals( oldValue ) )
						{
							this.description = oldValue;
						}

						// Notifies when the instance was replaced (the Value changed) or
						// enablement changed. For example, stored text going from "A" to "B" keeps
						// the new Value and fires, while "A" to "A" restores the old one and fires
						// only on an enablement change.
						if( this.description != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
						}
					}
				}
			}
			else if( prop == PROP_DISPLAY_NAME )
			{
				// Same Value rebuild and compare logic as the description branch, for the display
				// name.
				if( this.displayName != null || loadFromStore )
				{
					final Value<String> oldValue = this.displayName;

					String val = resource.binding(PROP_DISPLAY_NAME).read();
					val = PROP_DISPLAY_NAME.encodeKeywords( val );
					val = this.<ValueNormalizationService>service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( val );

					this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, val );
					this.displayName.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );

					if( oldValue != null )
					{
						// An equal Value is swapped back to the old instance so no change is
						// reported for it.
						if( this.displayName.equals( oldValue ) )
						{
							this.displayName = oldValue;
						}

						if( this.displayName != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
						}
					}
				}
			}
			else if( prop == PROP_DISTRIBUTABLE )
			{
				// Handle branch pattern: same create-or-refresh shape as the lists, but the handle
				// is initialized without a binding argument.
				if( this.distributable == null )
				{
					if( loadFromStore )
					{
						this.distributable = new ModelElementHandle<IEmpty>(this, PROP_DISTRIBUTABLE);
						// Unlike the lists, init here takes no binding, so the handle resolves its
						// child through this element rather than a ListBindingImpl passed from
						// here.
						this.distributable.init();
						refreshPropertyEnablement(PROP_DISTRIBUTABLE);
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISTRIBUTABLE );

					// As with lists, the handle's refresh reports whether it already notified
					// listeners.
					final boolean notified = this.distributable.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_DISTRIBUTABLE, enablementRefreshResult );
					}
				}
			}
			else if( prop == PROP_EJB_LOCAL_REFS )
			{
				// List branch for EJB local references, following the pattern described at the
				// context-parameter branch.
				if( this.ejbLocalRefs == null )
				{
					if( loadFromStore )
					{
						this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>(this, PROP_EJB_LOCAL_REFS);
						final ListBindingImpl binding = resource.binding( PROP_EJB_LOCAL_REFS );
						this.ejbLocalRefs.init(binding);
						refreshPropertyEnablement(PROP_EJB_LOCAL_REFS);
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
			else if( prop == PROP_EJB_REFS )
			{
				// List branch for EJB references.
				if( this.ejbRefs == null )
				{
					if( loadFromStore )
					{
						this.ejbRefs = new ModelElementList<IEJBRef>(this, PROP_EJB_REFS);
						final ListBindingImpl binding = resource.binding( PROP_EJB_REFS );
						this.ejbRefs.init(binding);
						refreshPropertyEnablement(PROP_EJB_REFS);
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
			else if( prop == PROP_ENV_ENTRIES )
			{
				// List branch for environment entries.
				if( this.envEntries == null )
				{
					if( loadFromStore )
					{
						this.envEntries = new ModelElementList<IEnvEntry>(this, PROP_ENV_ENTRIES);
						final ListBindingImpl binding = resource.binding( PROP_ENV_ENTRIES );
						this.envEntries.init(binding);
						refreshPropertyEnablement(PROP_ENV_ENTRIES);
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
			else if( prop == PROP_ERROR_PAGES )
			{
				// List branch for error pages.
				if( this.errorPages == null )
				{
					if( loadFromStore )
					{
						this.errorPages = new ModelElementList<IErrorPage>(this, PROP_ERROR_PAGES);
						final ListBindingImpl binding = resource.binding( PROP_ERROR_PAGES );
						this.errorPages.init(binding);
						refreshPropertyEnablement(PROP_ERROR_PAGES);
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
			else if( prop == PROP_FILTERS )
			{
				// List branch for filters.
				if( this.filters == null )
				{
					if( loadFromStore )
					{
						this.filters = new ModelElementList<IFilter>(this, PROP_FILTERS);
						final ListBindingImpl binding = resource.binding( PROP_FILTERS );
						this.filters.init(binding);
						refreshPropertyEnablement(PROP_FILTERS);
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
			else if( prop == PROP_FILTER_MAPPINGS )
			{
				// List branch for filter mappings.
				if( this.filterMappings == null )
				{
					if( loadFromStore )
					{
						this.filterMappings = new ModelElementList<IFilterMapping>(this, PROP_FILTER_MAPPINGS);
						final ListBindingImpl binding = resource.binding( PROP_FILTER_MAPPINGS );
						this.filterMappings.init(binding);
						refreshPropertyEnablement(PROP_FILTER_MAPPINGS);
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
			else if( prop == PROP_ICON )
			{
				// Handle branch for the icon; after load, getIcon returns this handle's element.
				if( this.icon == null )
				{
					if( loadFromStore )
					{
						this.icon = new ModelElementHandle<IIcon>(this, PROP_ICON);
						this.icon.init();
						refreshPropertyEnablement(PROP_ICON);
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
			else if( prop == PROP_ID )
			{
				// Value branch for id; same read, encode, normalize and instance-reuse steps as
				// description.
				if( this.id != null || loadFromStore )
				{
					final Value<String> oldValue = this.id;

					String val = resource.binding( PROP_ID ).read();
					val = PROP_ID.encodeKeywords( val );
					val = this.<ValueNormalizationService>service( PROP_ID, ValueNormalizationService.class ).normalize( val );

					this.id = new Value<String>( this, PROP_ID, val );
					this.id.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

					if( oldValue != null )
					{
						if( this.id.equals( oldValue ) )
						{
							this.id = oldValue;
						}

						if( this.id != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
						}
					}
				}
			}
			else if( prop == PROP_JSP_CONFIG )
			{
				// Handle branch for the JSP configuration.
				if( this.jspConfig == null )
				{
					if( loadFromStore )
					{
						this.jspConfig = new ModelElementHandle<IJspConfig>(this, PROP_JSP_CONFIG);
						this.jspConfig.init();
						refreshPropertyEnablement(PROP_JSP_CONFIG);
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
			else if( prop == PROP_LISTENERS )
			{
				// List branch for listeners.
				if( this.listeners == null )
				{
					if( loadFromStore )
					{
						this.listeners = new ModelElementList<IListener>(this, PROP_LISTENERS);
						final ListBindingImpl binding = resource.binding( PROP_LISTENERS );
						this.listeners.init(binding);
						refreshPropertyEnablement(PROP_LISTENERS);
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
			else if( prop == PROP_LOCALE_ENCODING_MAPPING_LIST )
			{
				// Handle branch for the locale-encoding mapping list.
				if( this.localeEncodingMappingList == null )
				{
					if( loadFromStore )
					{
						this.localeEncodingMappingList = new ModelElementHandle<ILocaleEncodingMappingList>(this, PROP_LOCALE_ENCODING_MAPPING_LIST);
						this.localeEncodingMappingList.init();
						refreshPropertyEnablement(PROP_LOCALE_ENCODING_MAPPING_LIST);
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
			else if( prop == PROP_LOGIN_CONFIG )
			{
				// Handle branch for the login configuration.
				if( this.loginConfig == null )
				{
					if( loadFromStore )
					{
						this.loginConfig = new ModelElementHandle<ILoginConfig>(this, PROP_LOGIN_CONFIG);
						this.loginConfig.init();
						refreshPropertyEnablement(PROP_LOGIN_CONFIG);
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
			else if( prop == PROP_MESSAGE_DESTINATIONS )
			{
				// List branch for message destinations.
				if( this.messageDestinations == null )
				{
					if( loadFromStore )
					{
						this.messageDestinations = new ModelElementList<IMessageDestination>(this, PROP_MESSAGE_DESTINATIONS);
						final ListBindingImpl binding = resource.binding( PROP_MESSAGE_DESTINATIONS );
						this.messageDestinations.init(binding);
						refreshPropertyEnablement(PROP_MESSAGE_DESTINATIONS);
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
			else if( prop == PROP_MESSAGE_DESTINATION_REFS )
			{
				// List branch for message destination references.
				if( this.messageDestinationRefs == null )
				{
					if( loadFromStore )
					{
						this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>(this, PROP_MESSAGE_DESTINATION_REFS);
						final ListBindingImpl binding = resource.binding( PROP_MESSAGE_DESTINATION_REFS );
						this.messageDestinationRefs.init(binding);
						refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_REFS);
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
			else if( prop == PROP_METADATA_COMPLETE )
			{
				// Value branch for the metadata-complete flag; the text goes through the same
				// string pipeline and is only typed as TrueFalse when wrapped in the Value.
				if( this.metadataComplete != null || loadFromStore )
				{
					final Value<TrueFalse> oldValue = this.metadataComplete;

					String val = resource.binding( PROP_METADATA_COMPLETE ).read();
					val = PROP_METADATA_COMPLETE.encodeKeywords( val );
					val = this.<ValueNormalizationService>service( PROP_METADATA_COMPLETE, ValueNormalizationService.class ).normalize( val );

					// The Value receives the normalized string; conversion to TrueFalse is left to
					// the Value.
					this.metadataComplete = new Value<TrueFalse>( this, PROP_METADATA_COMPLETE, val );
					this.metadataComplete.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA_COMPLETE );

					if( oldValue != null )
					{
						if( this.metadataComplete.equals( oldValue ) )
						{
							this.metadataComplete = oldValue;
						}

						if( this.metadataComplete != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_METADATA_COMPLETE, enablementRefreshResult );
						}
					}
				}
			}
			else if( prop == PROP_MIME_MAPPINGS )
			{
				// List branch for MIME mappings.
				if( this.mimeMappings == null )
				{
					if( loadFromStore )
					{
						this.mimeMappings = new ModelElementList<IMimeMapping>(this, PROP_MIME_MAPPINGS);
						final ListBindingImpl binding = resource.binding( PROP_MIME_MAPPINGS );
						this.mimeMappings.init(binding);
						refreshPropertyEnablement(PROP_MIME_MAPPINGS);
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
			else if( prop == PROP_PERSISTENCE_CONTEXT_REFS )
			{
				// List branch for persistence-context references.
				if( this.persistenceContextRefs == null )
				{
					if( loadFromStore )
					{
						this.persistenceContextRefs = new ModelElementList<IPersistenceContextRef>(this, PROP_PERSISTENCE_CONTEXT_REFS);
						final ListBindingImpl binding = resource.binding( PROP_PERSISTENCE_CONTEXT_REFS );
						this.persistenceContextRefs.init(binding);
						refreshPropertyEnablement(PROP_PERSISTENCE_CONTEXT_REFS);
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
			else if( prop == PROP_PERSISTENCE_UNIT_REFS )
			{
				// List branch for persistence-unit references.
				if( this.persistenceUnitRefs == null )
				{
					if( loadFromStore )
					{
						this.persistenceUnitRefs = new ModelElementList<IPersistenceUnitRef>(this, PROP_PERSISTENCE_UNIT_REFS);
						final ListBindingImpl binding = resource.binding( PROP_PERSISTENCE_UNIT_REFS );
						this.persistenceUnitRefs.init(binding);
						refreshPropertyEnablement(PROP_PERSISTENCE_UNIT_REFS);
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
			else if( prop == PROP_POST_CONSTRUCTS )
			{
				// List branch for post-construct callbacks.
				if( this.postConstructs == null )
				{
					if( loadFromStore )
					{
						this.postConstructs = new ModelElementList<ILifecycleCallback>(this, PROP_POST_CONSTRUCTS);
						final ListBindingImpl binding = resource.binding( PROP_POST_CONSTRUCTS );
						this.postConstructs.init(binding);
						refreshPropertyEnablement(PROP_POST_CONSTRUCTS);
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
			else if( prop == PROP_PRE_DESTROYS )
			{
				// List branch for pre-destroy callbacks.
				if( this.preDestroys == null )
				{
					if( loadFromStore )
					{
						this.preDestroys = new ModelElementList<ILifecycleCallback>(this, PROP_PRE_DESTROYS);
						final ListBindingImpl binding = resource.binding( PROP_PRE_DESTROYS );
						this.preDestroys.init(binding);
						refreshPropertyEnablement(PROP_PRE_DESTROYS);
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
			else if( prop == PROP_RESOURCE_ENV_REFS )
			{
				// List branch for resource-environment references.
				if( this.resourceEnvRefs == null )
				{
					if( loadFromStore )
					{
						this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>(this, PROP_RESOURCE_ENV_REFS);
						final ListBindingImpl binding = resource.binding( PROP_RESOURCE_ENV_REFS );
						this.resourceEnvRefs.init(binding);
						refreshPropertyEnablement(PROP_RESOURCE_ENV_REFS);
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
			else if( prop == PROP_RESOURCE_REFS )
			{
				// List branch for resource references.
				if( this.resourceRefs == null )
				{
					if( loadFromStore )
					{
						this.resourceRefs = new ModelElementList<IResourceRef>(this, PROP_RESOURCE_REFS);
						final ListBindingImpl binding = resource.binding( PROP_RESOURCE_REFS );
						this.resourceRefs.init(binding);
						refreshPropertyEnablement(PROP_RESOURCE_REFS);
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
			else if( prop == PROP_SECURITY_CONSTRAINTS )
			{
				// List branch for security constraints.
				if( this.securityConstraints == null )
				{
					if( loadFromStore )
					{
						this.securityConstraints = new ModelElementList<ISecurityConstraint>(this, PROP_SECURITY_CONSTRAINTS);
						final ListBindingImpl binding = resource.binding( PROP_SECURITY_CONSTRAINTS );
						this.securityConstraints.init(binding);
						refreshPropertyEnablement(PROP_SECURITY_CONSTRAINTS);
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
			else if( prop == PROP_SECURITY_ROLES )
			{
				// List branch for security roles.
				if( this.securityRoles == null )
				{
					if( loadFromStore )
					{
						this.securityRoles = new ModelElementList<ISecurityRole>(this, PROP_SECURITY_ROLES);
						final ListBindingImpl binding = resource.binding( PROP_SECURITY_ROLES );
						this.securityRoles.init(binding);
						refreshPropertyEnablement(PROP_SECURITY_ROLES);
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
			else if( prop == PROP_SERVICE_REFS )
			{
				// List branch for service references.
				if( this.serviceRefs == null )
				{
					if( loadFromStore )
					{
						this.serviceRefs = new ModelElementList<IServiceRef>(this, PROP_SERVICE_REFS);
						final ListBindingImpl binding = resource.binding( PROP_SERVICE_REFS );
						this.serviceRefs.init(binding);
						refreshPropertyEnablement(PROP_SERVICE_REFS);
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
			else if( prop == PROP_SERVLETS )
			{
				// List branch for servlets.
				if( this.servlets == null )
				{
					if( loadFromStore )
					{
						this.servlets = new ModelElementList<IServlet>(this, PROP_SERVLETS);
						final ListBindingImpl binding = resource.binding( PROP_SERVLETS );
						this.servlets.init(binding);
						refreshPropertyEnablement(PROP_SERVLETS);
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
			else if( prop == PROP_SERVLET_MAPPINGS )
			{
				// List branch for servlet mappings.
				if( this.servletMappings == null )
				{
					if( loadFromStore )
					{
						this.servletMappings = new ModelElementList<IServletMapping>(this, PROP_SERVLET_MAPPINGS);
						final ListBindingImpl binding = resource.binding( PROP_SERVLET_MAPPINGS );
						this.servletMappings.init(binding);
						refreshPropertyEnablement(PROP_SERVLET_MAPPINGS);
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
			else if( prop == PROP_SESSION_CONFIG )
			{
				// Handle branch for the session configuration.
				if( this.sessionConfig == null )
				{
					if( loadFromStore )
					{
						this.sessionConfig = new ModelElementHandle<ISessionConfig>(this, PROP_SESSION_CONFIG);
						this.sessionConfig.init();
						refreshPropertyEnablement(PROP_SESSION_CONFIG);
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
			else if( prop == PROP_VERSION )
			{
				// Value branch for version; this branch is how the read-only version value gets
				// loaded and kept current.
				if( this.version != null || loadFromStore )
				{
					final Value<String> oldValue = this.version;

					String val = resource.binding( PROP_VERSION ).read();
					val = PROP_VERSION.encodeKeywords( val );
					val = this.<ValueNormalizationService>service( PROP_VERSION, ValueNormalizationService.class ).normalize( val );

					this.version = new Value<String>( this, PROP_VERSION, val );
					this.version.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERSION );

					if( oldValue != null )
					{
						if( this.version.equals( oldValue ) )
						{
							this.version = oldValue;
						}

						if( this.version != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_VERSION, enablementRefreshResult );
						}
					}
				}
			}
			else if( prop == PROP_WELCOME_FILE_LIST )
			{
				// Handle branch for the welcome-file list, the last branch; an unmatched property
				// falls through with no effect.
				if( this.welcomeFileList == null )
				{
					if( loadFromStore )
					{
						this.welcomeFileList = new ModelElementHandle<IWelcomeFileList>(this, PROP_WELCOME_FILE_LIST);
						this.welcomeFileList.init();
						refreshPropertyEnablement(PROP_WELCOME_FILE_LIST);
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
	 * Generic read entry point: maps a property to its typed getter, so lazy loading happens here
	 * too. Handle properties other than distributable yield their current element rather than the
	 * handle.
	 */
	@Override
	public Object read(ModelProperty property)
	{
		// Refining before the identity checks makes the constants below match the property form
		// this element uses.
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
			// For distributable the handle itself is returned, matching getDistributable.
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
			// Yields the icon element, which may differ between calls as the handle is refreshed.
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
		else if( property == PROP_METADATA_COMPLETE )
		{
			return getMetadataComplete();
		}
		else if( property == PROP_MIME_MAPPINGS )
		{
			return getMimeMappings();
		}
		else if( property == PROP_PERSISTENCE_CONTEXT_REFS )
		{
			return getPersistenceContextRefs();
		}
		else if( property == PROP_PERSISTENCE_UNIT_REFS )
		{
			return getPersistenceUnitRefs();
		}
		else if( property == PROP_POST_CONSTRUCTS )
		{
			return getPostConstructs();
		}
		else if( property == PROP_PRE_DESTROYS )
		{
			return getPreDestroys();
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
			return getWelcomeFileList();
		}

		// Properties this class does not declare are left to the superclass.
		return super.read(property);
	}

	/**
	 * Generic write entry point for value properties: routes the four settable ones to their
	 * setters, casting the argument to the type each setter expects.
	 */
	@Override
	public void write(ValueProperty property, Object value)
	{
		// The refined result is cast back to ValueProperty so the identity checks below compare
		// like with like.
		property = (ValueProperty) property.refine(this);

		if( property == PROP_DESCRIPTION )
		{
			// The value is cast to String, so a non-String argument for description fails here
			// with a ClassCastException.
			setDescription((String)value);
		}
		else if( property == PROP_DISPLAY_NAME )
		{
			setDisplayName((String)value);
		}
		else if( property == PROP_ID )
		{
			setId((String)value);
		}
		else if( property == PROP_METADATA_COMPLETE )
		{
			// A String goes to the text setter; anything else, including null, is cast to
			// TrueFalse, and the TrueFalse setter passes null on as a clear.
			if(!( value instanceof String ))
			{
				setMetadataComplete((TrueFalse)value);
			}
			else
			{
				setMetadataComplete((String)value);
			}
		}
		else
		{
			// Any other value property, version included, is handled by the superclass.
			super.write(property, value);
		}
	}
}
