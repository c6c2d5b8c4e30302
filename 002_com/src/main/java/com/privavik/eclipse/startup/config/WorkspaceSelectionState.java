/*
 * How the workspace was chosen; PROVIDED, and DEFAULT in some cases, hide the regular pages.
 */
package com.privavik.eclipse.startup.config;

public enum WorkspaceSelectionState {
	USER_CHOICE,
	DEFAULT,
	PROVIDED
}
