/*
 * Bean describing one node by id, with workspace and folder target strings, a label and a filter
 * flag. SettingPropertyNode looks one up by its entry id and uses the folder target to find an
 * extra keyword contributor. Unset fields read as null or false.
 */
package com.privavik.eclipse.code.ui.preferences;

public class SettingNodeMap {
	private String nodeid;
	private String workspaceTarget;
	private String folderTarget;
	private String label;
	private boolean filter;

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

	public String getFolderTarget() {
		return folderTarget;
	}

	public void setFolderTarget(String folderTarget) {
		this.folderTarget = folderTarget;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isFilter() {
		return filter;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}

}
