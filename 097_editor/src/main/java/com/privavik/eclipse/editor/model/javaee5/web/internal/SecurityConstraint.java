/*
 * Models a security constraint with five properties: two string values (display name and id), two
 * single-child handles (auth constraint and user data constraint) and a list of web resource
 * collections. String properties are cached as Value objects rebuilt from their bindings. The
 * handle and list properties are created once on a forced refresh and later refreshed in place,
 * and they report whether they already notified listeners. Each getter loads its property lazily.
 * Every access to the cached fields locks on the object returned by root().
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.common.web.IAuthConstraint;
import com.privavik.eclipse.editor.model.common.web.IUserDataConstraint;
import com.privavik.eclipse.editor.model.javaee5.web.ISecurityConstraint;
import com.privavik.eclipse.editor.model.javaee5.web.IWebResourceCollection;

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

public final class SecurityConstraint extends ModelElement implements
		ISecurityConstraint {
	/**
	 * Handle for the optional auth constraint child. It is null until first read and, once
	 * created, is kept for the life of the element.
	 */
	private ModelElementHandle<IAuthConstraint> authConstraint;
	private Value<String> displayName;
	private Value<String> id;
	/**
	 * Handle for the user data constraint child, built and kept the same way as authConstraint.
	 */
	private ModelElementHandle<IUserDataConstraint> userDataConstraint;
	/**
	 * Created once around the resource's list binding, then updated in place by later refreshes.
	 */
	private ModelElementList<IWebResourceCollection> webResourceCollections;

	public SecurityConstraint(IModelParticle parent,
			ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public SecurityConstraint(Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * Returns the element held by the handle, not the handle itself, unlike getUserDataConstraint.
	 */
	public IAuthConstraint getAuthConstraint() {
		synchronized (root()) {
			if (authConstraint == null)
				refresh(PROP_AUTH_CONSTRAINT, true);

			return authConstraint.element();
		}
	}

	public Value<String> getDisplayName() {
		synchronized (root()) {
			if (displayName == null)
				refresh(PROP_DISPLAY_NAME, true);

			return displayName;
		}
	}

	public void setDisplayName(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_DISPLAY_NAME.decodeKeywords(value);
			value = service(PROP_DISPLAY_NAME, ValueNormalizationService.class)
					.normalize(value);
			// The forced refresh guarantees displayName is non-null and current before the
			// comparison, so an unchanged value is never written.
			this.refresh(PROP_DISPLAY_NAME, true);
			if (!equal(displayName.getText(false), value)) {
				this.resource().binding(PROP_DISPLAY_NAME).write(value);
				this.refresh(PROP_DISPLAY_NAME, false);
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

	/**
	 * Returns the handle itself, so callers can reach the child element through it.
	 */
	public ModelElementHandle<IUserDataConstraint> getUserDataConstraint() {
		synchronized (root()) {
			if (userDataConstraint == null)
				refresh(PROP_USER_DATA_CONSTRAINT, true);

			return userDataConstraint;
		}
	}

	public ModelElementList<IWebResourceCollection> getWebResourceCollections() {
		synchronized (root()) {
			if (webResourceCollections == null)
				refresh(PROP_WEB_RESOURCE_COLLECTIONS, true);

			return webResourceCollections;
		}
	}

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);
			if (property == PROP_AUTH_CONSTRAINT) {
				// The handle is created and initialised only when forced. No listener is notified
				// at creation.
				if (authConstraint == null) {
					if (force) {
						authConstraint = new ModelElementHandle<IAuthConstraint>(
								this, PROP_AUTH_CONSTRAINT);
						authConstraint.init();
						refreshPropertyEnablement(PROP_AUTH_CONSTRAINT);
					}
				} else {
					// Enablement is checked first. A notification follows only when the handle's
					// own refresh sent none and enablement changed, which prevents double
					// notification.
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_AUTH_CONSTRAINT);
					boolean notified = authConstraint.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_AUTH_CONSTRAINT,
								enablementRefreshResult);
					}
				}
			} else if (property == PROP_DISPLAY_NAME) {
				// Read the bound text, encode keywords and normalise, then compare with the old
				// Value. Equal values keep the old instance, and listeners are told only of a new
				// instance or an enablement change.
				if (displayName != null || force) {
					Value<String> oldValue = displayName;
					String val = this.resource().binding(PROP_DISPLAY_NAME)
							.read();
					displayName = new Value<String>(
							this,
							PROP_DISPLAY_NAME,
							service(PROP_DISPLAY_NAME,
									ValueNormalizationService.class)
									.normalize(
											PROP_DISPLAY_NAME.encodeKeywords(val)));
					displayName.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DISPLAY_NAME);
					if (oldValue != null) {
						if (displayName.equals(oldValue))
							displayName = oldValue;
						if (displayName != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DISPLAY_NAME,
									enablementRefreshResult);
						}
					}
				}
			} else if (property == PROP_ID) {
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
			} else if (property == PROP_USER_DATA_CONSTRAINT) {
				// Same lifecycle as the auth constraint branch, applied to the user data
				// constraint handle.
				if (userDataConstraint == null) {
					if (force) {
						userDataConstraint = new ModelElementHandle<IUserDataConstraint>(
								this, PROP_USER_DATA_CONSTRAINT);
						userDataConstraint.init();
						refreshPropertyEnablement(PROP_USER_DATA_CONSTRAINT);
					}
				} else {
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USER_DATA_CONSTRAINT);
					boolean notified = userDataConstraint.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners(
								PROP_USER_DATA_CONSTRAINT,
								enablementRefreshResult);
					}
				}
			} else if (property == PROP_WEB_RESOURCE_COLLECTIONS) {
				// Built only when forced, using the list binding from the resource. Later calls
				// refresh the existing list in place.
				if (webResourceCollections == null) {
					if (force) {
						webResourceCollections = new ModelElementList<IWebResourceCollection>(
								this, PROP_WEB_RESOURCE_COLLECTIONS);
						ListBindingImpl binding = this.resource().binding(
								PROP_WEB_RESOURCE_COLLECTIONS);
						webResourceCollections.init(binding);
						this.refreshPropertyEnablement(PROP_WEB_RESOURCE_COLLECTIONS);
					}
				} else {
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_WEB_RESOURCE_COLLECTIONS);
					// A true result means the list has already notified listeners. The extra
					// notification below is sent only for an enablement change the list did not
					// cover.
					boolean notified = webResourceCollections.refresh();
					if (!notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners(
								PROP_WEB_RESOURCE_COLLECTIONS,
								enablementRefreshResult);
					}
				}
			}
		}
	}

	/**
	 * Each property is read through its locking getter. For the auth constraint this returns the
	 * child element, while for the user data constraint it returns the handle.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);
		if (property == PROP_AUTH_CONSTRAINT) {
			return getAuthConstraint();
		} else if (property == PROP_DISPLAY_NAME) {
			return getDisplayName();
		} else if (property == PROP_ID) {
			return getId();
		} else if (property == PROP_USER_DATA_CONSTRAINT) {
			return getUserDataConstraint();
		} else if (property == PROP_WEB_RESOURCE_COLLECTIONS) {
			return getWebResourceCollections();
		} else
			return super.read(property);
	}

	/**
	 * Only the two string properties can be written here, with a String cast. The handles and the
	 * list are changed through their own objects, and anything else goes to the superclass.
	 */
	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);
		if (property == PROP_DISPLAY_NAME) {
			setDisplayName((String) value);
		} else if (property == PROP_ID) {
			setId((String) value);
		} else
			super.write(property, value);
	}

}
