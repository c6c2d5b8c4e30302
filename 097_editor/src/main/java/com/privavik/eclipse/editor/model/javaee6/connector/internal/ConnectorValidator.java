/*
 * Validation service that always returns an OK status, but on its first validate call it finds the
 * nearest connector, listens for changes to its resource adapter property and makes sure that
 * child element exists. After that, each change to the property runs check again, which recreates
 * the element if it has gone. dispose detaches the listener.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IConnector;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelPropertyChangeEvent;
import org.eclipse.sapphire.modeling.ModelPropertyListener;
import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

public class ConnectorValidator extends
		ModelPropertyValidationService<Value<String>> {

	private ModelPropertyListener listener = null;
	private IConnector connector = null;
	private ModelElementHandle<IModelElement> handle = null;

	// Creates the resource adapter element when it is missing.
	private void check() {
		if (this.handle.element() == null) {
			this.handle.element(true);
			this.handle.parent().refresh();
		}
	}

	public void dispose() {
		this.connector.removeListener(this.listener, "resourceadapter");
		super.dispose();
	}

	public Status validate() {
		// A null listener marks the first call, so the setup runs once. The connector and handle
		// it stores are then reused by check and dispose.
		if (this.listener == null) {
			this.listener = new ModelPropertyListener() {
				public void handlePropertyChangedEvent(
						ModelPropertyChangeEvent event) {
					check();
				}
			};
			this.connector = (IConnector) this.nearest(IConnector.class);
			this.handle = this.connector
					.read(IConnector.PROP_RESOURCE_ADAPTER);
			this.connector.addListener(this.listener, "resourceadapter");
			// Runs once here as well, because the listener only fires on later changes and an
			// element missing at startup would otherwise never be created.
			check();
		}
		return Status.createOkStatus();
	}

}
