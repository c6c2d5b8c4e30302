/*
 * Model element stored in a Resource for a message listener, with an id value, a reference value
 * naming a Java type, and a handle to one activation spec child. Each getter builds its field
 * lazily by forcing refreshProperty. The two setters normalize input, compare it with the current
 * text and write to the resource binding only on a difference, then refresh to notify listeners.
 * The type can also be set from a JavaTypeName, which is serialized to a string first. The generic
 * read and write methods dispatch to these members, and all model state is changed under the root
 * element's lock.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IActivationSpec;
import com.privavik.eclipse.editor.model.javaee6.connector.IMessageListener;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class MessageListener extends ModelElement implements
		IMessageListener {

	private ModelElementHandle<IActivationSpec> activationSpec;
	private Value<String> id;
	private ReferenceValue<JavaTypeName, JavaType> messageListenerType;

	public MessageListener(IModelParticle parent,
			ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public MessageListener(Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * Returns the child element itself rather than the handle. It is null when the resource holds
	 * no activation spec, as the element() null check in ConnectorValidator shows is possible.
	 */
	public IActivationSpec getActivationSpec() {
		synchronized (root()) {
			if (this.activationSpec == null) {
				this.refresh(PROP_ACTIVATION_SPEC, true);
			}

			return this.activationSpec.element();
		}
	}

	public Value<String> getId() {
		synchronized (root()) {
			if (this.id == null) {
				this.refresh(PROP_ID, true);
			}

			return this.id;
		}
	}

	public void setId(final String value) {
		synchronized (root()) {
			String val = value;

			// An empty id is turned into null before decoding, so "" and null produce the same
			// stored result.
			if (val != null && val.equals("")) {
				val = null;
			}

			val = PROP_ID.decodeKeywords(val);
			val = ((ValueNormalizationService) service(PROP_ID,
					ValueNormalizationService.class)).normalize(val);

			// The forced refresh guarantees this.id is built from the resource before its text is
			// compared with the new value.
			this.refresh(PROP_ID, true);

			if (!equal(this.id.getText(false), val)) {
				this.resource().binding(PROP_ID).write(val);
				this.refresh(PROP_ID, false);
			}
		}
	}

	public ReferenceValue<JavaTypeName, JavaType> getMessageListenerType() {
		synchronized (root()) {
			if (this.messageListenerType == null) {
				this.refresh(PROP_MESSAGE_LISTENER_TYPE, true);
			}

			return this.messageListenerType;
		}
	}

	public void setMessageListenerType(final String value) {
		synchronized (root()) {
			String val = value;

			// Same empty-to-null rule as setId: clearing the type text behaves like setting null.
			if (val != null && val.equals("")) {
				val = null;
			}

			val = PROP_MESSAGE_LISTENER_TYPE.decodeKeywords(val);
			val = ((ValueNormalizationService) service(
					PROP_MESSAGE_LISTENER_TYPE,
					ValueNormalizationService.class)).normalize(val);

			// Forcing the refresh ensures the reference value exists and is current, so an
			// unchanged type name causes no write.
			this.refresh(PROP_MESSAGE_LISTENER_TYPE, true);

			if (!equal(this.messageListenerType.getText(false), val)) {
				this.resource().binding(PROP_MESSAGE_LISTENER_TYPE).write(val);
				this.refresh(PROP_MESSAGE_LISTENER_TYPE, false);
			}
		}
	}

	public void setMessageListenerType(final JavaTypeName value) {
		// A null JavaTypeName passes null through to the string setter. Any other name is turned
		// into text by the property's serialization service and then follows the same
		// normalize-and-compare path.
		setMessageListenerType(value == null ? null : ((ValueSerializationService) service(
				PROP_MESSAGE_LISTENER_TYPE, ValueSerializationService.class))
				.encode(value));
	}

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);

			if (property == PROP_ACTIVATION_SPEC) {
				if (this.activationSpec == null) {
					// The activation spec handle is created only on a forced refresh. Later
					// refreshes go to the else branch.
					if (force) {
						this.activationSpec = new ModelElementHandle<IActivationSpec>(
								this, PROP_ACTIVATION_SPEC);
						this.activationSpec.init();
						refreshPropertyEnablement(PROP_ACTIVATION_SPEC);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement( PROP_ACTIVATION_SPEC );
					// The handle's refresh returns whether it already notified listeners. Sending
					// the enablement event only when it did not prevents a second event for one
					// refresh.
					final boolean notified = this.activationSpec.refresh();

					if (! notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners
							( PROP_ACTIVATION_SPEC, enablementRefreshResult );
					}
				}
			}

			else if (property == PROP_ID) {
				// An unforced refresh of an id that has never been read is skipped, which leaves
				// building it to getId.
				if (this.id != null || force) {
					final Value<String> oldValue = this.id;
					final String val = (String) this
							.resource().binding(PROP_ID).read();

					this.id = new Value<String>(
							this,
							PROP_ID,
							((ValueNormalizationService) service(PROP_ID,
									ValueNormalizationService.class))
									.normalize(PROP_ID.encodeKeywords(val)));

					this.id.init();

					final EnablementRefreshResult enablementRefreshResult = 
						refreshPropertyEnablement( PROP_ID );

					if (oldValue != null)
					{
						// An equal new instance is replaced by the old one, so the identity test
						// below fires only for a real text or enablement change.
						if (this.id.equals(oldValue)) {
							this.id = oldValue;
						}

						if (this.id != oldValue || enablementRefreshResult.changed())
						{
							notifyPropertyChangeListeners
									(
										PROP_ID,
										enablementRefreshResult
									);
						}
					}
				}
			}

			else if (property == PROP_MESSAGE_LISTENER_TYPE) {
				// The same lazy rule as the id applies here: without force, an unread type value
				// is not built.
				if (this.messageListenerType != null || force) {
					final ReferenceValue<JavaTypeName, JavaType> oldValue = this.messageListenerType;
					final String val = (String) this.resource()
							.binding(PROP_MESSAGE_LISTENER_TYPE).read();

					// Stored text is keyword-encoded and then normalized, which is the reverse
					// order of the decode-then-normalize step in the setter, so both sides compare
					// in the same form.
					this.messageListenerType = new ReferenceValue<JavaTypeName, JavaType>(
							this,
							PROP_MESSAGE_LISTENER_TYPE,
							((ValueNormalizationService) service(
									PROP_MESSAGE_LISTENER_TYPE,
									ValueNormalizationService.class))
									.normalize(PROP_MESSAGE_LISTENER_TYPE
											.encodeKeywords(val)));

					this.messageListenerType.init();

					final EnablementRefreshResult enablementRefreshResult = 
						refreshPropertyEnablement( PROP_MESSAGE_LISTENER_TYPE );

					// On the first build the old value is null and no event is sent. Afterwards an
					// equal value keeps the old instance and stays silent unless enablement
					// changed.
					if (oldValue != null)
					{
						if (this.messageListenerType.equals(oldValue)) {
							this.messageListenerType = oldValue;
						}

						if (this.messageListenerType != oldValue || enablementRefreshResult.changed())
						{
							notifyPropertyChangeListeners
								( PROP_MESSAGE_LISTENER_TYPE, enablementRefreshResult );
						}
					}
				}
			}
		}
	}

	public Object read(ModelProperty property) {
		property = property.refine(this);

		// The activation spec branch returns the child element, not its handle, because it goes
		// through getActivationSpec.
		if (property == PROP_ACTIVATION_SPEC) {
			return getActivationSpec();
		} else if (property == PROP_ID) {
			return getId();
		} else if (property == PROP_MESSAGE_LISTENER_TYPE) {
			return getMessageListenerType();
		}

		return super.read(property);
	}

	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);

		if (property == PROP_ID) {
			setId((String) value);
		} else if (property == PROP_MESSAGE_LISTENER_TYPE) {
			// Anything that is not a String is cast to JavaTypeName. A null value is not an
			// instance of String, so it takes this branch and reaches the string setter as null.
			if (!(value instanceof String)) {
				setMessageListenerType((JavaTypeName) value);
			} else {
				setMessageListenerType((String) value);
			}
		} else {
			super.write(property, value);
		}
	}

}
