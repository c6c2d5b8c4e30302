/*
 * Identity and capability flags a host reports: locator, versions, IDE, OS, team mode, session
 * tier flags and a token.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class HostIdentity {
	public String locator;
	public String version;
	public String ide;
	public String os;
	public boolean onPremise;
	public TeamMode teamMode;
	public boolean teamSession;
	public boolean proSession;
	public boolean authenticated;
	public String token;
}
