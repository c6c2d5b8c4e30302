// Stand-in for the EasyStruts library (no registry serves it): a forward of a struts-config.xml (global, or local to the
// action that is its parent); the properties are Struts' own config class (served: org.apache.struts:struts-core), with the
// contextRelative flag of Struts 1.1/1.2 that Struts 1.3 dropped.
package org.easystruts.struts.config;

public class ForwardConfig extends org.apache.struts.config.ForwardConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private boolean contextRelative;
	private Object parent;

	public boolean getContextRelative() {
		return contextRelative;
	}

	public void setContextRelative(boolean contextRelative) {
		this.contextRelative = contextRelative;
	}

	/** The action config a local forward belongs to; null for a global forward. */
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}
}
