/*
 * Immutable record of an account's id, user name and deleted and admin flags; the fields are final
 * and package-visible, so this package may read them directly.
 */
package com.privavik.eclipse.code.slack;

public class SlackPersonaImpl {

	final String id;
	final String userName;	
	final boolean deleted;
	final boolean admin;
	
	public SlackPersonaImpl(String id, String userName, boolean deleted, boolean admin) {
		this.id = id;
		this.userName = userName;
		this.deleted = deleted;
		this.admin = admin;
	}
	
	public String getId() {
		return id;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
	public boolean isAdmin() {
		return admin;
	}
	
}
