// Stand-in for the JavaScript development tools' runtime API (org.eclipse.wst.jsdt.core), which no
// registry serves: only the members the parts call, for them to compile. This IDE has no
// JavaScript runtimes support, so the bundle does not export this package: the parts' Node.js
// install managers (032, 128), which probe for these classes, find them absent as they are and
// keep their own install registries.
package org.eclipse.wst.jsdt.core.runtime;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JSRuntimeManager {

	private static final Map<String, IJSRuntimeType> TYPES = new HashMap<String, IJSRuntimeType>();
	private static final Map<String, IJSRuntimeInstall> INSTALLS = new LinkedHashMap<String, IJSRuntimeInstall>();
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

	private JSRuntimeManager() {
	}

	public static synchronized IJSRuntimeType[] getJSRuntimeTypes() {
		return TYPES.values().toArray(new IJSRuntimeType[TYPES.size()]);
	}

	public static synchronized IJSRuntimeType getJSRuntimeType(String typeId) {
		return TYPES.get(typeId);
	}

	/**
	 * The installs of a known type; none for a type that is not registered.
	 */
	public static synchronized IJSRuntimeInstall[] getJSRuntimeInstallsByType(String typeId) {
		if (!TYPES.containsKey(typeId)) {
			return new IJSRuntimeInstall[0];
		}
		return INSTALLS.values().toArray(new IJSRuntimeInstall[INSTALLS.size()]);
	}

	public static synchronized IJSRuntimeInstall getJSRuntimeInstall(String id) {
		return INSTALLS.get(id);
	}

	public static synchronized void addJSRuntimeInstall(IJSRuntimeInstall install) {
		INSTALLS.put(install.getId(), install);
	}

	public static synchronized void removeJSRuntimeInstall(String id) {
		INSTALLS.remove(id);
		DEFAULTS.values().remove(id);
	}

	public static synchronized IJSRuntimeInstall getDefaultRuntimeInstall(String typeId) {
		String id = DEFAULTS.get(typeId);
		return id == null ? null : INSTALLS.get(id);
	}

	public static synchronized void setDefaultRuntimeInstall(String typeId, String installId) {
		DEFAULTS.put(typeId, installId);
	}

	/**
	 * True for installs that a provider plug-in contributes; no provider is installed here.
	 */
	public static synchronized boolean isContributedRuntimeInstall(String id) {
		return false;
	}
}
