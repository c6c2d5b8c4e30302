/*
 * Backs one JSP property group element of the editor model, keeping a lazily built cache for each
 * property in step with the resource binding underneath. Getters fill a cache on first use by
 * calling refresh with force set. Setters clean up the incoming text, compare it with the cached
 * text, write to the binding only when it differs, and then refresh again so the cache and
 * listeners catch up. refreshProperty is the one place where caches are rebuilt, and read and
 * write route generic property access to the typed accessors. The accessors lock the model root,
 * so a whole element tree shares one monitor.
 */
package com.privavik.eclipse.editor.model.j2ee14.jsp.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IPath;
import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.j2ee14.jsp.IJspPropertyGroup;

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
 * Each property has a cache field, a typed getter, and (for value properties) setters, plus a
 * branch in refreshProperty, read and, where writable, write; a new property needs all of these.
 */
public final class JspPropertyGroup extends ModelElement implements IJspPropertyGroup {

	/**
	 * Every cache field stays null until its property is first read or set, and refreshProperty
	 * reads null as "not loaded", creating the cache only when forced.
	 */
	private Value<String> description;
	private Value<String> displayName;
	private Value<TrueFalse> elIgnored;
	/**
	 * The icon is held as a handle rather than a Value; getIcon unwraps it, so callers only see
	 * the element.
	 */
	private ModelElementHandle<IIcon> icon;
	private Value<String> id;
	/**
	 * List caches are bound to the resource's list binding when created and afterwards refreshed
	 * in place, never replaced.
	 */
	private ModelElementList<IPath> includeCodas;
	private ModelElementList<IPath> includePreludes;
	private Value<TrueFalse> isXml;
	private Value<String> pageEncoding;
	private Value<TrueFalse> scriptingInvalid;
	private ModelElementList<IUrlPattern> urlPatterns;

	/**
	 * Creates an element nested under a parent through the given parent property.
	 */
	public JspPropertyGroup(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Creates a root element, with no parent or parent property.
	 */
	public JspPropertyGroup(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	@Override
	public Value<String> getDescription() {
		// Locking root() rather than this serializes access with every other element of the same
		// tree.
		synchronized (root()) {
			// A null cache means the property was never loaded; the forced refresh builds it from
			// the binding before it is returned.
			if (this.description == null) {
				refresh(PROP_DESCRIPTION, true);
			}
			return this.description;
		}
	}
	
	@Override
	public void setDescription(String value) {
		synchronized (root()) {
			// An empty string is treated as clearing the property, so setDescription("") and
			// setDescription(null) both end up writing null.
			if (value != null && value.equals("")) {
				value = null;
			}
			// Keywords are decoded here, the reverse of refreshProperty, which encodes keywords on
			// text read from the binding before normalizing it.
			value = PROP_DESCRIPTION.decodeKeywords(value);
			value = (String) service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);
			// The forced refresh guarantees the cache exists before getText is called on it;
			// without it a setter used before any getter would dereference null.
			refresh(PROP_DESCRIPTION, true);
			// When the cleaned value matches the cached text, nothing is written and no listener
			// hears of it, e.g. setting "a" twice writes only once.
			if (!equal(this.description.getText(false), value)) {
				resource().binding(PROP_DESCRIPTION).write(value);
				// A non-forced refresh is enough now that the cache exists; it rereads what was
				// written and notifies listeners of the change.
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}
	
	@Override
	public Value<String> getDisplayName() {
		synchronized (root()) {
			if (this.displayName == null) {
				refresh(PROP_DISPLAY_NAME, true);
			}
			return this.displayName;
		}
	}
	
	@Override
	public void setDisplayName(String value) {
		// Same sequence as setDescription: blank to null, decode, normalize, load, compare, write,
		// refresh.
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_DISPLAY_NAME.decodeKeywords(value);
			value = (String) service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(value);
			refresh(PROP_DISPLAY_NAME, true);
			if (!equal(this.displayName.getText(false), value)) {
				resource().binding(PROP_DISPLAY_NAME).write(value);
				refresh(PROP_DISPLAY_NAME, false);
			}
		}
	}
	
	@Override
	public Value<TrueFalse> getElIgnored() {
		synchronized (root()) {
			if (this.elIgnored == null) {
				refresh(PROP_EL_IGNORED, true);
			}
			return this.elIgnored;
		}
	}
	
	@Override
	public void setElIgnored(String value) {
		// Text form of the setter; the TrueFalse overload below funnels into it.
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_EL_IGNORED.decodeKeywords(value);
			value = (String) service(PROP_EL_IGNORED, ValueNormalizationService.class).normalize(value);
			refresh(PROP_EL_IGNORED, true);
			if (!equal(this.elIgnored.getText(false), value)) {
				resource().binding(PROP_EL_IGNORED).write(value);
				refresh(PROP_EL_IGNORED, false);
			}
		}
	}
	
	@Override
	public void setElIgnored(final TrueFalse value) {
		// The enum is turned into text by the property's serialization service and then takes the
		// string path, so both overloads share one write and compare; null skips encoding and
		// clears the value.
		setElIgnored(value != null ? (String) service(PROP_EL_IGNORED, ValueSerializationService.class).encode(value) : null);
	}
	
	@Override
	public IIcon getIcon() {
		synchronized (root()) {
			if (this.icon == null) {
				refresh(PROP_ICON, true);
			}
			// Returns the handle's element, not the handle, so the icon cannot be replaced through
			// this getter.
			return this.icon.element();
		}
	}
	
	@Override
	public Value<String> getId() {
		synchronized (root()) {
			if (this.id == null) {
				refresh(PROP_ID, true);
			}
			return this.id;
		}
	}
	
	@Override
	public void setId(String value) {
		// Same cleaning, compare and write sequence as setDescription, for the id property.
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_ID.decodeKeywords(value);
			value = (String) service(PROP_ID, ValueNormalizationService.class).normalize(value);
			refresh(PROP_ID, true);
			if (!equal(this.id.getText(false), value)) {
				resource().binding(PROP_ID).write(value);
				refresh(PROP_ID, false);
			}
		}
	}
	
