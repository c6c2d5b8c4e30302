// Stand-in for the EasyStruts library (no registry serves it): a forward of a struts-config.xml (global, or local to the
// action that is its parent); the properties are Struts' own config class (served: org.apache.struts:struts-core), with the
// contextRelative flag of Struts 1.1/1.2 that Struts 1.3 dropped.
package org.easystruts.struts.config;

public class ForwardConfig extends org.apache.struts.config.ForwardConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private boolean contextRelative;
	private Object parent;
	private String origName;

	/** The name; the first name given stays the original name (the one the config file had). */
	public void setName(String name) {
		if (origName == null)
			origName = name;
		super.setName(name);
	}

	/** The name the forward had when it was read (before an edit renamed it). */
	public String getOrigName() {
		return origName;
	}

	public String getStrutsKeyValue() {
		return getName();
	}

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
