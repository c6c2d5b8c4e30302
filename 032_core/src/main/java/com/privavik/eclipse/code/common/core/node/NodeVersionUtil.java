package com.privavik.eclipse.code.common.core.node;

import java.util.ArrayList;
import java.util.List;

public class NodeVersionUtil {

	/**
	 * Marks installs registered by NodeInstaller. The version is the suffix, e.g.
	 * __nodejs_version_8.9.4.
	 */
	private final static String AUTOINSTALLED_NODEJS_PREFFIX = "__nodejs_version_";

	/**
	 * Returns install id for given version (id is not version) 
	 *
	 * @param version version to resolve install id
	 */
	public static String getIdForVersion(String version) {
		return AUTOINSTALLED_NODEJS_PREFFIX + version;
	}

	/**
	 * Get list of versions of all autoinstalled Node.js
	 * 
	 * @return List of versions
	 */
	public static List<String> getAutoinstalledVersions() {
		List<String> versions = new ArrayList<String>();
		for (INodejsInstall curInstall: NodejsInstallManager.getInstance().getNodejsInstalls()) {
			// Installs without the prefix are skipped. Removing the prefix gives back the version.
			if (curInstall.getId().startsWith(AUTOINSTALLED_NODEJS_PREFFIX)) {
				versions.add(curInstall.getId().substring(AUTOINSTALLED_NODEJS_PREFFIX.length()));
			}
		}
		return versions;
	}
}
