/*
 * Model element stored in a Resource that exposes a string id and a handle to a single message
 * adapter child. Both getters build their field lazily by forcing refreshProperty. setId writes
 * through the resource binding, then refreshes without force so that listeners learn of the
 * change. read and write send generic property access to these typed members and pass any other
 * property to the superclass. The getters, the setter and refreshProperty all lock on the root
 * element, so the fields change under one lock for the whole tree.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IInboundResourceAdapter;
import com.privavik.eclipse.editor.model.javaee6.connector.IMessageAdapter;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class InboundResourceAdapter extends ModelElement implements
		IInboundResourceAdapter {

	private Value<String> id;
	private ModelElementHandle<IMessageAdapter> messageAdapter;

	public InboundResourceAdapter(IModelParticle parent,
			ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public InboundResourceAdapter(Resource resource) {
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

			// An empty string is treated as null, so clearing the field and leaving it unset
			// compare as equal below.
			if (val != null && val.equals("")) {
				val = null;
			}

			val = PROP_ID.decodeKeywords(val);
			val = ((ValueNormalizationService) service(PROP_ID,
					ValueNormalizationService.class)).normalize(val);

			// The forced refresh makes sure this.id exists and matches the resource, so the
			// comparison below sees current text and a redundant write is skipped.
			this.refresh(PROP_ID, true);

			if (!equal(this.id.getText(false), val)) {
				this.resource().binding(PROP_ID).write(val);
				// A refresh without force rebuilds the value from what was just written and fires
				// a change event only if it differs.
				this.refresh(PROP_ID, false);
			}
		}
	}

	public ModelElementHandle<IMessageAdapter> getMessageAdapter() {
		synchronized (root()) {
			if (this.messageAdapter == null) {
				this.refresh(PROP_MESSAGE_ADAPTER, true);
			}

			return this.messageAdapter;
		}
	}

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);

			if (property == PROP_ID) {
				// Without force, an id that was never read stays null, so no work is done until
				// getId first asks for it.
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

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);

					if (oldValue != null) {
						// Keeping the old instance when the new one is equal lets the identity
						// test below tell a real change from a re-read. Listeners are notified
						// only for a new value or an enablement change.
						if (this.id.equals(oldValue)) {
							this.id = oldValue;
						}

						if (this.id != oldValue || enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners
									(
										PROP_ID,
										enablementRefreshResult
									);
						}
					}
				}
			}

			else if (property == PROP_MESSAGE_ADAPTER) {
				// The handle is created only on a forced refresh and sends no event when it is
				// first built.
				if (this.messageAdapter == null) {
					if (force) {
						this.messageAdapter = new ModelElementHandle<IMessageAdapter>(
								this, PROP_MESSAGE_ADAPTER);
						this.messageAdapter.init();
						refreshPropertyEnablement(PROP_MESSAGE_ADAPTER);
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult =
						refreshPropertyEnablement( PROP_MESSAGE_ADAPTER );
					// The handle's refresh reports whether it already notified listeners. The
					// enablement event is sent only when it did not, which avoids a duplicate
					// notification.
					final boolean notified = this.messageAdapter.refresh();

					if (! notified && enablementRefreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_MESSAGE_ADAPTER, enablementRefreshResult);
					}
				}
			}
		}
	}

	public Object read(ModelProperty property) {
		property = property.refine(this);

		if (property == PROP_ID) {
			return getId();
		} else if (property == PROP_MESSAGE_ADAPTER) {
			return getMessageAdapter();
		}

		return super.read(property);
	}

	public void write(ValueProperty property, Object value) {
		// Refining first makes the identity comparisons below match the property as seen by this
		// element.
		property = (ValueProperty) property.refine(this);

		if (property == PROP_ID) {
			setId((String) value);
		} else {
			super.write(property, value);
		}
	}

}
