/* Stand-in for the sign-in and system setup client library (sign-in and system setup service), which no registry serves: a plain stand-in that lets the plug-in run; it never signs anyone in. */
package com.codetogether.hq.model;

public class UserInfo {
	public final String id;
	public final String name;
	public final String email;

	public UserInfo(String id, String name, String email) {
		this.id = id;
		this.name = name;
		this.email = email;
	}
}
