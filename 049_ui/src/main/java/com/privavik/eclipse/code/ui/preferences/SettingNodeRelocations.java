/*
 * Bean pairing a node id with a workspace target string; both fields are plain references that
 * stay null until set.
 */
package com.privavik.eclipse.code.ui.preferences;

public class SettingNodeRelocations {
	private String nodeid;
	private String workspaceTarget;

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getWorkspaceTarget() {
		return workspaceTarget;
	}

	public void setWorkspaceTarget(String workspaceTarget) {
		this.workspaceTarget = workspaceTarget;
	}

}
