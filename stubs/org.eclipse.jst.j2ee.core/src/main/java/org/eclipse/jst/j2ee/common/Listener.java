// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.common;

import org.eclipse.jem.java.JavaClass;

public class Listener implements J2EEEObject {
	private String listenerClassName;

	/** Null when no class is set. */
	public JavaClass getListenerClass() {
		final String name = listenerClassName;
		return name == null ? null : () -> name;
	}

	public void setListenerClassName(String listenerClassName) {
		this.listenerClassName = listenerClassName;
	}
}
