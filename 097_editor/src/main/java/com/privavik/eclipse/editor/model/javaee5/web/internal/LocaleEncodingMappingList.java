/*
 * Models an element with one string property, id, and one list property of ILocaleEncodingMapping
 * children. The id property is cached as a Value and handled like any scalar property: a lazy
 * getter, a setter that writes only on change, and a refresh that rebuilds and compares. The list
 * is built once on a forced refresh around the resource's list binding. After that it is refreshed
 * in place, and the list itself reports whether it notified listeners. Every access locks on the
 * object returned by root().
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.javaee5.web.ILocaleEncodingMapping;
import com.privavik.eclipse.editor.model.javaee5.web.ILocaleEncodingMappingList;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class LocaleEncodingMappingList extends ModelElement implements
		ILocaleEncodingMappingList {
	private Value<String> id;
	/**
	 * Created once and then kept. Later refreshes update this same instance, so callers holding
	 * the list keep a live view.
	 */
	private ModelElementList<ILocaleEncodingMapping> localeEncodingMappings;

	public LocaleEncodingMappingList(IModelParticle parent,
			ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public LocaleEncodingMappingList(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getId() {
		synchronized (root()) {
			if (id == null)
				refresh(PROP_ID, true);

			return id;
		}
	}

	public void setId(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_ID.decodeKeywords(value);
			value = service(PROP_ID, ValueNormalizationService.class).normalize(
					value);
			// Ensures id is built and current before the comparison, so unchanged input never
			// reaches the binding.
			this.refresh(PROP_ID, true);
			if (!equal(id.getText(false), value)) {
				this.resource().binding(PROP_ID).write(value);
				this.refresh(PROP_ID, false);
			}
		}
	}

	public ModelElementList<ILocaleEncodingMapping> getLocaleEncodingMappings() {
		synchronized (root()) {
			if (localeEncodingMappings == null)
				refresh(PROP_LOCALE_ENCODING_MAPPINGS, true);

			return localeEncodingMappings;
		}
	}

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);
			if (property == PROP_ID) {
				if (id != null || force) {
					Value<String> oldValue = id;
					String val = this.resource().binding(PROP_ID).read();
					id = new Value<String>(
							this,
							PROP_ID,
							service(PROP_ID, ValueNormalizationService.class)
									.normalize(PROP_ID.encodeKeywords(val)));
					id.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
					if (oldValue != null) {
						if (id.equals(oldValue))
							id = oldValue;
						if (id != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ID,
									enablementRefreshResult);
						}
					}
				}
			} else if (property == PROP_LOCALE_ENCODING_MAPPINGS) {
				// On first use the list is built only when force is set. After it is created and
				// bound, no notification is sent, since no listener can have seen an earlier
				// state.
				if (localeEncodingMappings == null) {
					if (force) {
						localeEncodingMappings = new ModelElementList<ILocaleEncodingMapping>(
								this, PROP_LOCALE_ENCODING_MAPPINGS);
						ListBindingImpl binding = this.resource().binding(
								PROP_LOCALE_ENCODING_MAPPINGS);
						localeEncodingMappings.init(binding);
						this.refreshPropertyEnablement(PROP_LOCALE_ENCODING_MAPPINGS);
					}
				} else {
					// Enablement is refreshed before the list's own refresh. Listeners are
					// notified here only when the list did not already notify and enablement
					// changed, so a single refresh never fires twice.
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LOCALE_ENCODING_MAPPINGS);
					boolean notified = localeEncodingMappings.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners(
								PROP_LOCALE_ENCODING_MAPPINGS,
								enablementRefreshResult);
					}
				}
			}
		}
	}

	/**
	 * Both properties are read through their locking getters, so a read may trigger the first
	 * load.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);
		if (property == PROP_ID) {
			return getId();
		} else if (property == PROP_LOCALE_ENCODING_MAPPINGS) {
			return getLocaleEncodingMappings();
		} else
			return super.read(property);
	}

	/**
	 * Only id is written here, because the list has no setter. Its contents change through the
	 * list itself, and any other property goes to the superclass.
	 */
	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);
		if (property == PROP_ID) {
			setId((String) value);
		} else
			super.write(property, value);
	}

}