	@Override
	public ModelElementList<IPath> getIncludeCodas() {
		// The list returned is the live cached object that later refreshes update.
		synchronized (root()) {
			if (this.includeCodas == null) {
				refresh(PROP_INCLUDE_CODAS, true);
			}
			return this.includeCodas;
		}
	}
	
	@Override
	public ModelElementList<IPath> getIncludePreludes() {
		synchronized (root()) {
			if (this.includePreludes == null) {
				refresh(PROP_INCLUDE_PRELUDES, true);
			}
			return this.includePreludes;
		}
	}
	
	@Override
	public Value<TrueFalse> getIsXML() {
		synchronized (root()) {
			if (this.isXml == null) {
				refresh(PROP_IS_XML, true);
			}
			return this.isXml;
		}
	}
	
	@Override
	public void setIsXML(String value) {
		// Text form of the isXML setter; the enum overload below encodes and calls it.
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_IS_XML.decodeKeywords(value);
			value = (String) service(PROP_IS_XML, ValueNormalizationService.class).normalize(value);
			refresh(PROP_IS_XML, true);
			if (!equal(this.isXml.getText(false), value)) {
				resource().binding(PROP_IS_XML).write(value);
				refresh(PROP_IS_XML, false);
			}
		}
	}
	
	@Override
	public void setIsXML(final TrueFalse value) {
		setIsXML(value != null ? (String) service(PROP_IS_XML, ValueSerializationService.class).encode(value) : null);
	}
	
	@Override
	public Value<String> getPageEncoding() {
		synchronized (root()) {
			if (this.pageEncoding == null) {
				refresh(PROP_PAGE_ENCODING, true);
			}
			return this.pageEncoding;
		}
	}
	
	@Override
	public void setPageEncoding(String value) {
		// Same cleaning, compare and write sequence as setDescription, for the page encoding.
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_PAGE_ENCODING.decodeKeywords(value);
			value = (String) service(PROP_PAGE_ENCODING, ValueNormalizationService.class).normalize(value);
			refresh(PROP_PAGE_ENCODING, true);
			if (!equal(this.pageEncoding.getText(false), value)) {
				resource().binding(PROP_PAGE_ENCODING).write(value);
				refresh(PROP_PAGE_ENCODING, false);
			}
		}
	}
	
	@Override
	public Value<TrueFalse> getScriptingInvalid() {
		synchronized (root()) {
			if (this.scriptingInvalid == null) {
				refresh(PROP_SCRIPTING_INVALID, true);
			}
			return this.scriptingInvalid;
		}
	}
	
	@Override
	public void setScriptingInvalid(String value) {
		// Text form of the scriptingInvalid setter, following the setDescription sequence.
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_SCRIPTING_INVALID.decodeKeywords(value);
			value = (String) service(PROP_SCRIPTING_INVALID, ValueNormalizationService.class).normalize(value);
			refresh(PROP_SCRIPTING_INVALID, true);
			if (!equal(this.scriptingInvalid.getText(false), value)) {
				resource().binding(PROP_SCRIPTING_INVALID).write(value);
				refresh(PROP_SCRIPTING_INVALID, false);
			}
		}
	}
	
	@Override
	public void setScriptingInvalid(final TrueFalse value) {
		// Encodes through the serialization service, or passes null to clear.
		setScriptingInvalid(value != null ? (String) service(PROP_SCRIPTING_INVALID, ValueSerializationService.class).encode(value) : null);
	}
	
	@Override
	public ModelElementList<IUrlPattern> getUrlPatterns() {
		synchronized (root()) {
			if (this.urlPatterns == null) {
				refresh(PROP_URL_PATTERNS, true);
			}
			return this.urlPatterns;
		}
	}
	
	@Override
	protected void refreshProperty(ModelProperty property, final boolean force) {
		synchronized (root()) {
			// Refining resolves the property against this element so the identity checks below
			// compare against this element's constants.
			property = property.refine(this);
			if (property == PROP_DESCRIPTION) {
				// A refresh without force leaves an unloaded property unloaded, so a change in the
				// resource does not pull in values nobody has asked for.
				if (this.description != null || force) {
					final Value<String> oldValue = this.description;
					final String val = resource().binding(PROP_DESCRIPTION).read();
					// Raw text from the binding has keywords encoded and is then normalized,
					// giving the cached form that setters compare against.
					this.description = new Value<String>(this, PROP_DESCRIPTION, (String) service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
					this.description.init();
					// Enablement is re-evaluated on every rebuild, and its result decides
					// notification together with the value.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
					// A first load (no previous cache) never notifies listeners.
					if (oldValue != null) {
						// When the new Value equals the old one, the old instance is kept, so the
						// identity test below means "the content changed".
						if (this.description.equals(oldValue)) {
							this.description = oldValue;
						}
						// Listeners are told when the content changed or enablement alone flipped,
						// e.g. same text but the property became disabled still notifies.
						if ((this.description != oldValue) || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_DISPLAY_NAME) {
				if (this.displayName != null || force) {
					// Same rebuild and notify rules as the description branch.
					final Value<String> oldValue = this.displayName;
					final String val = resource().binding(PROP_DISPLAY_NAME).read();
					this.displayName = new Value<String>(this, PROP_DISPLAY_NAME, (String) service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(PROP_DISPLAY_NAME.encodeKeywords(val)));
					this.displayName.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DISPLAY_NAME);
					if (oldValue != null) {
						if (this.displayName.equals(oldValue)) {
							this.displayName = oldValue;
						}
						if ((this.displayName != oldValue) || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DISPLAY_NAME, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_EL_IGNORED) {
				if (this.elIgnored != null || force) {
					// Same rebuild rules, with the text parsed as a TrueFalse value.
					final Value<TrueFalse> oldValue = this.elIgnored;
					final String val = resource().binding(PROP_EL_IGNORED).read();
					this.elIgnored = new Value<TrueFalse>(this, PROP_EL_IGNORED, (String) service(PROP_EL_IGNORED, ValueNormalizationService.class).normalize(PROP_EL_IGNORED.encodeKeywords(val)));
					this.elIgnored.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EL_IGNORED);
					if (oldValue != null) {
						if (this.elIgnored.equals(oldValue)) {
							this.elIgnored = oldValue;
						}
						if ((this.elIgnored != oldValue) || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_EL_IGNORED, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_ICON) {
				// The handle is created only on a forced refresh; creating it notifies nobody and
				// ignores the enablement result.
				if (this.icon == null) {
					if (force) {
						this.icon = new ModelElementHandle<IIcon>(this, PROP_ICON);
						this.icon.init();
						refreshPropertyEnablement(PROP_ICON);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ICON);
					// The handle's own refresh reports whether it already notified, which avoids a
					// second notice for the same refresh.
					final boolean notified = this.icon.refresh();
					if (!notified) {
						// Listeners hear about an enablement change only when the handle's refresh
						// did not already notify.
						if (enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ICON, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_ID) {
				if (this.id != null || force) {
					// Same rebuild and notify rules as the description branch, for the id.
					final Value<String> oldValue = this.id;
					final String val = resource().binding(PROP_ID).read();
					this.id = new Value<String>(this, PROP_ID, (String) service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
					this.id.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
					if (oldValue != null) {
						if (this.id.equals(oldValue)) {
							this.id = oldValue;
						}
						if ((this.id != oldValue) || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_INCLUDE_CODAS) {
				// Lists follow the icon pattern: created and bound on a forced refresh, otherwise
				// refreshed in place without a second notification.
				if (this.includeCodas == null) {
					if (force) {
						this.includeCodas = new ModelElementList<IPath>(this, PROP_INCLUDE_CODAS);
						final ListBindingImpl binding = resource().binding(PROP_INCLUDE_CODAS);
						this.includeCodas.init(binding);
						refreshPropertyEnablement(PROP_INCLUDE_CODAS);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_INCLUDE_CODAS);
					final boolean notified = this.includeCodas.refresh();
					if (!notified) {
						if (enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_INCLUDE_CODAS, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_INCLUDE_PRELUDES) {
				// Same list handling as the include codas branch.
				if (this.includePreludes == null) {
					if (force) {
						this.includePreludes = new ModelElementList<IPath>(this, PROP_INCLUDE_PRELUDES);
						final ListBindingImpl binding = resource().binding(PROP_INCLUDE_PRELUDES);
						this.includePreludes.init(binding);
						refreshPropertyEnablement(PROP_INCLUDE_PRELUDES);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_INCLUDE_PRELUDES);
					final boolean notified = this.includePreludes.refresh();
					if (!notified) {
						if (enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_INCLUDE_PRELUDES, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_IS_XML) {
				if (this.isXml != null || force) {
					// Same rebuild rules as the elIgnored branch, for isXML.
					final Value<TrueFalse> oldValue = this.isXml;
					final String val = resource().binding(PROP_IS_XML).read();
					this.isXml = new Value<TrueFalse>(this, PROP_IS_XML, (String) service(PROP_IS_XML, ValueNormalizationService.class).normalize(PROP_IS_XML.encodeKeywords(val)));
					this.isXml.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IS_XML);
					if (oldValue != null) {
						if (this.isXml.equals(oldValue)) {
							this.isXml = oldValue;
						}
						if ((this.isXml != oldValue) || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_IS_XML, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_PAGE_ENCODING) {
				if (this.pageEncoding != null || force) {
					// Same rebuild and notify rules as the description branch, for the page
					// encoding.
					final Value<String> oldValue = this.pageEncoding;
					final String val = resource().binding(PROP_PAGE_ENCODING).read();
					this.pageEncoding = new Value<String>(this, PROP_PAGE_ENCODING, (String) service(PROP_PAGE_ENCODING, ValueNormalizationService.class).normalize(PROP_PAGE_ENCODING.encodeKeywords(val)));
					this.pageEncoding.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PAGE_ENCODING);
					if (oldValue != null) {
						if (this.pageEncoding.equals(oldValue)) {
							this.pageEncoding = oldValue;
						}
						if ((this.pageEncoding != oldValue) || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_PAGE_ENCODING, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_SCRIPTING_INVALID) {
				if (this.scriptingInvalid != null || force) {
					// Same rebuild rules as the elIgnored branch, for scriptingInvalid.
					final Value<TrueFalse> oldValue = this.scriptingInvalid;
					final String val = resource().binding(PROP_SCRIPTING_INVALID).read();
					this.scriptingInvalid = new Value<TrueFalse>(this, PROP_SCRIPTING_INVALID, (String) service(PROP_SCRIPTING_INVALID, ValueNormalizationService.class).normalize(PROP_SCRIPTING_INVALID.encodeKeywords(val)));
					this.scriptingInvalid.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCRIPTING_INVALID);
					if (oldValue != null) {
						if (this.scriptingInvalid.equals(oldValue)) {
							this.scriptingInvalid = oldValue;
						}
						if ((this.scriptingInvalid != oldValue) || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_SCRIPTING_INVALID, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_URL_PATTERNS) {
				// Same list handling as the include codas branch, for URL patterns.
				if (this.urlPatterns == null) {
					if (force) {
						this.urlPatterns = new ModelElementList<IUrlPattern>(this, PROP_URL_PATTERNS);
						final ListBindingImpl binding = resource().binding(PROP_URL_PATTERNS);
						this.urlPatterns.init(binding);
						refreshPropertyEnablement(PROP_URL_PATTERNS);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_URL_PATTERNS);
					final boolean notified = this.urlPatterns.refresh();
					if (!notified) {
						if (enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_URL_PATTERNS, enablementRefreshResult);
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object read(ModelProperty property) {
		// Refines first so the identity checks match, then hands off to the typed getters, which
		// load lazily and take the root lock.
		property = property.refine(this);
		if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		else if (property == PROP_DISPLAY_NAME) {
			return getDisplayName();
		}
		else if (property == PROP_EL_IGNORED) {
			return getElIgnored();
		}
		else if (property == PROP_ICON) {
			// Yields the icon element itself rather than its handle.
			return getIcon();
		}
		else if (property == PROP_ID) {
			return getId();
		}
		else if (property == PROP_INCLUDE_CODAS) {
			return getIncludeCodas();
		}
		else if (property == PROP_INCLUDE_PRELUDES) {
			return getIncludePreludes();
		}
		else if (property == PROP_IS_XML) {
			return getIsXML();
		}
		else if (property == PROP_PAGE_ENCODING) {
			return getPageEncoding();
		}
		else if (property == PROP_SCRIPTING_INVALID) {
			return getScriptingInvalid();
		}
		else if (property == PROP_URL_PATTERNS) {
			return getUrlPatterns();
		}
		else {
			// Properties this element does not declare are resolved by the base class.
			return super.read(property);
		}
	}
	
	@Override
	public void write(ValueProperty property, final Object value) {
		// Only value properties arrive here; icon and the lists are not value properties, so
		// writes to them fall through to the base class.
		property = (ValueProperty) property.refine(this);
		if (property == PROP_DESCRIPTION) {
			// Plain string properties cast straight to String, so a value of another type fails
			// with a ClassCastException.
			setDescription((String) value);
		}
		else if (property == PROP_DISPLAY_NAME) {
			setDisplayName((String) value);
		}
		else if (property == PROP_EL_IGNORED) {
			// Anything that is not a String, including null, goes to the TrueFalse overload; null
			// then becomes a null string and clears the value.
			if (! (value instanceof String)) {
				setElIgnored((TrueFalse) value);
			}
			else {
				setElIgnored((String) value);
			}
		}
		else if (property == PROP_ID) {
			setId((String) value);
		}
		else if (property == PROP_IS_XML) {
			if (! (value instanceof String)) {
				setIsXML((TrueFalse) value);
			}
			else {
				setIsXML((String) value);
			}
		}
		else if (property == PROP_PAGE_ENCODING) {
			setPageEncoding((String) value);
		}
		else if (property == PROP_SCRIPTING_INVALID) {
			if (! (value instanceof String)) {
				setScriptingInvalid((TrueFalse) value);
			}
			else {
				setScriptingInvalid((String) value);
			}
		}
		else {
			// Properties not handled here are passed to the base class unchanged.
			super.write(property, value);
		}
	}

}
