/*
 * Holds one authentication-mechanism model element with four string properties, each cached as a
 * Value that is loaded lazily from the element's resource binding. Getters take the root lock and,
 * on first use, call refresh with true so the cached field gets filled. Setters clean the input,
 * compare it with the loaded text and write through the binding only on a change, then refresh
 * again. refreshProperty rebuilds a cached Value from the binding and notifies listeners only when
 * the value or its enablement changed. read and write route generic property access to these typed
 * getters and setters.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IAuthenticationMechanism;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class AuthenticationMechanism extends ModelElement implements
		IAuthenticationMechanism {

	/**
	 * Cached property values; each stays null until first requested, and refreshProperty treats
	 * null as not loaded.
	 */
	private Value<String> authenticationMechanismType;
	private Value<String> credentialInterface;
	private Value<String> description;
	private Value<String> id;

	public AuthenticationMechanism(final IModelParticle parent,
			final ModelProperty parentProperty, final Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Builds a root element with no parent and no parent property, only the resource.
	 */
	public AuthenticationMechanism(final Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getAuthenticationMechanismType() {
		// Getters and setters lock the model root, so access to one tree is serialized across its
		// elements.
		synchronized (root()) {
			if (this.authenticationMechanismType == null) {
				// Loading is forced here; refreshProperty fills the field when ensureValueLoaded
				// is true, which the return below relies on.
				refresh(PROP_AUTHENTICATION_MECHANISM_TYPE, true);
			}

			return this.authenticationMechanismType;
		}
	}

	public void setAuthenticationMechanismType(String val) {
		synchronized (root()) {

			// An empty string is treated as null; e.g. setting "" when nothing is stored leaves
			// val null, equal to the stored text, so nothing is written.
			if (val != null && val.equals("")) {
				val = null;
			}

			// Keywords are decoded and the result normalized so val has the same form as the
			// stored text it is compared with.
			val = PROP_AUTHENTICATION_MECHANISM_TYPE.decodeKeywords(val);

			final ValueNormalizationService valueNormalizationService = service(
					PROP_AUTHENTICATION_MECHANISM_TYPE,
					ValueNormalizationService.class);
			val = valueNormalizationService.normalize(val);

			// Loads the cached value before its text is read; without this the field could still
			// be null and the comparison would fail.
			refresh(PROP_AUTHENTICATION_MECHANISM_TYPE, true);

			// Writing only on a real change keeps no-op sets from touching the resource or firing
			// listeners.
			if (!equal(this.authenticationMechanismType.getText(false), val)) {
				this.resource().binding(PROP_AUTHENTICATION_MECHANISM_TYPE)
						.write(val);
				// Re-reads from the binding; since the text now differs from the cached one,
				// refreshProperty notifies listeners.
				refresh(PROP_AUTHENTICATION_MECHANISM_TYPE, false);
			}
		}
	}

	public Value<String> getCredentialInterface() {
		synchronized (root()) {
			if (this.credentialInterface == null) {
				refresh(PROP_CREDENTIAL_INTERFACE, true);
			}

			return this.credentialInterface;
		}
	}

	/**
	 * Same steps as setAuthenticationMechanismType: empty to null, decode, normalize, load,
	 * compare, and write only on change.
	 */
	public void setCredentialInterface(String val) {
		synchronized (root()) {

			if (val != null && val.equals("")) {
				val = null;
			}

			val = PROP_CREDENTIAL_INTERFACE.decodeKeywords(val);

			final ValueNormalizationService valueNormalizationService = service(
					PROP_CREDENTIAL_INTERFACE,
					ValueNormalizationService.class);
			val = valueNormalizationService.normalize(val);

			refresh(PROP_CREDENTIAL_INTERFACE, true);

			if (!equal(this.credentialInterface.getText(false), val)) {
				this.resource().binding(PROP_CREDENTIAL_INTERFACE).write(val);
				refresh(PROP_CREDENTIAL_INTERFACE, false);
			}
		}
	}

	public Value<String> getDescription() {
		synchronized (root()) {
			if (this.description == null) {
				refresh(PROP_DESCRIPTION, true);
			}

			return this.description;
		}
	}

	public void setDescription(String val) {
		synchronized (root()) {

			if (val != null && val.equals("")) {
				val = null;
			}

			val = PROP_DESCRIPTION.decodeKeywords(val);

			final ValueNormalizationService valueNormalizationService = service(
					PROP_DESCRIPTION, ValueNormalizationService.class);
			val = valueNormalizationService.normalize(val);

			refresh(PROP_DESCRIPTION, true);

			if (!equal(this.description.getText(false), val)) {
				this.resource().binding(PROP_DESCRIPTION).write(val);
				refresh(PROP_DESCRIPTION, false);
			}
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

	public void setId(String val) {
		synchronized (root()) {

			if (val != null && val.equals("")) {
				val = null;
			}

			val = PROP_ID.decodeKeywords(val);

			final ValueNormalizationService valueNormalizationService = service(
					PROP_ID, ValueNormalizationService.class);
			val = valueNormalizationService.normalize(val);

			refresh(PROP_ID, true);

			if (!equal(this.id.getText(false), val)) {
				this.resource().binding(PROP_ID).write(val);
				refresh(PROP_ID, false);
			}
		}
	}

	protected void refreshProperty(ModelProperty property,
			final boolean ensureValueLoaded) {
		synchronized (root()) {
			// Refines to this element's form of the property so the identity checks below match
			// the constants.
			property = property.refine(this);

			if (property == PROP_AUTHENTICATION_MECHANISM_TYPE) {
				// A value never loaded and not asked for stays unloaded, so a refresh with false
				// does nothing for it.
				if ((this.authenticationMechanismType != null)
						|| ensureValueLoaded) {
					final Value<String> oldValue = this.authenticationMechanismType;

					{
						// Raw text from the binding is keyword-encoded and then normalized before
						// wrapping, the reverse of the setter's decoding.
						final String val = this
								.resource()
								.binding(PROP_AUTHENTICATION_MECHANISM_TYPE)
								.read();
						this.authenticationMechanismType = new Value<String>(
								this,
								PROP_AUTHENTICATION_MECHANISM_TYPE,
								service(PROP_AUTHENTICATION_MECHANISM_TYPE,
										ValueNormalizationService.class)
										.normalize(
												PROP_AUTHENTICATION_MECHANISM_TYPE
														.encodeKeywords(val)));
						this.authenticationMechanismType.init();
					}

					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_AUTHENTICATION_MECHANISM_TYPE);

					// On first load there is no old value, so no listener is notified.
					if (oldValue != null) {
						// An equal new Value is swapped for the old instance, so the identity test
						// below sees only real changes and holders of the old object keep a
						// current one.
						if (this.authenticationMechanismType.equals(oldValue)) {
							this.authenticationMechanismType = oldValue;
						}

						// Listeners are also told when only enablement changed while the text
						// stayed the same.
						if (this.authenticationMechanismType != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(
									PROP_AUTHENTICATION_MECHANISM_TYPE,
									enablementRefreshResult);
						}
					}
				}
			} else if (property == PROP_CREDENTIAL_INTERFACE) {
				// Same load, compare and notify steps as the first branch.
				if ((this.credentialInterface != null) || ensureValueLoaded) {
					final Value<String> oldValue = this.credentialInterface;

					{
						final String val = this.resource()
								.binding(PROP_CREDENTIAL_INTERFACE).read();
						this.credentialInterface = new Value<String>(
								this,
								PROP_CREDENTIAL_INTERFACE,
								service(PROP_CREDENTIAL_INTERFACE,
										ValueNormalizationService.class)
										.normalize(
												PROP_CREDENTIAL_INTERFACE
														.encodeKeywords(val)));
						this.credentialInterface.init();
					}

					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CREDENTIAL_INTERFACE);

					if (oldValue != null) {
						if (this.credentialInterface.equals(oldValue)) {
							this.credentialInterface = oldValue;
						}

						if (this.credentialInterface != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(
									PROP_CREDENTIAL_INTERFACE,
									enablementRefreshResult);
						}
					}
				}
			} else if (property == PROP_DESCRIPTION) {
				if ((this.description != null) || ensureValueLoaded) {
					final Value<String> oldValue = this.description;

					{
						final String val = this.resource()
								.binding(PROP_DESCRIPTION).read();
						this.description = new Value<String>(
								this,
								PROP_DESCRIPTION,
								service(PROP_DESCRIPTION,
										ValueNormalizationService.class)
										.normalize(
												PROP_DESCRIPTION
														.encodeKeywords(val)));
						this.description.init();
					}

					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

					if (oldValue != null) {
						if (this.description.equals(oldValue)) {
							this.description = oldValue;
						}

						if (this.description != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DESCRIPTION,
									enablementRefreshResult);
						}
					}
				}
			} else if (property == PROP_ID) {
				if ((this.id != null) || ensureValueLoaded) {
					final Value<String> oldValue = this.id;

					{
						final String val = this.resource().binding(PROP_ID)
								.read();
						this.id = new Value<String>(this, PROP_ID, service(
								PROP_ID, ValueNormalizationService.class)
								.normalize(PROP_ID.encodeKeywords(val)));
						this.id.init();
					}

					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);

					if (oldValue != null) {
						if (this.id.equals(oldValue)) {
							this.id = oldValue;
						}

						if (this.id != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ID,
									enablementRefreshResult);
						}
					}
				}
			}
		}
	}

	/**
	 * Routes generic reads to the typed getters so they share the lazy cache; any other property
	 * goes to the superclass.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);

		if (property == PROP_AUTHENTICATION_MECHANISM_TYPE) {
			return getAuthenticationMechanismType();
		} else if (property == PROP_CREDENTIAL_INTERFACE) {
			return getCredentialInterface();
		} else if (property == PROP_DESCRIPTION) {
			return getDescription();
		} else if (property == PROP_ID) {
			return getId();
		} else {
			return super.read(property);
		}
	}

	/**
	 * For these four properties value must be a String or null, or the cast throws
	 * ClassCastException.
	 */
	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);

		if (property == PROP_AUTHENTICATION_MECHANISM_TYPE) {
			setAuthenticationMechanismType((String) value);
		} else if (property == PROP_CREDENTIAL_INTERFACE) {
			setCredentialInterface((String) value);
		} else if (property == PROP_DESCRIPTION) {
			setDescription((String) value);
		} else if (property == PROP_ID) {
			setId((String) value);
		} else {
			super.write(property, value);
		}
	}
}
