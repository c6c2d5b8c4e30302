// Stand-in for the EasyStruts library (no registry serves it): an action mapping of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

public class ActionConfig extends org.apache.struts.config.ActionConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private String origPath;

	/** The path; the first path given stays the original path (the one the config file had). */
	public void setPath(String path) {
		if (origPath == null)
			origPath = path;
		super.setPath(path);
	}

	/** The path the action had when it was read (before an edit changed it). */
	public String getOrigPath() {
		return origPath;
	}

	public String getStrutsKeyValue() {
		return getPath();
	}
}
