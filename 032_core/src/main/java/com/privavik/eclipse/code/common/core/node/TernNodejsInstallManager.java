package com.privavik.eclipse.code.common.core.node;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The Node.js installs that plug-ins contribute through the nodeJSInstalls extension point of this
 * plug-in ("install" elements), read once.
 */
public class TernNodejsInstallManager {

	public static final String EXTENSION_POINT = CodeCommonCore.PLUGIN_ID + ".nodeJSInstalls";

	private static TernNodejsInstallManager manager;

	private final List<TernNodejsInstall> installs = new ArrayList<TernNodejsInstall>();

	public static synchronized TernNodejsInstallManager getManager() {
		if (manager == null) {
			manager = new TernNodejsInstallManager();
		}
		return manager;
	}

	private TernNodejsInstallManager() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if ("install".equals(element.getName())) {
				try {
					installs.add(new TernNodejsInstall(element));
				} catch (Exception e) {
					// an install that cannot be extracted is left out
					CodeCommonCore.getDefault().log("Cannot use Node.js install " + element.getAttribute("id"), e);
				}
			}
		}
	}

	public TernNodejsInstall[] getNodejsInstalls() {
		return installs.toArray(new TernNodejsInstall[installs.size()]);
	}
}
