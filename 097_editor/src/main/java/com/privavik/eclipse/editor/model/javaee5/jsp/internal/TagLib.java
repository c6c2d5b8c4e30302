/*
 * Implements the tag-library element of the model as a Sapphire ModelElement with four string
 * value properties: description, id, tag-lib location and tag-lib URI. Each property is cached in
 * a Value field that starts null and is filled lazily by refreshProperty. refreshProperty reads
 * the raw text from the resource binding, encodes keywords and normalizes it. Setters turn empty
 * strings into null, decode and normalize the input, and write to the binding only when it differs
 * from the cached text, then refresh again so listeners hear of it. The generic read and write
 * methods dispatch on the refined property to the typed accessors, which, like refreshProperty,
 * synchronize on root().
 */
package com.privavik.eclipse.editor.model.javaee5.jsp.internal;

import com.privavik.eclipse.editor.model.javaee5.jsp.ITagLib;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class TagLib extends ModelElement implements ITagLib {

	/**
	 * Cached wrapped values, null until the first read or set; refreshProperty replaces them, and
	 * the getters return them under the root lock.
	 */
	private Value<String> description;
	private Value<String> id;
	private Value<String> tagLibLocation;
	private Value<String> tagLibUri;

	public TagLib(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public TagLib(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * Returns the cached description, requesting a refresh with notification on first use so the
	 * field gets filled; later calls return the same instance until a refresh finds a changed
	 * value.
	 */
	public Value<String> getDescription() {
		synchronized (root()) {
			if (description == null) {
				refresh(PROP_DESCRIPTION, true);
			}

			return description;
		}
	}

	public void setDescription(String newValue) {
		synchronized (root()) {
			// An empty string is handled as null, so it is written the same way as clearing the
			// value.
			if (newValue != null && newValue.equals("")) {
				newValue = null;
			}

			// Applies the inverse of the keyword encoding used when reading, then the same
			// normalization, so newValue is comparable with the cached text.
			newValue = PROP_DESCRIPTION.decodeKeywords(newValue);
			newValue = ((ValueNormalizationService) service(PROP_DESCRIPTION, ValueNormalizationService.class)).normalize(newValue);
			// Refreshing first makes sure description is populated and current, since a setter may
			// run before any getter and getText below would otherwise meet a null field.
			refresh(PROP_DESCRIPTION, true);

			// The binding is written only when the normalized text differs; the follow-up refresh
			// rebuilds the cached Value from the binding and, because it now differs, notifies
			// listeners.
			if (!equal(this.description.getText(false), newValue)) {
				resource().binding(PROP_DESCRIPTION).write(newValue);
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}

	public Value<String> getId() {
		synchronized (root()) {
			if (id == null) {
				refresh(PROP_ID, true);
			}

			return id;
		}
	}

	public void setId(String newValue) {
		synchronized (root()) {
			if (newValue != null && newValue.equals("")) {
				newValue = null;
			}

			newValue = PROP_ID.decodeKeywords(newValue);
			newValue = ((ValueNormalizationService) service(PROP_ID, ValueNormalizationService.class)).normalize(newValue);
			refresh(PROP_ID, true);

			if (!equal(this.id.getText(false), newValue)) {
				resource().binding(PROP_ID).write(newValue);
				refresh(PROP_ID, false);
			}
		}
	}

	public Value<String> getTagLibLocation() {
		synchronized (root()) {
			if (tagLibLocation == null) {
				refresh(PROP_TAG_LIB_LOCATION, true);
			}

			return tagLibLocation;
		}
	}

	public void setTagLibLocation(String newValue) {
		synchronized (root()) {
			if (newValue != null && newValue.equals("")) {
				newValue = null;
			}

			newValue = PROP_TAG_LIB_LOCATION.decodeKeywords(newValue);
			newValue = ((ValueNormalizationService) service(PROP_TAG_LIB_LOCATION, ValueNormalizationService.class)).normalize(newValue);
			refresh(PROP_TAG_LIB_LOCATION, true);

			if (!equal(this.tagLibLocation.getText(false), newValue)) {
				resource().binding(PROP_TAG_LIB_LOCATION).write(newValue);
				refresh(PROP_TAG_LIB_LOCATION, false);
			}
		}
	}

	public Value<String> getTagLibUri() {
		synchronized (root()) {
			if (tagLibUri == null) {
				refresh(PROP_TAG_LIB_URI, true);
			}

			return tagLibUri;
		}
	}

	public void setTagLibUri(String newValue) {
		synchronized (root()) {
			if (newValue != null && newValue.equals("")) {
				newValue = null;
			}

			newValue = PROP_TAG_LIB_URI.decodeKeywords(newValue);
			newValue = ((ValueNormalizationService) service(PROP_TAG_LIB_URI, ValueNormalizationService.class)).normalize(newValue);
			refresh(PROP_TAG_LIB_URI, true);

			if (!equal(this.tagLibUri.getText(false), newValue)) {
				resource().binding(PROP_TAG_LIB_URI).write(newValue);
				refresh(PROP_TAG_LIB_URI, false);
			}
		}
	}

	/**
	 * Rebuilds one cached value from the resource binding. A field that is still null is loaded
	 * only when notify is true; otherwise it stays unloaded. Properties other than the four known
	 * ones fall through with no effect.
	 */
	@Override
	protected void refreshProperty(ModelProperty property, final boolean notify) {
		synchronized (root()) {
			// The branches compare with ==, so the property is refined against this element before
			// matching the PROP_* constants.
			property = property.refine(this);

			if (property == PROP_DESCRIPTION) {
				if (this.description != null || notify) {
					final Value<String> oldValue = this.description;
					String val = resource().binding(PROP_DESCRIPTION).read();
					// Read text is keyword-encoded and then normalized, the reverse of the steps
					// the setter applies before writing.
					this.description = new Value<String>(this, PROP_DESCRIPTION, ((ValueNormalizationService) service(PROP_DESCRIPTION, ValueNormalizationService.class)).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
					this.description.init();
			
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
			
					// Nothing is announced on first load, when there is no previous value to
					// compare with.
					if (oldValue != null) {
						// Keeping the old instance when the new one is equal lets the identity
						// check below detect real changes: rereading the same text leaves
						// description == oldValue, so listeners fire only if enablement changed.
						if (this.description.equals(oldValue)) {
							this.description = oldValue;
						}
				
						if (this.description != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_ID) {
				if (this.id != null || notify) {
					final Value<String> oldValue = this.id;
					String val = resource().binding(PROP_ID).read();
					this.id = new Value<String>(this, PROP_ID, ((ValueNormalizationService) service(PROP_ID, ValueNormalizationService.class)).normalize(PROP_ID.encodeKeywords(val)));
					this.id.init();
			
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
			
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
			else if (property == PROP_TAG_LIB_LOCATION) {
				if (this.tagLibLocation != null || notify) {
					final Value<String> oldValue = this.tagLibLocation;
					String val = resource().binding(PROP_TAG_LIB_LOCATION).read();
					this.tagLibLocation = new Value<String>(this, PROP_TAG_LIB_LOCATION, ((ValueNormalizationService) service(PROP_TAG_LIB_LOCATION, ValueNormalizationService.class)).normalize(PROP_TAG_LIB_LOCATION.encodeKeywords(val)));
					this.tagLibLocation.init();
			
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TAG_LIB_LOCATION);
			
					if (oldValue != null) {
						if (this.tagLibLocation.equals(oldValue)) {
							this.tagLibLocation = oldValue;
						}
				
						if (this.tagLibLocation != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_TAG_LIB_LOCATION, enablementRefreshResult);
						}
					}
				}
			}
			else if (property == PROP_TAG_LIB_URI) {
				if (this.tagLibUri != null || notify) {
					final Value<String> oldValue = this.tagLibUri;
					String val = resource().binding(PROP_TAG_LIB_URI).read();
					this.tagLibUri = new Value<String>(this, PROP_TAG_LIB_URI, ((ValueNormalizationService) service(PROP_TAG_LIB_URI, ValueNormalizationService.class)).normalize(PROP_TAG_LIB_URI.encodeKeywords(val)));
					this.tagLibUri.init();
			
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TAG_LIB_URI);
			
					if (oldValue != null) {
						if (this.tagLibUri.equals(oldValue)) {
							this.tagLibUri = oldValue;
						}
				
						if (this.tagLibUri != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_TAG_LIB_URI, enablementRefreshResult);
						}
					}
				}
			}
		}
	}

	@Override
	public Object read(ModelProperty property) {
		// Refining first lets subtype properties match the constants; anything unmatched is
		// answered by the superclass.
		property = property.refine(this);

		if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		else if (property == PROP_ID) {
			return getId();
		}
		else if (property == PROP_TAG_LIB_LOCATION) {
			return getTagLibLocation();
		}
		else if (property == PROP_TAG_LIB_URI) {
			return getTagLibUri();
		}
		else {
			return super.read(property);
		}
	}

	@Override
	public void write(ValueProperty property, Object newValue) {
		// The String casts expect callers to pass a String or null for these four properties.
		property = (ValueProperty)property.refine(this);

		if (property == PROP_DESCRIPTION) {
			setDescription((String)newValue);
		}
		else if (property == PROP_ID) {
			setId((String)newValue);
		}
		else if (property == PROP_TAG_LIB_LOCATION) {
			setTagLibLocation((String)newValue);
		}
		else if (property == PROP_TAG_LIB_URI) {
			setTagLibUri((String)newValue);
		}
		else {
			super.write(property, newValue);
		}
	}
}
