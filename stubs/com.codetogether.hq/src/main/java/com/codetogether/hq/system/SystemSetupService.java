/* Stand-in for the sign-in and system setup client library (sign-in and system setup service), which no registry serves: a plain stand-in that lets the plug-in run; it never signs anyone in. */
package com.codetogether.hq.system;

import java.util.Optional;

import com.codetogether.hq.model.SystemMode;

/**
 * The setup of this installation: a cloud (SaaS) setup on the free collaboration plan, with no
 * insights server. The collaboration server is the one the setting codetogether.collab.url names
 * (none by default), and the home URL the one codetogether.ws.base names.
 */
public class SystemSetupService {
	private static final SystemSetupService INSTANCE = new SystemSetupService();

	public static SystemSetupService forContext(String context) {
		return INSTANCE;
	}

	public boolean isOnPremises() {
		return false;
	}

	public boolean isSaaS() {
		return !isOnPremises();
	}

	public boolean isLoginEnabled() {
		return true;
	}

	public SystemMode getSystemMode() {
		return SystemMode.COLLAB_FREE;
	}

	public Optional<String> getIntelUrl() {
		return Optional.empty();
	}

	public Optional<String> getCollabUrl() {
		return Optional.ofNullable(System.getProperty("codetogether.collab.url"));
	}

	public String getHomeUrl() {
		return System.getProperty("codetogether.ws.base", "http://localhost/");
	}
}
