// Stand-in for the EasyStruts library (no registry serves it): an action mapping of a struts-config.xml as a tree shows it.
package org.easystruts.struts.config;

public class ActionConfigView {

	private final ActionConfig action;

	public ActionConfigView(ActionConfig action) {
		this.action = action;
	}

	/** The path of the action mapping. */
	public String getPath() {
		return action.getPath();
	}
}
