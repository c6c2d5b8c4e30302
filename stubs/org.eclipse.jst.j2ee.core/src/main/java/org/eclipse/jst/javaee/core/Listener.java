// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.core;

public class Listener implements JavaEEObject {
	private String listenerClass;

	public String getListenerClass() {
		return listenerClass;
	}

	public void setListenerClass(String listenerClass) {
		this.listenerClass = listenerClass;
	}
}
