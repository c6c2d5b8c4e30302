package com.privavik.eclipse.blue.websphere.configuration;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.File;

/**
 * The cell's security configuration, config/cells/<cell>/security.xml under the profile: whether
 * administrative security is enabled, and the administrator of the active user registry.
 */
public class SecurityFile extends WASConfigFile {

	public static final String NAME = "security.xml"; //$NON-NLS-1$

	public SecurityFile(IWebSphereServer server) throws PrivavikCoreException {
		super(server, "profile-dir", "cell-name"); //$NON-NLS-1$ //$NON-NLS-2$
		updateFileLocation();
	}

	@Override
	protected void updateFileLocation() {
		try {
			String profileDir = server.getServerAttribute("profile-dir"); //$NON-NLS-1$
			String cellName = server.getServerAttribute("cell-name"); //$NON-NLS-1$
			File file = profileDir == null || cellName == null ? null
					: new File(profileDir, "config/cells/" + cellName + "/" + NAME); //$NON-NLS-1$ //$NON-NLS-2$
			setConfigFile(file != null && file.exists() ? file : null);
		} catch (PrivavikCoreException e) {
			e.log();
		}
	}

	/** The root element's enabled attribute; false when it is missing or nothing is loaded. */
	public boolean isSecurityEnabled() throws PrivavikCoreException {
		return Boolean.parseBoolean(getString("/*/@enabled")); //$NON-NLS-1$
	}

	/** The primary administrator of the registry the root's activeUserRegistry names, or null. */
	public String getUserName() throws PrivavikCoreException {
		String registry = getString("/*/@activeUserRegistry"); //$NON-NLS-1$
		if (registry == null || registry.isEmpty()) {
			return null;
		}
		String user = getString("/*/userRegistries[@*[name()=\"xmi:id\"]=\"" + registry + "\"]/@primaryAdminId"); //$NON-NLS-1$
		return user == null || user.isEmpty() ? null : user;
	}
}
