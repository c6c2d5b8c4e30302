package com.privavik.eclipse.codetogether.ui;

/**
 * What a sign-in or a registration sends: the e-mail, the password, the user name chosen at
 * registration (null to sign in); the last argument tells a sign-in from a registration.
 */
public class Credentials {
	private final String user;
	private final String password;
	private final String username;

	public Credentials(String user, String password, String username, boolean login) {
		this.user = user;
		this.password = password;
		this.username = username;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}
}
