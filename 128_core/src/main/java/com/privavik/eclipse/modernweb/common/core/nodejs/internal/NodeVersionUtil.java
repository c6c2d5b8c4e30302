/*
 * Turns a Node.js version into an install id by adding a fixed prefix, and gets the versions back
 * from installs in the current manager whose ids carry that prefix.
 */
package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;

import java.util.ArrayList;
import java.util.List;

public class NodeVersionUtil {

	private static final String AUTOINSTALLED_NODEJS_PREFFIX = "__nodejs_version_";

	public static String getIdForVersion(String version) {
		return AUTOINSTALLED_NODEJS_PREFFIX + version;
	}

	public static List<String> getAutoinstalledVersions() {
		List<String> versions = new ArrayList<String>();
		for (INodejsInstall curInstall : NodejsInstallManager.getInstance()
				.getNodejsInstalls()) {
			if (curInstall.getId().startsWith(AUTOINSTALLED_NODEJS_PREFFIX)) {
				// Removing the prefix length gives the version; for example, the id from
				// getIdForVersion("10.1.0") yields "10.1.0".
				versions.add(curInstall.getId().substring(
						AUTOINSTALLED_NODEJS_PREFFIX.length()));
			}
		}
		return versions;
	}

}
