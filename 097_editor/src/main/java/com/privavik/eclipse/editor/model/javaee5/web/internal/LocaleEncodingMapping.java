/*
 * Exposes three string properties (encoding, id and locale) of a model element. Each is cached as
 * a Value and synchronised with its own resource binding. All three properties follow the same
 * cycle: a lazy getter, a setter that writes only on change, and a branch of refreshProperty that
 * rebuilds the cache and notifies listeners. Each property has its own cache field and binding, so
 * refreshing one never touches the others. All cache reads and writes lock on the object returned
 * by root().
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.javaee5.web.ILocaleEncodingMapping;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class LocaleEncodingMapping extends ModelElement implements
		ILocaleEncodingMapping {
	/**
	 * Each of the three fields stays null until its property is first read or refreshed with
	 * force, and only refreshProperty assigns it.
	 */
	private Value<String> encoding;
	private Value<String> id;
	private Value<String> locale;

	public LocaleEncodingMapping(IModelParticle parent,
			ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public LocaleEncodingMapping(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getEncoding() {
		synchronized (root()) {
			if (encoding == null)
				refresh(PROP_ENCODING, true);

			return encoding;
		}
	}

	public void setEncoding(String value) {
		synchronized (root()) {
			// Empty input is turned into null before decoding and normalising, so clearing the
			// field and passing null are handled the same way.
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_ENCODING.decodeKeywords(value);
			value = service(PROP_ENCODING, ValueNormalizationService.class)
					.normalize(value);
			// The forced refresh is needed so that encoding is non-null for the comparison below
			// and matches the bound text. If the new value already matches, no write happens.
			this.refresh(PROP_ENCODING, true);
			if (!equal(encoding.getText(false), value)) {
				this.resource().binding(PROP_ENCODING).write(value);
				// Because encoding is now non-null, this unforced refresh rebuilds the cache from
				// the freshly written text and notifies listeners.
				this.refresh(PROP_ENCODING, false);
			}
		}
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
			this.refresh(PROP_ID, true);
			if (!equal(id.getText(false), value)) {
				this.resource().binding(PROP_ID).write(value);
				this.refresh(PROP_ID, false);
			}
		}
	}

	public Value<String> getLocale() {
		synchronized (root()) {
			if (locale == null)
				refresh(PROP_LOCALE, true);

			return locale;
		}
	}

	public void setLocale(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_LOCALE.decodeKeywords(value);
			value = service(PROP_LOCALE, ValueNormalizationService.class)
					.normalize(value);
			this.refresh(PROP_LOCALE, true);
			if (!equal(locale.getText(false), value)) {
				this.resource().binding(PROP_LOCALE).write(value);
				this.refresh(PROP_LOCALE, false);
			}
		}
	}

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);
			if (property == PROP_ENCODING) {
				// A cache that was never built is skipped unless force is set, so an unforced
				// refresh leaves unread properties unread.
				if (encoding != null || force) {
					Value<String> oldValue = encoding;
					// The raw bound text passes through encodeKeywords and then normalisation, the
					// reverse order of the setter's decodeKeywords then normalise.
					String val = this.resource()
							.binding(PROP_ENCODING)
							.read();
					encoding = new Value<String>(
							this,
							PROP_ENCODING,
							service(PROP_ENCODING,
									ValueNormalizationService.class)
									.normalize(PROP_ENCODING.encodeKeywords(val)));
					encoding.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ENCODING);
					// A null oldValue means first load, so nothing is notified. Otherwise an equal
					// new Value is dropped in favour of the old instance, and listeners hear about
					// it only if the instance changed or enablement changed.
					if (oldValue != null) {
						if (encoding.equals(oldValue))
							encoding = oldValue;
						if (encoding != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ENCODING,
									enablementRefreshResult);
						}
					}
				}
			} else if (property == PROP_ID) {
				// Same rebuild-and-compare steps as the encoding branch, applied to the id cache
				// and binding.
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
			} else if (property == PROP_LOCALE) {
				// Same rebuild-and-compare steps, applied to the locale cache and binding.
				if (locale != null || force) {
					Value<String> oldValue = locale;
					String val = this.resource().binding(PROP_LOCALE).read();
					locale = new Value<String>(
							this,
							PROP_LOCALE,
							service(PROP_LOCALE,
									ValueNormalizationService.class)
									.normalize(PROP_LOCALE.encodeKeywords(val)));
					locale.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LOCALE);
					if (oldValue != null) {
						if (locale.equals(oldValue))
							locale = oldValue;
						if (locale != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_LOCALE,
									enablementRefreshResult);
						}
					}
				}
			}
		}
	}

	/**
	 * Generic read path. It matches the refined property by identity and goes through the locking
	 * getters, so callers get the same lazily built Value.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);
		if (property == PROP_ENCODING) {
			return getEncoding();
		} else if (property == PROP_ID) {
			return getId();
		} else if (property == PROP_LOCALE) {
			return getLocale();
		} else
			return super.read(property);
	}

	/**
	 * Each property here is string-valued, so a value that is not a String fails the cast with
	 * ClassCastException. Unknown properties go to the superclass.
	 */
	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);
		if (property == PROP_ENCODING) {
			setEncoding((String) value);
		} else if (property == PROP_ID) {
			setId((String) value);
		} else if (property == PROP_LOCALE) {
			setLocale((String) value);
		} else
			super.write(property, value);
	}

}
