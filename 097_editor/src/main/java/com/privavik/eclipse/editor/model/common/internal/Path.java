/*
 * Backs the single string property PROP_PATH of a model element with a cached Value that is loaded
 * lazily from the resource binding. getPath triggers a forced refresh on first use, setPath cleans
 * the input and writes to the binding only when the stored text differs, and refreshProperty
 * rebuilds the cached Value and raises change notifications. The generic read and write methods
 * route PROP_PATH to that getter and setter and hand every other property to the superclass. Each
 * of these synchronizes on root(), so calls on elements of one model tree are serialized.
 */
package com.privavik.eclipse.editor.model.common.internal;

import com.privavik.eclipse.editor.model.common.IPath;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class Path extends ModelElement implements IPath {

	private Value<String> path;
	
	public Path(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
	
	public Path(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getPath() {
		synchronized (root()) {
			if (path == null) {
				refresh(PROP_PATH, true);
			}
			return path;
		}
	}
	
	public void setPath(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			
			value = PROP_PATH.decodeKeywords(value);
			value = service(PROP_PATH, ValueNormalizationService.class).normalize(value);

			// Forced so the field is loaded and reflects the binding's current text before
			// comparing; for example setPath("") turns into null, and when the binding already
			// holds no text, no write happens.
			refresh(PROP_PATH, true);
			
			if (!equal(this.path.getText(false), value))
			{
				resource().binding(PROP_PATH).write(value);
				refresh(PROP_PATH, false);
			}
		}
	}
	
	protected void refreshProperty(@SuppressWarnings("hiding") ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);
			
			if (property == PROP_PATH) {
				if (this.path != null || force) {
					Value<String> oldValue = this.path;
					String val = resource().binding(PROP_PATH).read();
					this.path = new Value<String>
						(
							this,
							PROP_PATH,
							service(PROP_PATH, ValueNormalizationService.class).normalize(PROP_PATH.encodeKeywords(val))
						);
					this.path.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PATH);
					
					// There is no notification on the first load, when there was no old value;
					// later, an equal new Value is replaced by the old instance, so listeners fire
					// only for a real text change or an enablement change.
					if (oldValue != null) {
						if (this.path.equals(oldValue)) {
							this.path = oldValue;
						}
						if (this.path != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_PATH, enablementRefreshResult);
						}
					}
				}
			}
		}
	}

	@Override
	public Object read(@SuppressWarnings("hiding") ModelProperty property) {
		property = property.refine(this);
		
		if (property == PROP_PATH) {
			return getPath();
		}
		else {
			return super.read(property);
		}
	}

	@Override
	public void write(@SuppressWarnings("hiding") ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);
		
		if (property == PROP_PATH) {
			setPath((String) value);
		}
		else {
			super.write(property, value);
		}
	}

}
