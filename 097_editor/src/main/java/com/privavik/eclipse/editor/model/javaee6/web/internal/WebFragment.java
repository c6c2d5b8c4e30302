/*
 * Models a web fragment descriptor as a Sapphire ModelElement whose properties are read from and
 * written to a backing Resource through per-property bindings. Each typed getter fills its cache
 * field lazily by calling refresh with true, which reaches refreshProperty, and then returns the
 * cached object. Properties come in three shapes: element lists bound with a ListBindingImpl,
 * single-child handles, and text values that are keyword-encoded and normalized. Setters normalize
 * input, write through the binding only when the text changes, then refresh so listeners are told.
 * Every getter, setter and refresh here locks root().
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
import com.privavik.eclipse.editor.model.javaee6.web.IErrorPage;
import com.privavik.eclipse.editor.model.javaee6.web.IFilter;
import com.privavik.eclipse.editor.model.javaee6.web.IFilterMapping;
import com.privavik.eclipse.editor.model.javaee6.web.ILocaleEncodingMappingList;
import com.privavik.eclipse.editor.model.javaee6.web.IOrdering;
import com.privavik.eclipse.editor.model.javaee6.web.ISecurityConstraint;
import com.privavik.eclipse.editor.model.javaee6.web.IServlet;
import com.privavik.eclipse.editor.model.javaee6.web.IServletMapping;
import com.privavik.eclipse.editor.model.javaee6.web.ISessionConfig;
import com.privavik.eclipse.editor.model.javaee6.web.IWebFragment;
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
 * The generic read and write methods dispatch to the same typed getters and setters, so
 * property-keyed access and typed access share one set of cache fields and one write path.
 */
public final class WebFragment extends ModelElement implements IWebFragment {
	
