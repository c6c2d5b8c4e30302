/*
 * Model element stored in a Resource that holds a string id and a list of message listener
 * children. Each getter creates its field on first use through a forced refreshProperty call, and
 * the list is bound to the resource's list binding at that point. setId normalizes the input and
 * writes it only when it differs from the stored text. read and write give generic property access
 * to the same members and defer unknown properties to the superclass. All state changes in the
 * getters, setter and refresh happen while holding the root element's lock.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IMessageAdapter;
import com.privavik.eclipse.editor.model.javaee6.connector.IMessageListener;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class MessageAdapter extends ModelElement implements
		IMessageAdapter {

	private Value<String> id;
	private ModelElementList<IMessageListener> messageListeners;

	public MessageAdapter(IModelParticle parent, ModelProperty parentProperty,
			Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public MessageAdapter(Resource resource) {
		super(TYPE, null, null, resource);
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

			// Mapping "" to null means the text "" and null follow the same path through keyword
			// decoding and normalization.
			if (val != null && val.equals("")) {
				val = null;
			}

			// Keywords are decoded before normalizing, which mirrors refreshProperty, where stored
			// text is encoded and then normalized.
			val = PROP_ID.decodeKeywords(val);
			val = ((ValueNormalizationService) service(PROP_ID,
					ValueNormalizationService.class)).normalize(val);

			// Forcing the refresh first ensures this.id is non-null before getText is called on
			// it.
			this.refresh(PROP_ID, true);

			if (!equal(this.id.getText(false), val)) {
				this.resource().binding(PROP_ID).write(val);
				// This second, unforced refresh rebuilds the value from the binding and notifies
				// listeners if the text changed.
				this.refresh(PROP_ID, false);
			}
		}
	}

	public ModelElementList<IMessageListener> getMessageListeners() {
		synchronized (root()) {
			if (this.messageListeners == null) {
				this.refresh(PROP_MESSAGE_LISTENERS, true);
			}

			return this.messageListeners;
		}
	}

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);

			if (property == PROP_ID) {
				// When the value has never been read and force is false, nothing is built; the
				// first getId call creates it.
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

					// A first build (old value null) fires no event. Later builds reuse the old
					// instance when it is equal, so identity shows whether the text changed.
					if (oldValue != null)
					{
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

			else if (property == PROP_MESSAGE_LISTENERS) {
				// The list is created and bound to its ListBindingImpl only under force, so a
				// plain refresh before first access does nothing.
				if (this.messageListeners == null) {
					if (force) {
						this.messageListeners = new ModelElementList<IMessageListener>(
								this, PROP_MESSAGE_LISTENERS);
						final ListBindingImpl binding = this.resource().binding(PROP_MESSAGE_LISTENERS);
						this.messageListeners.init(binding);
						refreshPropertyEnablement(PROP_MESSAGE_LISTENERS);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement( PROP_MESSAGE_LISTENERS );
					// The list's own refresh reports whether it fired an event. If it did not and
					// only enablement changed, this element sends that notification itself.
					final boolean notified = this.messageListeners.refresh();

					if (! notified && enablementRefreshResult.changed())
					{
						notifyPropertyChangeListeners
							( PROP_MESSAGE_LISTENERS, enablementRefreshResult );
					}
				}
			}
		}
	}

	public Object read(ModelProperty property) {
		property = property.refine(this);

		if (property == PROP_ID) {
			return getId();
		} else if (property == PROP_MESSAGE_LISTENERS) {
			return getMessageListeners();
		}

		return super.read(property);
	}

	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);

		// Only the id is a value property handled here. The list is not a ValueProperty and is
		// reached only through read.
		if (property == PROP_ID) {
			setId((String) value);
		} else {
			super.write(property, value);
		}
	}

}
