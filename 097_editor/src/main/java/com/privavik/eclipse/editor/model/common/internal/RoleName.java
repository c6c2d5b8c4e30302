/*
 * Exposes the PROP_ROLE_NAME string of a model element as a cached Value read from the resource
 * binding. The getter loads the Value on demand by forcing a refresh, the setter pushes changed
 * text to the binding and rereads it, and refreshProperty is where the Value is rebuilt and
 * listeners are told. read and write dispatch this property to the typed accessors and defer to
 * the superclass for all others, all under the lock of root().
 */
package com.privavik.eclipse.editor.model.common.internal;

import com.privavik.eclipse.editor.model.common.IRoleName;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class RoleName extends ModelElement implements IRoleName {

	private Value<String> roleName;
	
	public RoleName(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
	
	public RoleName(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getRoleName() {
		synchronized (root()) {
			if (roleName == null) {
				refresh(PROP_ROLE_NAME, true);
			}
			return roleName;
		}
	}
	
	public void setRoleName(String value) {
		synchronized (root()) {
			// An empty string is stored as null, so clearing the field writes null to the binding
			// rather than an empty string.
			if (value != null && value.equals("")) {
				value = null;
			}
			
			value = PROP_ROLE_NAME.decodeKeywords(value);
			value = service(PROP_ROLE_NAME, ValueNormalizationService.class).normalize(value);

			refresh(PROP_ROLE_NAME, true);
			
			if (!equal(this.roleName.getText(false), value))
			{
				resource().binding(PROP_ROLE_NAME).write(value);
				// Unforced, since the field is already loaded: this rereads what was just written
				// and lets refreshProperty decide whether to notify.
				refresh(PROP_ROLE_NAME, false);
			}
		}
	}
	
	protected void refreshProperty(@SuppressWarnings("hiding") ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);
			
			if (property == PROP_ROLE_NAME) {
				// Without force, a property whose Value was never loaded is left unloaded; the
				// getter's forced call is what first fills it.
				if (this.roleName != null || force) {
					Value<String> oldValue = this.roleName;
					String val = resource().binding(PROP_ROLE_NAME).read();
					this.roleName = new Value<String>
						(
							this,
							PROP_ROLE_NAME,
							service(PROP_ROLE_NAME, ValueNormalizationService.class).normalize(PROP_ROLE_NAME.encodeKeywords(val))
						);
					this.roleName.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ROLE_NAME);
					
					if (oldValue != null) {
						// Keeps the old instance when the reread text is equal, so the identity
						// check below sees no change; listeners are then notified only if the text
						// or the enablement changed.
						if (this.roleName.equals(oldValue)) {
							this.roleName = oldValue;
						}
						if (this.roleName != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ROLE_NAME, enablementRefreshResult);
						}
					}
				}
			}
		}
	}

	@Override
	public Object read(@SuppressWarnings("hiding") ModelProperty property) {
		property = property.refine(this);
		
		if (property == PROP_ROLE_NAME) {
			return getRoleName();
		}
		else {
			return super.read(property);
		}
	}

	@Override
	public void write(@SuppressWarnings("hiding") ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);
		
		if (property == PROP_ROLE_NAME) {
			setRoleName((String) value);
		}
		else {
			super.write(property, value);
		}
	}

}
