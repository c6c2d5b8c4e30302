/*
 * Holds one servlet filter entry of a web deployment model as Sapphire properties, and reads and
 * writes each one through the resource's bindings. Every property field starts null and is filled
 * by a forced refresh on first access. After that, refreshProperty rebuilds the field from the
 * binding and notifies listeners only on real changes. Setters clean up the incoming text, force
 * that load, compare it with the stored text, write to the binding only when it differs, and then
 * refresh again. Generic read and write map a refined property to the matching getter or setter,
 * while getters, setters and refreshProperty lock on root().
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IParamValue;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee6.web.IFilter;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class Filter extends ModelElement implements IFilter {

	/**
	 * Property caches, each null until the first get or forced refresh; refreshProperty skips a
	 * null field unless forced, so a property nobody asked for is not read from the resource.
	 */
	private Value<TrueFalse> asyncSupported;
	private Value<String> description;
	private Value<String> displayName;
	private ReferenceValue<JavaTypeName,JavaType> filterClass;
	private Value<String> filterName;
	/**
	 * Created once and then kept; later refreshes go through the handle's own refresh instead of
	 * replacing it.
	 */
	private ModelElementHandle<IIcon> icon;
	private Value<String> id;
	/**
	 * Created once on a forced load and bound to the resource's list binding; later refreshes
	 * reuse the same list.
	 */
	private ModelElementList<IParamValue> initParams;

	/**
	 * Builds a child element attached to its parent and the parent's property, over the given
	 * resource.
	 */
	public Filter(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Builds a top-level element with no parent or parent property.
	 */
	public Filter(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<TrueFalse> getAsyncSupported() {
		// Locks the root, so loading and setting on any element of the same tree cannot
		// interleave.
		synchronized (root()) {
			// Lazy load: the first call forces a refresh; later calls return the cached Value
			// until refreshProperty swaps it.
			if (this.asyncSupported == null) {
				refresh(PROP_ASYNC_SUPPORTED, true);
			}

			return this.asyncSupported;
		}
	}

	public void setAsyncSupported(String value) {
		synchronized (root()) {
			// An empty string counts as no value, so setAsyncSupported("") clears the property
			// just like null.
			if (value != null && value.equals("")) {
				value = null;
			}

			// Decoding keywords and then normalizing mirrors the read path in refreshProperty, so
			// the text compared below is in the same form as the stored text.
			value = PROP_ASYNC_SUPPORTED.decodeKeywords(value);
			value = service(PROP_ASYNC_SUPPORTED, ValueNormalizationService.class).normalize(value);

			// The forced refresh guarantees the field is loaded before getText(false) is called on
			// it; a property never read would otherwise be null here.
			refresh(PROP_ASYNC_SUPPORTED, true);

			// Writes only when the text differs; setting "x" while the binding already holds "x"
			// causes no write and no notification.
			if (!equal(this.asyncSupported.getText(false), value)) {
				resource().binding(PROP_ASYNC_SUPPORTED).write(value);
				// A non-forced refresh re-reads what was just written, swaps in a new Value and
				// notifies listeners.
				refresh(PROP_ASYNC_SUPPORTED, false);
			}
		}
	}

	public void setAsyncSupported(final TrueFalse value) {
		// Null passes straight through as a clear; otherwise the enum is serialized to text and
		// takes the same string path.
		setAsyncSupported( value != null ? service(PROP_ASYNC_SUPPORTED,ValueSerializationService.class).encode(value) : null );
	}

	public Value<String> getDescription() {
		synchronized (root()) {
			if (this.description == null) {
				refresh(PROP_DESCRIPTION, true);
			}

			return this.description;
		}
	}

	/**
	 * Same clean, compare and write sequence as setAsyncSupported.
	 */
	public void setDescription(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_DESCRIPTION.decodeKeywords(value);
			value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);

			refresh(PROP_DESCRIPTION, true);

			if (!equal(this.description.getText(false), value)) {
				resource().binding(PROP_DESCRIPTION).write(value);
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	public Value<String> getDisplayName() {
		synchronized (root()) {
			if (this.displayName == null) {
				refresh(PROP_DISPLAY_NAME, true);
			}

			return this.displayName;
		}
	}

	public void setDisplayName(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_DISPLAY_NAME.decodeKeywords(value);
			value = service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(value);

			refresh(PROP_DISPLAY_NAME, true);

			if (!equal(this.displayName.getText(false), value)) {
				resource().binding(PROP_DISPLAY_NAME).write(value);
				refresh(PROP_DISPLAY_NAME, false);
			}
		}
	}

	public ReferenceValue<JavaTypeName,JavaType> getFilterClass() {
		synchronized (root()) {
			if (this.filterClass == null) {
				refresh(PROP_FILTER_CLASS, true);
			}

			return this.filterClass;
		}
	}

	/**
	 * Stores the class name as text; the ReferenceValue returned by getFilterClass is rebuilt from
	 * this text on refresh.
	 */
	public void setFilterClass(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_FILTER_CLASS.decodeKeywords(value);
			value = service(PROP_FILTER_CLASS, ValueNormalizationService.class).normalize(value);

			refresh(PROP_FILTER_CLASS, true);

			if (!equal(this.filterClass.getText(false), value)) {
				resource().binding(PROP_FILTER_CLASS).write(value);
				refresh(PROP_FILTER_CLASS, false);
			}
		}
	}

	/**
	 * Null clears the property; a type name is serialized to text first.
	 */
	public void setFilterClass(final JavaTypeName value) {
		setFilterClass( value != null ? service(PROP_FILTER_CLASS,ValueSerializationService.class).encode(value) : null );
	}

	public Value<String> getFilterName() {
		synchronized (root()) {
			if (this.filterName == null) {
				refresh(PROP_FILTER_NAME, true);
			}

			return this.filterName;
		}
	}

	public void setFilterName(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_FILTER_NAME.decodeKeywords(value);
			value = service(PROP_FILTER_NAME, ValueNormalizationService.class).normalize(value);

			refresh(PROP_FILTER_NAME, true);

			if (!equal(this.filterName.getText(false), value)) {
				resource().binding(PROP_FILTER_NAME).write(value);
				refresh(PROP_FILTER_NAME, false);
			}
		}
	}

	public IIcon getIcon() {
		synchronized (root()) {
			if (this.icon == null) {
				refresh(PROP_ICON, true);
			}

			// Returns the element held by the handle rather than the handle itself.
			return (IIcon) this.icon.element();
		}
	}

	public Value<String> getId() {
		synchronized (root()) {
			if (this.id == null) {
				refresh(PROP_ID, true);
			}

			return this.id;
		}
	}

	public void setId(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}

			value = PROP_ID.decodeKeywords(value);
			value = service(PROP_ID, ValueNormalizationService.class).normalize(value);

			refresh(PROP_ID, true);

			if (!equal(this.id.getText(false), value)) {
				resource().binding(PROP_ID).write(value);
				refresh(PROP_ID, false);
			}
		}
	}

	public ModelElementList<IParamValue> getInitParams() {
		synchronized (root()) {
			// The first call creates and binds the list through the forced refresh.
			if (this.initParams == null) {
				refresh(PROP_INIT_PARAMS, true);
			}

			return this.initParams;
		}
	}

	// Re-reads a property from the resource; an unchanged value keeps its previous instance
	// so listeners are only notified when the value or its enablement actually changed.
	protected void refreshProperty(final ModelProperty property, final boolean force) {
		synchronized (root()) {
			// The identity comparisons below use the refined property, so each branch matches the
			// constant this element works with.
			final ModelProperty refined = property.refine(this);

			if (refined == PROP_ASYNC_SUPPORTED) {
				// A property that was never loaded and is not forced is left untouched.
				if(this.asyncSupported != null || force) {
					final Value<TrueFalse> oldValue = this.asyncSupported;
					String val = resource().binding(PROP_ASYNC_SUPPORTED).read();
					// The raw binding text is keyword-encoded and normalized before wrapping,
					// giving the same form the setters compare against.
					this.asyncSupported = new Value<TrueFalse>(this, PROP_ASYNC_SUPPORTED, service(PROP_ASYNC_SUPPORTED, ValueNormalizationService.class).normalize(PROP_ASYNC_SUPPORTED.encodeKeywords(val)));
					this.asyncSupported.init();
					// Enablement is re-evaluated on every refresh, because a change there alone
					// also warrants a notification.
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ASYNC_SUPPORTED);

					// On the first load oldValue is null, so no listener is notified.
					if (oldValue != null) {
						// An equal new Value is dropped in favour of the old instance, so the
						// identity check below fires only on a real change or an enablement
						// change.
						if (this.asyncSupported.equals(oldValue)) {
							this.asyncSupported = oldValue;
						}

						if (this.asyncSupported != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ASYNC_SUPPORTED, enablementRefreshResult);
						}
					}
				}
			}
			else if (refined == PROP_DESCRIPTION) {
				// Same load, compare and notify pattern as the async-supported branch.
				if(this.description != null || force) {
					final Value<String> oldValue = this.description;
					String val = resource().binding(PROP_DESCRIPTION).read();
					this.description = new Value<String>(this, PROP_DESCRIPTION, service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
					this.description.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

					if (oldValue != null) {
						if (this.description.equals(oldValue)) {
							this.description = oldValue;
						}

						if (this.description != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
						}
					}
				}
			}
			else if (refined == PROP_DISPLAY_NAME) {
				if(this.displayName != null || force) {
					final Value<String> oldValue = this.displayName;
					String val = resource().binding(PROP_DISPLAY_NAME).read();
					this.displayName = new Value<String>(this, PROP_DISPLAY_NAME, service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(PROP_DISPLAY_NAME.encodeKeywords(val)));
					this.displayName.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DISPLAY_NAME);

					if (oldValue != null) {
						if (this.displayName.equals(oldValue)) {
							this.displayName = oldValue;
						}

						if (this.displayName != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DISPLAY_NAME, enablementRefreshResult);
						}
					}
				}
			}
			else if (refined == PROP_FILTER_CLASS) {
				// Same pattern, producing a ReferenceValue over the class name text.
				if(this.filterClass != null || force) {
					final ReferenceValue<JavaTypeName,JavaType> oldValue = this.filterClass;
					String val = resource().binding(PROP_FILTER_CLASS).read();
					this.filterClass = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_FILTER_CLASS, service(PROP_FILTER_CLASS, ValueNormalizationService.class).normalize(PROP_FILTER_CLASS.encodeKeywords(val)));
					this.filterClass.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_FILTER_CLASS);

					if (oldValue != null) {
						if (this.filterClass.equals(oldValue)) {
							this.filterClass = oldValue;
						}

						if (this.filterClass != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_FILTER_CLASS, enablementRefreshResult);
						}
					}
				}
			}
			else if (refined == PROP_FILTER_NAME) {
				if(this.filterName != null || force) {
					final Value<String> oldValue = this.filterName;
					String val = resource().binding(PROP_FILTER_NAME).read();
					this.filterName = new Value<String>(this, PROP_FILTER_NAME, service(PROP_FILTER_NAME, ValueNormalizationService.class).normalize(PROP_FILTER_NAME.encodeKeywords(val)));
					this.filterName.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_FILTER_NAME);

					if (oldValue != null) {
						if (this.filterName.equals(oldValue)) {
							this.filterName = oldValue;
						}

						if (this.filterName != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_FILTER_NAME, enablementRefreshResult);
						}
					}
				}
			}
			else if (refined == PROP_ICON) {
				// The handle is built only on a forced first load and, like a value's first load,
				// sends no notification.
				if (this.icon == null) {
					if (force) {
						this.icon = new ModelElementHandle<IIcon>(this, PROP_ICON);
						this.icon.init();
						refreshPropertyEnablement(PROP_ICON);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ICON);
					// The handle refreshes its own element and reports whether it notified; an
					// extra notification goes out only for an enablement change that it did not
					// already cover.
					final boolean notified = this.icon.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_ICON, enablementRefreshResult);
					}
				}
			}
			else if (refined == PROP_ID) {
				// Same load, compare and notify pattern as the async-supported branch.
				if(this.id != null || force) {
					final Value<String> oldValue = this.id;
					String val = resource().binding(PROP_ID).read();
					this.id = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
					this.id.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);

					if (oldValue != null) {
						if (this.id.equals(oldValue)) {
							this.id = oldValue;
						}

						if (this.id != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
						}
					}
				}
			}
			else if (refined == PROP_INIT_PARAMS) {
				if (this.initParams == null) {
					if (force) {
						this.initParams = new ModelElementList<IParamValue>(this, PROP_INIT_PARAMS);
						final ListBindingImpl binding = resource().binding(PROP_INIT_PARAMS);
						// Binds the list to the resource's list binding for this property.
						this.initParams.init(binding);
						refreshPropertyEnablement(PROP_INIT_PARAMS);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_INIT_PARAMS);
					// The list refreshes its own entries; an enablement change is reported
					// separately only when the list itself sent nothing.
					final boolean notified = this.initParams.refresh();

					if (!notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_INIT_PARAMS, enablementRefreshResult);
					}
				}
			}
		}
	}

	@Override
	public Object read(ModelProperty property) {
		// Refined the same way as in refreshProperty, so the identity checks match.
		property = property.refine(this);

		if (property == PROP_ASYNC_SUPPORTED) {
			return getAsyncSupported();
		}
		else if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		else if (property == PROP_DISPLAY_NAME) {
			return getDisplayName();
		}
		else if (property == PROP_FILTER_CLASS) {
			return getFilterClass();
		}
		else if (property == PROP_FILTER_NAME) {
			return getFilterName();
		}
		else if (property == PROP_ICON) {
			// For the icon this yields the element, not the handle.
			return getIcon();
		}
		else if (property == PROP_ID) {
			return getId();
		}
		else if (property == PROP_INIT_PARAMS) {
			return getInitParams();
		}
		else {
			// Properties without a branch here go to the base class.
			return super.read(property);
		}
	}

	@Override
	public void write(ValueProperty property, final Object value) {
		property = (ValueProperty) property.refine(this);

		if (property == PROP_ASYNC_SUPPORTED) {
			// A non-String value, including null, goes to the typed setter, which turns null into
			// a clear; a String goes to the text setter.
			if (!(value instanceof String)) {
				setAsyncSupported( (TrueFalse) value );
			}
			else {
				setAsyncSupported( (String) value );
			}
		}
		else if (property == PROP_DESCRIPTION) {
			// A null value is passed on and clears the property.
			setDescription( (String) value );
		}
		else if (property == PROP_DISPLAY_NAME) {
			setDisplayName( (String) value );
		}
		else if (property == PROP_FILTER_CLASS) {
			// Same split as async-supported: a type name or null goes to the typed setter, and
			// text goes to the string setter.
			if (!(value instanceof String)) {
				setFilterClass( (JavaTypeName) value );
			}
			else {
				setFilterClass( (String) value );
			}
		}
		else if (property == PROP_FILTER_NAME) {
			setFilterName( (String) value );
		}
		else if (property == PROP_ID) {
			setId( (String) value );
		}
		else {
			// Icon and init params have no branch here, so writes to them are left to the base
			// class as well.
			super.write(property, value);
		}
	}

}
