/*
 * Join-authorization request carrying an identifier, a payload string and authorization data.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class AuthorizeJoinRequest {
	public String uuid;
	public String payload;
	public String authData;
}
