/*
 * Models an element with three string properties, description, id and role name, each kept as a
 * cached Value that mirrors the resource binding. Every property follows the same cycle: its
 * getter forces a refresh on first use, its setter normalizes input and writes only changed text
 * before rereading, and the matching branch of refreshProperty rebuilds the Value and notifies
 * listeners. read and write translate generic property access into these typed calls. All work
 * locks on root(), which the element shares with the rest of its model tree.
 */
package com.privavik.eclipse.editor.model.common.internal;

import com.privavik.eclipse.editor.model.common.IRunAs;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class RunAs extends ModelElement implements IRunAs {

	/**
	 * Each of the three fields is null until its property is first loaded, and refreshProperty
	 * updates a field only once it is loaded or when forced.
	 */
	private Value<String> description;
	private Value<String> id;
	private Value<String> roleName;
	
	public RunAs(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
	
	public RunAs(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getDescription() {
		synchronized (root()) {
			if (description == null) {
				refresh(PROP_DESCRIPTION, true);
			}
			return description;
		}
	}
	
	/**
	 * Input goes through empty-to-null conversion, decodeKeywords and the property's normalization
	 * service, in that order, so the compared text has passed the same normalization the stored
	 * text gets when loaded.
	 */
	public void setDescription(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			
			value = PROP_DESCRIPTION.decodeKeywords(value);
			value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);

			refresh(PROP_DESCRIPTION, true);
			
			if (!equal(this.description.getText(false), value))
			{
				resource().binding(PROP_DESCRIPTION).write(value);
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
	
	public void setId(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			
			value = PROP_ID.decodeKeywords(value);
			value = service(PROP_ID, ValueNormalizationService.class).normalize(value);

			// The forced refresh loads id so it is non-null before getText(false) is called and
			// rereads the binding, so a write happens only when the new text differs; setting the
			// same id twice writes once.
			refresh(PROP_ID, true);
			
			if (!equal(this.id.getText(false), value))
			{
				resource().binding(PROP_ID).write(value);
				refresh(PROP_ID, false);
			}
		}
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
			if (value != null && value.equals("")) {
				value = null;
			}
			
			value = PROP_ROLE_NAME.decodeKeywords(value);
			value = service(PROP_ROLE_NAME, ValueNormalizationService.class).normalize(value);

			refresh(PROP_ROLE_NAME, true);
			
			if (!equal(this.roleName.getText(false), value))
			{
				resource().binding(PROP_ROLE_NAME).write(value);
				// Unforced, because the field is loaded: it picks up the written text and notifies
				// listeners if the Value changed.
				refresh(PROP_ROLE_NAME, false);
			}
		}
	}
	
	/**
	 * Compares the refined property by identity against the three constants; a property that
	 * matches none of them is not handled here.
	 */
	protected void refreshProperty(@SuppressWarnings("hiding") ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);
			
			if (property == PROP_DESCRIPTION) {
				if (this.description != null || force) {
					Value<String> oldValue = this.description;
					String val = resource().binding(PROP_DESCRIPTION).read();
					this.description = new Value<String>
						(
							this,
							PROP_DESCRIPTION,
							service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val))
						);
					this.description.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
					
					if (oldValue != null) {
						// Reusing the old instance when equal means unchanged text produces no
						// notification unless refreshPropertyEnablement reports a change; the
						// first load, with no old value, fires nothing.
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
				if (this.id != null || force) {
					Value<String> oldValue = this.id;
					String val = resource().binding(PROP_ID).read();
					this.id = new Value<String>
						(
							this,
							PROP_ID,
							service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val))
						);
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
			else if (property == PROP_ROLE_NAME) {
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

	/**
	 * Returns the typed Value for the three known properties, loading it if needed; anything else
	 * goes to the superclass.
	 */
	@Override
	public Object read(@SuppressWarnings("hiding") ModelProperty property) {
		property = property.refine(this);
		
		if (property == PROP_DESCRIPTION) {
			return getDescription();
		}
		else if (property == PROP_ID) {
			return getId();
		}
		else if (property == PROP_ROLE_NAME) {
			return getRoleName();
		}
		else {
			return super.read(property);
		}
	}

	/**
	 * Casts the value to String for the three known properties, so a non-String value there fails
	 * with ClassCastException; other properties go to the superclass.
	 */
	@Override
	public void write(@SuppressWarnings("hiding") ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);
		
		if (property == PROP_DESCRIPTION) {
			setDescription((String) value);
		}
		else if (property == PROP_ID) {
			setId((String) value);
		}
		else if (property == PROP_ROLE_NAME) {
			setRoleName((String) value);
		}
		else {
			super.write(property, value);
		}
	}

}
