/*
 * Names where a setting applies, user, workspace or folder, together with a folder string; both
 * stay null until their setters run.
 */
package com.privavik.eclipse.code.core.engine.model;

public class SettingsScope extends IApiBase.Top {
	
	public enum Scope {
		user,
		workspace,
		folder
	}
	
	private Scope scope;

	private String folder;

	public Scope getScope() {
		return scope;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

}