	/**
	 * Builds an element nested under parent at parentProperty; TYPE is handed to ModelElement so
	 * the superclass knows which property set this element carries.
	 */
	public WebFragment(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Builds a top-level element with no parent and no parent property, tied only to the given
	 * resource.
	 */
	public WebFragment(Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * Cached list of context parameters; it stays null until the first read or a refresh with
	 * ignoreCachedContent true, and after that refreshProperty updates this same list in place
	 * rather than replacing it.
	 */
	private ModelElementList<IParamValue> contextParams;

	public ModelElementList<IParamValue> getContextParams() {
		// The monitor is root(), not this, so the check-then-fill below runs under the same lock
		// as every other getter, setter and refreshProperty call in this class, and a second
		// caller cannot see the field half-built.
		synchronized (root()) {
			if (this.contextParams == null) {
				// Passing true is what lets refreshProperty build the list; with false its null
				// branch does nothing and this getter would return null.
				refresh(PROP_CONTEXT_PARAMS, true);
			}
			return this.contextParams;
		}
	}

	/**
	 * Lazily built list bound to PROP_DATA_SOURCES, kept and refreshed the same way as
	 * contextParams.
	 */
	private ModelElementList<IDataSource> dataSources;

	public ModelElementList<IDataSource> getDataSources() {
		synchronized (root()) {
			if (this.dataSources == null) {
				refresh(PROP_DATA_SOURCES, true);
			}
			return this.dataSources;
		}
	}

	/**
	 * Cached text value; refreshProperty swaps in a new Value instance only when freshly read text
	 * differs from the cached one, while equal text keeps the same instance.
	 */
	private Value<String> description;

	public Value<String> getDescription() {
		synchronized (root()) {
			if (this.description == null) {
				refresh(PROP_DESCRIPTION, true);
			}
			return this.description;
		}
	}

	/**
	 * Converts value to stored text and writes it only if it differs from what is stored. Trace:
	 * with stored text "Intro", setDescription("") maps "" to null, decodes keywords, normalizes,
	 * sees null differ from "Intro", writes null and refreshes; setDescription("Intro") compares
	 * equal and returns without writing or firing any event.
	 */
	public void setDescription(String value) {
		synchronized (root()) {
			// Empty input is folded into null so that "" and null both clear the value and compare
			// equal to an absent one.
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}
			// The read path in refreshProperty applies encodeKeywords to raw text; this applies
			// decodeKeywords to the caller's text before normalization, so the comparison and the
			// write both work on stored-form text.
			value = PROP_DESCRIPTION.decodeKeywords(value);
			// Normalizing here with the same service the read path uses keeps the comparison below
			// from reporting a change that is only a normalization difference.
			value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);
			// Forces the description field to be built, since it is null until the first refresh
			// with true and getText is called on it on the next line.
			this.refresh(PROP_DESCRIPTION, true);
			// getText(false) gives the stored text without a default substituted, so with nothing
			// stored and a default of "X", setting "X" still writes it explicitly.
			if (!equal(this.description.getText(false), value)) {
				// The normalized text, possibly null, goes straight to the resource binding for
				// this property.
				this.resource().binding(PROP_DESCRIPTION).write(value);
				// Refresh with false re-reads what was just written; because the field now exists,
				// refreshProperty builds a new Value if the text changed and notifies listeners.
				this.refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	/**
	 * Cached display name text, built and replaced by refreshProperty under the same rules as
	 * description.
	 */
	private Value<String> displayName;

	public Value<String> getDisplayName() {
		synchronized (root()) {
			if (this.displayName == null) {
				refresh(PROP_DISPLAY_NAME, true);
			}
			return this.displayName;
		}
	}

	/**
	 * Same pipeline as setDescription for PROP_DISPLAY_NAME: empty to null, decode keywords,
	 * normalize, force-build the cache, compare, then write and refresh only on a difference.
	 */
	public void setDisplayName(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}
			value = PROP_DISPLAY_NAME.decodeKeywords(value);
			value = service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(value);
			// Without this forced refresh, displayName could still be null on the next line if the
			// getter has never run.
			this.refresh(PROP_DISPLAY_NAME, true);
			if (!equal(this.displayName.getText(false), value)) {
				this.resource().binding(PROP_DISPLAY_NAME).write(value);
				this.refresh(PROP_DISPLAY_NAME, false);
			}
		}
	}

	/**
	 * Handle for the distributable child; unlike the other handle-backed properties, its getter
	 * returns the handle itself rather than handle.element().
	 */
	private ModelElementHandle<IEmpty> distributable;

	public ModelElementHandle<IEmpty> getDistributable() {
		synchronized (root()) {
			if (this.distributable == null) {
				refresh(PROP_DISTRIBUTABLE, true);
			}
			return this.distributable;
		}
	}

	/**
	 * Lazily built list bound to PROP_EJB_LOCAL_REFS, created once and then refreshed in place.
	 */
	private ModelElementList<IEJBLocalRef> ejbLocalRefs;

	public ModelElementList<IEJBLocalRef> getEjbLocalRefs() {
		synchronized (root()) {
			if (this.ejbLocalRefs == null) {
				refresh(PROP_EJB_LOCAL_REFS, true);
			}
			return this.ejbLocalRefs;
		}
	}

	/**
	 * Lazily built list bound to PROP_EJB_REFS, kept separate from the local references above.
	 */
	private ModelElementList<IEJBRef> ejbRefs;

	public ModelElementList<IEJBRef> getEjbRefs() {
		synchronized (root()) {
			if (this.ejbRefs == null) {
				refresh(PROP_EJB_REFS, true);
			}
			return this.ejbRefs;
		}
	}

	/**
	 * Lazily built list bound to PROP_ENV_ENTRIES.
	 */
	private ModelElementList<IEnvEntry> envEntries;

	public ModelElementList<IEnvEntry> getEnvEntries() {
		synchronized (root()) {
			if (this.envEntries == null) {
				refresh(PROP_ENV_ENTRIES, true);
			}
			return this.envEntries;
		}
	}

	/**
	 * Lazily built list bound to PROP_ERROR_PAGES.
	 */
	private ModelElementList<IErrorPage> errorPages;

	public ModelElementList<IErrorPage> getErrorPages() {
		synchronized (root()) {
			if (this.errorPages == null) {
				refresh(PROP_ERROR_PAGES, true);
			}
			return this.errorPages;
		}
	}

	/**
	 * Lazily built list bound to PROP_FILTERS; filter mappings are held in a separate list with
	 * its own binding.
	 */
	private ModelElementList<IFilter> filters;

	public ModelElementList<IFilter> getFilters() {
		synchronized (root()) {
			if (this.filters == null) {
				refresh(PROP_FILTERS, true);
			}
			return this.filters;
		}
	}

	/**
	 * Lazily built list bound to PROP_FILTER_MAPPINGS.
	 */
	private ModelElementList<IFilterMapping> filterMappings;

	public ModelElementList<IFilterMapping> getFilterMappings() {
		synchronized (root()) {
			if (this.filterMappings == null) {
				refresh(PROP_FILTER_MAPPINGS, true);
			}
			return this.filterMappings;
		}
	}

	/**
	 * Handle for the icon child; the handle is cached, not the child element.
	 */
	private ModelElementHandle<IIcon> icon;

	public IIcon getIcon() {
		synchronized (root()) {
			if (this.icon == null) {
				refresh(PROP_ICON, true);
			}
			// The handle stays cached while element() is asked on every call, so the returned
			// child follows the handle's latest refresh instead of a snapshot taken at first
			// access.
			return this.icon.element();
		}
	}

	/**
	 * Cached id text, handled by refreshProperty like the other text values.
	 */
	private Value<String> id;

	public Value<String> getId() {
		synchronized (root()) {
			if (this.id == null) {
				refresh(PROP_ID, true);
			}
			return this.id;
		}
	}

	/**
	 * Same pipeline as setDescription for PROP_ID; an empty string clears the id rather than
	 * storing empty text.
	 */
	public void setId(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}
			value = PROP_ID.decodeKeywords(value);
			value = service(PROP_ID, ValueNormalizationService.class).normalize(value);
			this.refresh(PROP_ID, true);
			if (!equal(this.id.getText(false), value)) {
				this.resource().binding(PROP_ID).write(value);
				this.refresh(PROP_ID, false);
			}
		}
	}

	/**
	 * Handle for the JSP configuration child; its getter returns the handle's current element.
	 */
	private ModelElementHandle<IJspConfig> jspConfig;

	public IJspConfig getJspConfig() {
		synchronized (root()) {
			if (this.jspConfig == null) {
				refresh(PROP_JSP_CONFIG, true);
			}
			// Calls element() each time, so a caller receives the child as of the handle's latest
			// refresh.
			return this.jspConfig.element();
		}
	}

	/**
	 * Lazily built list bound to PROP_LISTENERS.
	 */
	private ModelElementList<IListener> listeners;

	public ModelElementList<IListener> getListeners() {
		synchronized (root()) {
			if (this.listeners == null) {
				refresh(PROP_LISTENERS, true);
			}
			return this.listeners;
		}
	}

	/**
	 * Handle for the locale-encoding mapping list child, exposed through element() like the other
	 * handles except distributable.
	 */
	private ModelElementHandle<ILocaleEncodingMappingList> localeEncodingMappingList;

	public ILocaleEncodingMappingList getLocaleEncodingMappingList() {
		synchronized (root()) {
			if (this.localeEncodingMappingList == null) {
				refresh(PROP_LOCALE_ENCODING_MAPPING_LIST, true);
			}
			return this.localeEncodingMappingList.element();
		}
	}

	/**
	 * Handle for the login configuration child, exposed through element().
	 */
	private ModelElementHandle<ILoginConfig> loginConfig;

	public ILoginConfig getLoginConfig() {
		synchronized (root()) {
			if (this.loginConfig == null) {
				refresh(PROP_LOGIN_CONFIG, true);
			}
			return this.loginConfig.element();
		}
	}

	/**
	 * Lazily built list bound to PROP_MESSAGE_DESTINATIONS.
	 */
	private ModelElementList<IMessageDestination> messageDestinations;

	public ModelElementList<IMessageDestination> getMessageDestinations() {
		synchronized (root()) {
			if (this.messageDestinations == null) {
				refresh(PROP_MESSAGE_DESTINATIONS, true);
			}
			return this.messageDestinations;
		}
	}

	/**
	 * Lazily built list bound to PROP_MESSAGE_DESTINATION_REFS.
	 */
	private ModelElementList<IMessageDestinationRef> messageDestinationRefs;

	public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs() {
		synchronized (root()) {
			if (this.messageDestinationRefs == null) {
				refresh(PROP_MESSAGE_DESTINATION_REFS, true);
			}
			return this.messageDestinationRefs;
		}
	}

	/**
	 * Value typed as TrueFalse, although refreshProperty reads and normalizes it as text exactly
	 * like the string properties.
	 */
	private Value<TrueFalse> metadataComplete;

	public Value<TrueFalse> getMetadataComplete() {
		synchronized (root()) {
			if (this.metadataComplete == null) {
				refresh(PROP_METADATA_COMPLETE, true);
			}
			return this.metadataComplete;
		}
	}

	/**
	 * The string overload does the actual work for both setters; text goes through the same
	 * empty-to-null, decode, normalize, compare and write steps as setDescription.
	 */
	public void setMetadataComplete(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}
			value = PROP_METADATA_COMPLETE.decodeKeywords(value);
			value = service(PROP_METADATA_COMPLETE, ValueNormalizationService.class).normalize(value);
			this.refresh(PROP_METADATA_COMPLETE, true);
			if (!equal(this.metadataComplete.getText(false), value)) {
				this.resource().binding(PROP_METADATA_COMPLETE).write(value);
				this.refresh(PROP_METADATA_COMPLETE, false);
			}
		}
	}

	/**
	 * Encodes the enum to text with the property's ValueSerializationService and delegates; null
	 * skips encoding and reaches the string overload as null, which clears the value. The lock is
	 * taken inside the string overload, not here.
	 */
	public void setMetadataComplete(TrueFalse value) {
		setMetadataComplete(value != null ? this.service(PROP_METADATA_COMPLETE, ValueSerializationService.class).encode(value) : null);
	}

	/**
	 * Lazily built list bound to PROP_MIME_MAPPINGS.
	 */
	private ModelElementList<IMimeMapping> mimeMappings;

	public ModelElementList<IMimeMapping> getMimeMappings() {
		synchronized (root()) {
			if (this.mimeMappings == null) {
				refresh(PROP_MIME_MAPPINGS, true);
			}
			return this.mimeMappings;
		}
	}

	/**
	 * Cached name text, refreshed like the other text values.
	 */
	private Value<String> name;

	public Value<String> getName() {
		synchronized (root()) {
			if (this.name == null) {
				refresh(PROP_NAME, true);
			}
			return this.name;
		}
	}

	/**
	 * Same pipeline as setDescription for PROP_NAME; the write happens only when the normalized
	 * text differs from getText(false).
	 */
	public void setName(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) { //$NON-NLS-1$
				value = null;
			}
			value = PROP_NAME.decodeKeywords(value);
			value = service(PROP_NAME, ValueNormalizationService.class).normalize(value);
			this.refresh(PROP_NAME, true);
			if (!equal(this.name.getText(false), value)) {
				this.resource().binding(PROP_NAME).write(value);
				this.refresh(PROP_NAME, false);
			}
		}
	}

	/**
	 * Handle for the ordering child, exposed through element().
	 */
	private ModelElementHandle<IOrdering> ordering;

	public IOrdering getOrdering() {
		synchronized (root()) {
			if (this.ordering == null) {
				refresh(PROP_ORDERING, true);
			}
			return this.ordering.element();
		}
	}

	/**
	 * Lazily built list bound to PROP_PERSISTENCE_CONTEXT_REFS.
	 */
	private ModelElementList<IPersistenceContextRef> persistenceContextRefs;

	public ModelElementList<IPersistenceContextRef> getPersistenceContextRefs() {
		synchronized (root()) {
			if (this.persistenceContextRefs == null) {
				refresh(PROP_PERSISTENCE_CONTEXT_REFS, true);
			}
			return this.persistenceContextRefs;
		}
	}

	/**
	 * Lazily built list bound to PROP_PERSISTENCE_UNIT_REFS.
	 */
	private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;

	public ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs() {
		synchronized (root()) {
			if (this.persistenceUnitRefs == null) {
				refresh(PROP_PERSISTENCE_UNIT_REFS, true);
			}
			return this.persistenceUnitRefs;
		}
	}

	/**
	 * Post-construct callbacks; shares the ILifecycleCallback element type with preDestroys but
	 * has its own binding and cache.
	 */
	private ModelElementList<ILifecycleCallback> postConstructs;

	public ModelElementList<ILifecycleCallback> getPostConstructs() {
		synchronized (root()) {
			if (this.postConstructs == null) {
				refresh(PROP_POST_CONSTRUCTS, true);
			}
			return this.postConstructs;
		}
	}

	/**
	 * Pre-destroy callbacks, bound to PROP_PRE_DESTROYS and independent of postConstructs.
	 */
	private ModelElementList<ILifecycleCallback> preDestroys;

	public ModelElementList<ILifecycleCallback> getPreDestroys() {
		synchronized (root()) {
			if (this.preDestroys == null) {
				refresh(PROP_PRE_DESTROYS, true);
			}
			return this.preDestroys;
		}
	}

	/**
	 * Lazily built list bound to PROP_RESOURCE_ENV_REFS.
	 */
	private ModelElementList<IResourceEnvRef> resourceEnvRefs;

	public ModelElementList<IResourceEnvRef> getResourceEnvRefs() {
		synchronized (root()) {
			if (this.resourceEnvRefs == null) {
				refresh(PROP_RESOURCE_ENV_REFS, true);
			}
			return this.resourceEnvRefs;
		}
	}

	/**
	 * Lazily built list bound to PROP_RESOURCE_REFS.
	 */
	private ModelElementList<IResourceRef> resourceRefs;

	public ModelElementList<IResourceRef> getResourceRefs() {
		synchronized (root()) {
			if (this.resourceRefs == null) {
				refresh(PROP_RESOURCE_REFS, true);
			}
			return this.resourceRefs;
		}
	}

	/**
	 * Lazily built list bound to PROP_SECURITY_CONSTRAINTS.
	 */
	private ModelElementList<ISecurityConstraint> securityConstraints;

	public ModelElementList<ISecurityConstraint> getSecurityConstraints() {
		synchronized (root()) {
			if (this.securityConstraints == null) {
				refresh(PROP_SECURITY_CONSTRAINTS, true);
			}
			return this.securityConstraints;
		}
	}

	/**
	 * Lazily built list bound to PROP_SECURITY_ROLES.
	 */
	private ModelElementList<ISecurityRole> securityRoles;

	public ModelElementList<ISecurityRole> getSecurityRoles() {
		synchronized (root()) {
			if (this.securityRoles == null) {
				refresh(PROP_SECURITY_ROLES, true);
			}
			return this.securityRoles;
		}
	}

	/**
	 * Lazily built list bound to PROP_SERVICE_REFS.
	 */
	private ModelElementList<IServiceRef> serviceRefs;

	public ModelElementList<IServiceRef> getServiceRefs() {
		synchronized (root()) {
			if (this.serviceRefs == null) {
				refresh(PROP_SERVICE_REFS, true);
			}
			return this.serviceRefs;
		}
	}

	/**
	 * Lazily built list bound to PROP_SERVLETS; servlet mappings live in a separate list.
	 */
	private ModelElementList<IServlet> servlets;

	public ModelElementList<IServlet> getServlets() {
		synchronized (root()) {
			if (this.servlets == null) {
				refresh(PROP_SERVLETS, true);
			}
			return this.servlets;
		}
	}

	/**
	 * Lazily built list bound to PROP_SERVLET_MAPPINGS.
	 */
	private ModelElementList<IServletMapping> servletMappings;

	public ModelElementList<IServletMapping> getServletMappings() {
		synchronized (root()) {
			if (this.servletMappings == null) {
				refresh(PROP_SERVLET_MAPPINGS, true);
			}
			return this.servletMappings;
		}
	}

	/**
	 * Handle for the session configuration child, exposed through element().
	 */
	private ModelElementHandle<ISessionConfig> sessionConfig;

	public ISessionConfig getSessionConfig() {
		synchronized (root()) {
			if (this.sessionConfig == null) {
				refresh(PROP_SESSION_CONFIG, true);
			}
			return this.sessionConfig.element();
		}
	}

	/**
	 * Version text has a getter but no setter in this class, and write has no branch for
	 * PROP_VERSION, so a generic write to it goes to super.write.
	 */
	private Value<String> version;

	public Value<String> getVersion() {
		synchronized (root()) {
			if (this.version == null) {
				refresh(PROP_VERSION, true);
			}
			return this.version;
		}
	}

	/**
	 * Handle for the welcome file list child, exposed through element().
	 */
	private ModelElementHandle<IWelcomeFileList> welcomeFileList;

	public IWelcomeFileList getWelcomeFileList() {
		synchronized (root()) {
			if (this.welcomeFileList == null) {
				refresh(PROP_WELCOME_FILE_LIST, true);
			}
			return this.welcomeFileList.element();
		}
	}

	/**
	 * Builds or updates the cache for one property. With ignoreCachedContent true it may create a
	 * cache that does not exist yet; with false it only refreshes caches already built, so a
	 * property nobody has read costs nothing. A property matching no branch is ignored.
	 */
	@Override
	protected void refreshProperty(ModelProperty property, boolean ignoreCachedContent) {
		synchronized (root()) {
			// Branches compare with ==, so the property must first be refined for this element to
			// get the instance that matches one of the PROP_ constants.
			property = property.refine(this);
			if (property == PROP_CONTEXT_PARAMS) {
				// A null cache with ignoreCachedContent false is left null: nothing is read and no
				// event is fired.
				if (this.contextParams == null) {
					if (ignoreCachedContent) {
						// The list is created with this element as owner, then bound to the
						// resource's list binding through init before anyone can see it.
						this.contextParams = new ModelElementList<IParamValue>(this, PROP_CONTEXT_PARAMS);
						final ListBindingImpl binding = this.resource().binding(PROP_CONTEXT_PARAMS);
						this.contextParams.init(binding);
						// The enablement result is discarded on first build, so creating the cache
						// never notifies listeners.
						this.refreshPropertyEnablement(PROP_CONTEXT_PARAMS);
					}
				}
				else {
					// Enablement is refreshed before the list so that its change flag is known
					// when deciding whether this branch must notify.
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_CONTEXT_PARAMS);
					// The list's refresh reports whether it already sent a notification itself.
					final boolean notified = this.contextParams.refresh();
					// Notifies only when the list sent nothing but enablement changed: if items
					// are unchanged and enablement flips, notified is false and changed is true,
					// so one event goes out; if items changed, the list already notified and no
					// second event is sent here.
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_CONTEXT_PARAMS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_DATA_SOURCES) {
				// Same create-or-refresh list logic as context params, for PROP_DATA_SOURCES.
				if (this.dataSources == null) {
					if (ignoreCachedContent) {
						this.dataSources = new ModelElementList<IDataSource>(this, PROP_DATA_SOURCES);
						final ListBindingImpl binding = this.resource().binding(PROP_DATA_SOURCES);
						this.dataSources.init(binding);
						this.refreshPropertyEnablement(PROP_DATA_SOURCES);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DATA_SOURCES);
					final boolean notified = this.dataSources.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_DATA_SOURCES, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_DESCRIPTION) {
				// Text values are rebuilt when already cached or when a build is forced; a
				// never-read value with ignoreCachedContent false is skipped.
				if (this.description != null || ignoreCachedContent) {
					final Value<String> oldValue = this.description;
					// The raw text is re-read from the binding on every refresh, even when a
					// cached Value exists.
					final String text = this.resource().binding(PROP_DESCRIPTION).read();
					// Raw text is keyword-encoded, then normalized, then wrapped; the setter's
					// decode-then-normalize path produces the form compared against this.
					this.description = new Value<String>(this, PROP_DESCRIPTION, this.service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(text)));
					this.description.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DESCRIPTION);
					// oldValue is null only on first build, which fires no event.
					if (oldValue != null) {
						// Equal content keeps the old instance, so the identity test below is true
						// only for a real text change. Trace: cached "a" and read "a" keeps the
						// old Value and fires nothing unless enablement changed; read "b" keeps
						// the new Value and fires.
						if (this.description.equals(oldValue)) {
							this.description = oldValue;
						}
						if (this.description != oldValue || enablementRefreshResult.changed()) {
							this.notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_DISPLAY_NAME) {
				// Same rebuild-and-compare logic as description, for PROP_DISPLAY_NAME.
				if (this.displayName != null || ignoreCachedContent) {
					final Value<String> oldValue = this.displayName;
					final String text = this.resource().binding(PROP_DISPLAY_NAME).read();
					this.displayName = new Value<String>(this, PROP_DISPLAY_NAME, this.service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(PROP_DISPLAY_NAME.encodeKeywords(text)));
					this.displayName.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DISPLAY_NAME);
					if (oldValue != null) {
						// Reusing the old instance on equal content keeps the following != check
						// from firing an event for an unchanged display name.
						if (this.displayName.equals(oldValue)) {
							this.displayName = oldValue;
						}
						if (this.displayName != oldValue || enablementRefreshResult.changed()) {
							this.notifyPropertyChangeListeners(PROP_DISPLAY_NAME, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_DISTRIBUTABLE) {
				// Handle branch: like the list branches, but the handle is initialized with no
				// binding argument.
				if (this.distributable == null) {
					if (ignoreCachedContent) {
						this.distributable = new ModelElementHandle<IEmpty>(this, PROP_DISTRIBUTABLE);
						this.distributable.init();
						this.refreshPropertyEnablement(PROP_DISTRIBUTABLE);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DISTRIBUTABLE);
					// The handle's refresh reports whether it already notified, so this branch
					// adds an event only for an enablement change alone.
					final boolean notified = this.distributable.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_DISTRIBUTABLE, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_EJB_LOCAL_REFS) {
				// List branch for PROP_EJB_LOCAL_REFS; built only when forced, refreshed in place
				// afterwards.
				if (this.ejbLocalRefs == null) {
					if (ignoreCachedContent) {
						this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>(this, PROP_EJB_LOCAL_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_EJB_LOCAL_REFS);
						this.ejbLocalRefs.init(binding);
						this.refreshPropertyEnablement(PROP_EJB_LOCAL_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_EJB_LOCAL_REFS);
					final boolean notified = this.ejbLocalRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_EJB_LOCAL_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_EJB_REFS) {
				// List branch for PROP_EJB_REFS, same rules as the context params branch.
				if (this.ejbRefs == null) {
					if (ignoreCachedContent) {
						this.ejbRefs = new ModelElementList<IEJBRef>(this, PROP_EJB_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_EJB_REFS);
						this.ejbRefs.init(binding);
						this.refreshPropertyEnablement(PROP_EJB_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_EJB_REFS);
					final boolean notified = this.ejbRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_EJB_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_ENV_ENTRIES) {
				// List branch for PROP_ENV_ENTRIES.
				if (this.envEntries == null) {
					if (ignoreCachedContent) {
						this.envEntries = new ModelElementList<IEnvEntry>(this, PROP_ENV_ENTRIES);
						final ListBindingImpl binding = this.resource().binding(PROP_ENV_ENTRIES);
						this.envEntries.init(binding);
						this.refreshPropertyEnablement(PROP_ENV_ENTRIES);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ENV_ENTRIES);
					final boolean notified = this.envEntries.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_ENV_ENTRIES, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_ERROR_PAGES) {
				// List branch for PROP_ERROR_PAGES.
				if (this.errorPages == null) {
					if (ignoreCachedContent) {
						this.errorPages = new ModelElementList<IErrorPage>(this, PROP_ERROR_PAGES);
						final ListBindingImpl binding = this.resource().binding(PROP_ERROR_PAGES);
						this.errorPages.init(binding);
						this.refreshPropertyEnablement(PROP_ERROR_PAGES);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ERROR_PAGES);
					final boolean notified = this.errorPages.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_ERROR_PAGES, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_FILTERS) {
				// List branch for PROP_FILTERS.
				if (this.filters == null) {
					if (ignoreCachedContent) {
						this.filters = new ModelElementList<IFilter>(this, PROP_FILTERS);
						final ListBindingImpl binding = this.resource().binding(PROP_FILTERS);
						this.filters.init(binding);
						this.refreshPropertyEnablement(PROP_FILTERS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_FILTERS);
					final boolean notified = this.filters.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_FILTERS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_FILTER_MAPPINGS) {
				// List branch for PROP_FILTER_MAPPINGS.
				if (this.filterMappings == null) {
					if (ignoreCachedContent) {
						this.filterMappings = new ModelElementList<IFilterMapping>(this, PROP_FILTER_MAPPINGS);
						final ListBindingImpl binding = this.resource().binding(PROP_FILTER_MAPPINGS);
						this.filterMappings.init(binding);
						this.refreshPropertyEnablement(PROP_FILTER_MAPPINGS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_FILTER_MAPPINGS);
					final boolean notified = this.filterMappings.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_FILTER_MAPPINGS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_ICON) {
				// Handle branch for PROP_ICON; getIcon reads element() from the handle built here.
				if (this.icon == null) {
					if (ignoreCachedContent) {
						this.icon = new ModelElementHandle<IIcon>(this, PROP_ICON);
						this.icon.init();
						this.refreshPropertyEnablement(PROP_ICON);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ICON);
					final boolean notified = this.icon.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_ICON, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_ID) {
				// Text branch for PROP_ID, with the same reuse-on-equal rule that suppresses
				// events when the text is unchanged.
				if (this.id != null || ignoreCachedContent) {
					final Value<String> oldValue = this.id;
					final String text = this.resource().binding(PROP_ID).read();
					this.id = new Value<String>(this, PROP_ID, this.service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(text)));
					this.id.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ID);
					if (oldValue != null) {
						if (this.id.equals(oldValue)) {
							this.id = oldValue;
						}
						if (this.id != oldValue || enablementRefreshResult.changed()) {
							this.notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_JSP_CONFIG) {
				// Handle branch for PROP_JSP_CONFIG.
				if (this.jspConfig == null) {
					if (ignoreCachedContent) {
						this.jspConfig = new ModelElementHandle<IJspConfig>(this, PROP_JSP_CONFIG);
						this.jspConfig.init();
						this.refreshPropertyEnablement(PROP_JSP_CONFIG);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_JSP_CONFIG);
					final boolean notified = this.jspConfig.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_JSP_CONFIG, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_LISTENERS) {
				// List branch for PROP_LISTENERS.
				if (this.listeners == null) {
					if (ignoreCachedContent) {
						this.listeners = new ModelElementList<IListener>(this, PROP_LISTENERS);
						final ListBindingImpl binding = this.resource().binding(PROP_LISTENERS);
						this.listeners.init(binding);
						this.refreshPropertyEnablement(PROP_LISTENERS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_LISTENERS);
					final boolean notified = this.listeners.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_LISTENERS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_LOCALE_ENCODING_MAPPING_LIST) {
				// Handle branch for PROP_LOCALE_ENCODING_MAPPING_LIST.
				if (this.localeEncodingMappingList == null) {
					if (ignoreCachedContent) {
						this.localeEncodingMappingList = new ModelElementHandle<ILocaleEncodingMappingList>(this, PROP_LOCALE_ENCODING_MAPPING_LIST);
						this.localeEncodingMappingList.init();
						this.refreshPropertyEnablement(PROP_LOCALE_ENCODING_MAPPING_LIST);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_LOCALE_ENCODING_MAPPING_LIST);
					final boolean notified = this.localeEncodingMappingList.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_LOCALE_ENCODING_MAPPING_LIST, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_LOGIN_CONFIG) {
				// Handle branch for PROP_LOGIN_CONFIG.
				if (this.loginConfig == null) {
					if (ignoreCachedContent) {
						this.loginConfig = new ModelElementHandle<ILoginConfig>(this, PROP_LOGIN_CONFIG);
						this.loginConfig.init();
						this.refreshPropertyEnablement(PROP_LOGIN_CONFIG);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_LOGIN_CONFIG);
					final boolean notified = this.loginConfig.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_LOGIN_CONFIG, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_MESSAGE_DESTINATIONS) {
				// List branch for PROP_MESSAGE_DESTINATIONS.
				if (this.messageDestinations == null) {
					if (ignoreCachedContent) {
						this.messageDestinations = new ModelElementList<IMessageDestination>(this, PROP_MESSAGE_DESTINATIONS);
						final ListBindingImpl binding = this.resource().binding(PROP_MESSAGE_DESTINATIONS);
						this.messageDestinations.init(binding);
						this.refreshPropertyEnablement(PROP_MESSAGE_DESTINATIONS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_MESSAGE_DESTINATIONS);
					final boolean notified = this.messageDestinations.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATIONS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_MESSAGE_DESTINATION_REFS) {
				// List branch for PROP_MESSAGE_DESTINATION_REFS.
				if (this.messageDestinationRefs == null) {
					if (ignoreCachedContent) {
						this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>(this, PROP_MESSAGE_DESTINATION_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_MESSAGE_DESTINATION_REFS);
						this.messageDestinationRefs.init(binding);
						this.refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_REFS);
					final boolean notified = this.messageDestinationRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_METADATA_COMPLETE) {
				// Text branch for the TrueFalse-typed value; the stored text goes through the same
				// encode and normalize steps as the string values.
				if (this.metadataComplete != null || ignoreCachedContent) {
					final Value<TrueFalse> oldValue = this.metadataComplete;
					final String text = this.resource().binding(PROP_METADATA_COMPLETE).read();
					this.metadataComplete = new Value<TrueFalse>(this, PROP_METADATA_COMPLETE, this.service(PROP_METADATA_COMPLETE, ValueNormalizationService.class).normalize(PROP_METADATA_COMPLETE.encodeKeywords(text)));
					this.metadataComplete.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_METADATA_COMPLETE);
					if (oldValue != null) {
						// Equal content keeps the old Value<TrueFalse>, so setMetadataComplete's
						// trailing refresh fires only if the stored text actually changed.
						if (this.metadataComplete.equals(oldValue)) {
							this.metadataComplete = oldValue;
						}
						if (this.metadataComplete != oldValue || enablementRefreshResult.changed()) {
							this.notifyPropertyChangeListeners(PROP_METADATA_COMPLETE, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_MIME_MAPPINGS) {
				// List branch for PROP_MIME_MAPPINGS.
				if (this.mimeMappings == null) {
					if (ignoreCachedContent) {
						this.mimeMappings = new ModelElementList<IMimeMapping>(this, PROP_MIME_MAPPINGS);
						final ListBindingImpl binding = this.resource().binding(PROP_MIME_MAPPINGS);
						this.mimeMappings.init(binding);
						this.refreshPropertyEnablement(PROP_MIME_MAPPINGS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_MIME_MAPPINGS);
					final boolean notified = this.mimeMappings.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_MIME_MAPPINGS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_NAME) {
				// Text branch for PROP_NAME, rebuilt on each refresh once cached.
				if (this.name != null || ignoreCachedContent) {
					final Value<String> oldValue = this.name;
					final String text = this.resource().binding(PROP_NAME).read();
					this.name = new Value<String>(this, PROP_NAME, this.service(PROP_NAME, ValueNormalizationService.class).normalize(PROP_NAME.encodeKeywords(text)));
					this.name.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_NAME);
					if (oldValue != null) {
						if (this.name.equals(oldValue)) {
							this.name = oldValue;
						}
						if (this.name != oldValue || enablementRefreshResult.changed()) {
							this.notifyPropertyChangeListeners(PROP_NAME, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_ORDERING) {
				// Handle branch for PROP_ORDERING.
				if (this.ordering == null) {
					if (ignoreCachedContent) {
						this.ordering = new ModelElementHandle<IOrdering>(this, PROP_ORDERING);
						this.ordering.init();
						this.refreshPropertyEnablement(PROP_ORDERING);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ORDERING);
					final boolean notified = this.ordering.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_ORDERING, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_PERSISTENCE_CONTEXT_REFS) {
				// List branch for PROP_PERSISTENCE_CONTEXT_REFS.
				if (this.persistenceContextRefs == null) {
					if (ignoreCachedContent) {
						this.persistenceContextRefs = new ModelElementList<IPersistenceContextRef>(this, PROP_PERSISTENCE_CONTEXT_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_PERSISTENCE_CONTEXT_REFS);
						this.persistenceContextRefs.init(binding);
						this.refreshPropertyEnablement(PROP_PERSISTENCE_CONTEXT_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_PERSISTENCE_CONTEXT_REFS);
					final boolean notified = this.persistenceContextRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_PERSISTENCE_CONTEXT_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_PERSISTENCE_UNIT_REFS) {
				// List branch for PROP_PERSISTENCE_UNIT_REFS.
				if (this.persistenceUnitRefs == null) {
					if (ignoreCachedContent) {
						this.persistenceUnitRefs = new ModelElementList<IPersistenceUnitRef>(this, PROP_PERSISTENCE_UNIT_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_PERSISTENCE_UNIT_REFS);
						this.persistenceUnitRefs.init(binding);
						this.refreshPropertyEnablement(PROP_PERSISTENCE_UNIT_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_PERSISTENCE_UNIT_REFS);
					final boolean notified = this.persistenceUnitRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_PERSISTENCE_UNIT_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_POST_CONSTRUCTS) {
				// List branch for PROP_POST_CONSTRUCTS, with its own binding apart from
				// pre-destroys.
				if (this.postConstructs == null) {
					if (ignoreCachedContent) {
						this.postConstructs = new ModelElementList<ILifecycleCallback>(this, PROP_POST_CONSTRUCTS);
						final ListBindingImpl binding = this.resource().binding(PROP_POST_CONSTRUCTS);
						this.postConstructs.init(binding);
						this.refreshPropertyEnablement(PROP_POST_CONSTRUCTS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_POST_CONSTRUCTS);
					final boolean notified = this.postConstructs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_POST_CONSTRUCTS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_PRE_DESTROYS) {
				// List branch for PROP_PRE_DESTROYS.
				if (this.preDestroys == null) {
					if (ignoreCachedContent) {
						this.preDestroys = new ModelElementList<ILifecycleCallback>(this, PROP_PRE_DESTROYS);
						final ListBindingImpl binding = this.resource().binding(PROP_PRE_DESTROYS);
						this.preDestroys.init(binding);
						this.refreshPropertyEnablement(PROP_PRE_DESTROYS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_PRE_DESTROYS);
					final boolean notified = this.preDestroys.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_PRE_DESTROYS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_RESOURCE_ENV_REFS) {
				// List branch for PROP_RESOURCE_ENV_REFS.
				if (this.resourceEnvRefs == null) {
					if (ignoreCachedContent) {
						this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>(this, PROP_RESOURCE_ENV_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_RESOURCE_ENV_REFS);
						this.resourceEnvRefs.init(binding);
						this.refreshPropertyEnablement(PROP_RESOURCE_ENV_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_RESOURCE_ENV_REFS);
					final boolean notified = this.resourceEnvRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_RESOURCE_ENV_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_RESOURCE_REFS) {
				// List branch for PROP_RESOURCE_REFS.
				if (this.resourceRefs == null) {
					if (ignoreCachedContent) {
						this.resourceRefs = new ModelElementList<IResourceRef>(this, PROP_RESOURCE_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_RESOURCE_REFS);
						this.resourceRefs.init(binding);
						this.refreshPropertyEnablement(PROP_RESOURCE_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_RESOURCE_REFS);
					final boolean notified = this.resourceRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_RESOURCE_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_SECURITY_CONSTRAINTS) {
				// List branch for PROP_SECURITY_CONSTRAINTS.
				if (this.securityConstraints == null) {
					if (ignoreCachedContent) {
						this.securityConstraints = new ModelElementList<ISecurityConstraint>(this, PROP_SECURITY_CONSTRAINTS);
						final ListBindingImpl binding = this.resource().binding(PROP_SECURITY_CONSTRAINTS);
						this.securityConstraints.init(binding);
						this.refreshPropertyEnablement(PROP_SECURITY_CONSTRAINTS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_SECURITY_CONSTRAINTS);
					final boolean notified = this.securityConstraints.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_SECURITY_CONSTRAINTS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_SECURITY_ROLES) {
				// List branch for PROP_SECURITY_ROLES.
				if (this.securityRoles == null) {
					if (ignoreCachedContent) {
						this.securityRoles = new ModelElementList<ISecurityRole>(this, PROP_SECURITY_ROLES);
						final ListBindingImpl binding = this.resource().binding(PROP_SECURITY_ROLES);
						this.securityRoles.init(binding);
						this.refreshPropertyEnablement(PROP_SECURITY_ROLES);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_SECURITY_ROLES);
					final boolean notified = this.securityRoles.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_SECURITY_ROLES, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_SERVICE_REFS) {
				// List branch for PROP_SERVICE_REFS.
				if (this.serviceRefs == null) {
					if (ignoreCachedContent) {
						this.serviceRefs = new ModelElementList<IServiceRef>(this, PROP_SERVICE_REFS);
						final ListBindingImpl binding = this.resource().binding(PROP_SERVICE_REFS);
						this.serviceRefs.init(binding);
						this.refreshPropertyEnablement(PROP_SERVICE_REFS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_SERVICE_REFS);
					final boolean notified = this.serviceRefs.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_SERVICE_REFS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_SERVLETS) {
				// List branch for PROP_SERVLETS.
				if (this.servlets == null) {
					if (ignoreCachedContent) {
						this.servlets = new ModelElementList<IServlet>(this, PROP_SERVLETS);
						final ListBindingImpl binding = this.resource().binding(PROP_SERVLETS);
						this.servlets.init(binding);
						this.refreshPropertyEnablement(PROP_SERVLETS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_SERVLETS);
					final boolean notified = this.servlets.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_SERVLETS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_SERVLET_MAPPINGS) {
				// List branch for PROP_SERVLET_MAPPINGS.
				if (this.servletMappings == null) {
					if (ignoreCachedContent) {
						this.servletMappings = new ModelElementList<IServletMapping>(this, PROP_SERVLET_MAPPINGS);
						final ListBindingImpl binding = this.resource().binding(PROP_SERVLET_MAPPINGS);
						this.servletMappings.init(binding);
						this.refreshPropertyEnablement(PROP_SERVLET_MAPPINGS);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_SERVLET_MAPPINGS);
					final boolean notified = this.servletMappings.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_SERVLET_MAPPINGS, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_SESSION_CONFIG) {
				// Handle branch for PROP_SESSION_CONFIG.
				if (this.sessionConfig == null) {
					if (ignoreCachedContent) {
						this.sessionConfig = new ModelElementHandle<ISessionConfig>(this, PROP_SESSION_CONFIG);
						this.sessionConfig.init();
						this.refreshPropertyEnablement(PROP_SESSION_CONFIG);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_SESSION_CONFIG);
					final boolean notified = this.sessionConfig.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_SESSION_CONFIG, enablementRefreshResult);
					}
				}
			}
			else if (property == PROP_VERSION) {
				// Text branch for PROP_VERSION; this refresh is the only path that changes the
				// cached version, since the class has no version setter.
				if (this.version != null || ignoreCachedContent) {
					final Value<String> oldValue = this.version;
					final String text = this.resource().binding(PROP_VERSION).read();
					this.version = new Value<String>(this, PROP_VERSION, this.service(PROP_VERSION, ValueNormalizationService.class).normalize(PROP_VERSION.encodeKeywords(text)));
					this.version.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_VERSION);
					if (oldValue != null) {
						if (this.version.equals(oldValue)) {
							this.version = oldValue;
						}
						if (this.version != oldValue || enablementRefreshResult.changed()) {
							this.notifyPropertyChangeListeners(PROP_VERSION, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_WELCOME_FILE_LIST) {
				// Handle branch for PROP_WELCOME_FILE_LIST, the last property handled here.
				if (this.welcomeFileList == null) {
					if (ignoreCachedContent) {
						this.welcomeFileList = new ModelElementHandle<IWelcomeFileList>(this, PROP_WELCOME_FILE_LIST);
						this.welcomeFileList.init();
						this.refreshPropertyEnablement(PROP_WELCOME_FILE_LIST);
					}
				}
				else {
					EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_WELCOME_FILE_LIST);
					final boolean notified = this.welcomeFileList.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						this.notifyPropertyChangeListeners(PROP_WELCOME_FILE_LIST, enablementRefreshResult);
					}
				}
			}
		}
	}

	/**
	 * Maps a property to its typed getter, so the result is the same cached object a typed caller
	 * would get: a handle for distributable, a child element for the other handles, a list or a
	 * Value otherwise. The lock is taken inside each getter.
	 */
	@Override
	public Object read(ModelProperty property) {
		// Refining first lets the == tests match the PROP_ constants for this element.
		property = property.refine(this);
		if (property == PROP_CONTEXT_PARAMS) {
			return getContextParams();
		}
		else if (property == PROP_DATA_SOURCES) {
			return getDataSources();
		}
		else if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		else if (property == PROP_DISPLAY_NAME) {
			return getDisplayName();
		}
		else if (property == PROP_DISTRIBUTABLE) {
			return getDistributable();
		}
		else if (property == PROP_EJB_LOCAL_REFS) {
			return getEjbLocalRefs();
		}
		else if (property == PROP_EJB_REFS) {
			return getEjbRefs();
		}
		else if (property == PROP_ENV_ENTRIES) {
			return getEnvEntries();
		}
		else if (property == PROP_ERROR_PAGES) {
			return getErrorPages();
		}
		else if (property == PROP_FILTERS) {
			return getFilters();
		}
		else if (property == PROP_FILTER_MAPPINGS) {
			return getFilterMappings();
		}
		else if (property == PROP_ICON) {
			return getIcon();
		}
		else if (property == PROP_ID) {
			return getId();
		}
		else if (property == PROP_JSP_CONFIG) {
			return getJspConfig();
		}
		else if (property == PROP_LISTENERS) {
			return getListeners();
		}
		else if (property == PROP_LOCALE_ENCODING_MAPPING_LIST) {
			return getLocaleEncodingMappingList();
		}
		else if (property == PROP_LOGIN_CONFIG) {
			return getLoginConfig();
		}
		else if (property == PROP_MESSAGE_DESTINATIONS) {
			return getMessageDestinations();
		}
		else if (property == PROP_MESSAGE_DESTINATION_REFS) {
			return getMessageDestinationRefs();
		}
		else if (property == PROP_METADATA_COMPLETE) {
			return getMetadataComplete();
		}
		else if (property == PROP_MIME_MAPPINGS) {
			return getMimeMappings();
		}
		else if (property == PROP_NAME) {
			return getName();
		}
		else if (property == PROP_ORDERING) {
			return getOrdering();
		}
		else if (property == PROP_PERSISTENCE_CONTEXT_REFS) {
			return getPersistenceContextRefs();
		}
		else if (property == PROP_PERSISTENCE_UNIT_REFS) {
			return getPersistenceUnitRefs();
		}
		else if (property == PROP_POST_CONSTRUCTS) {
			return getPostConstructs();
		}
		else if (property == PROP_PRE_DESTROYS) {
			return getPreDestroys();
		}
		else if (property == PROP_RESOURCE_ENV_REFS) {
			return getResourceEnvRefs();
		}
		else if (property == PROP_RESOURCE_REFS) {
			return getResourceRefs();
		}
		else if (property == PROP_SECURITY_CONSTRAINTS) {
			return getSecurityConstraints();
		}
		else if (property == PROP_SECURITY_ROLES) {
			return getSecurityRoles();
		}
		else if (property == PROP_SERVICE_REFS) {
			return getServiceRefs();
		}
		else if (property == PROP_SERVLETS) {
			return getServlets();
		}
		else if (property == PROP_SERVLET_MAPPINGS) {
			return getServletMappings();
		}
		else if (property == PROP_SESSION_CONFIG) {
			return getSessionConfig();
		}
		else if (property == PROP_VERSION) {
			return getVersion();
		}
		else if (property == PROP_WELCOME_FILE_LIST) {
			return getWelcomeFileList();
		}
		else {
			// Properties not handled here are left to ModelElement.
			return super.read(property);
		}
	}

	/**
	 * Routes value writes to the typed setters; list and handle properties are not ValueProperty
	 * instances and do not come through here.
	 */
	@Override
	public void write(ValueProperty property, Object value) {
		// The refined property is cast back to ValueProperty so it can be compared and passed on
		// to super.write.
		property = (ValueProperty) property.refine(this);
		if (property == PROP_DESCRIPTION) {
			// A non-String value fails the cast with ClassCastException; null passes the cast and
			// clears the description.
			setDescription((String) value);
		}
		else if (property == PROP_DISPLAY_NAME) {
			setDisplayName((String) value);
		}
		else if (property == PROP_ID) {
			setId((String) value);
		}
		else if (property == PROP_METADATA_COMPLETE) {
			// Accepts either form: a String goes to the string overload, anything else is cast to
			// TrueFalse. Trace: null is not an instance of String, so it is cast to TrueFalse and
			// reaches the enum overload as null, which clears the value; an object of another type
			// fails the cast.
			if (!(value instanceof String)) {
				setMetadataComplete((TrueFalse) value);
			}
			else {
				setMetadataComplete((String) value);
			}
		}
		else if (property == PROP_NAME) {
			setName((String) value);
		}
		else {
			// PROP_VERSION and any property without a branch above go to ModelElement's own write.
			super.write(property, value);
		}
	}
}
