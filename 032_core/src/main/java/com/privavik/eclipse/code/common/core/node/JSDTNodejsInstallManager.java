/*
 * Implements the install registry on top of JSDT's JSRuntimeManager. Lookups try a primary runtime
 * type id and fall back to a second id when the first yields nothing. Each lookup wraps the JSDT
 * installs it gets in new JSDTNodejsInstall objects. Adding an install creates a JSDT install
 * through the runtime type resolved in the constructor, and saving preferences is not supported.
 */
package com.privavik.eclipse.code.common.core.node;

import java.io.File;

import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeType;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

public class JSDTNodejsInstallManager implements INodejsInstallManager {


	public static final String NODEJS_RUNTIME_TYPE = "org.eclipse.wst.jsdt.js.node.runtimeType";
	public static final String NODEJS_RUNTIME_TYPE2 = "org.eclipse.wst.jsdt.core.JSRuntimeType";
	private IJSRuntimeType runtimeType;

	/**
	 * Throws when neither type id resolves; NodejsInstallManager.getInstance catches this failure
	 * and uses its internal manager instead.
	 */
	public JSDTNodejsInstallManager() {
		super();
		runtimeType = JSRuntimeManager.getJSRuntimeType(NODEJS_RUNTIME_TYPE);
		if (runtimeType == null)  {
			runtimeType = JSRuntimeManager.getJSRuntimeType(NODEJS_RUNTIME_TYPE2);
		}

		if (runtimeType == null) {
			throw new RuntimeException("JSDT cannot find a Runtime Type for Node");
		}
	}

	/**
	 * The second type's installs are used only when the first returns null or an empty array. With
	 * one install under each type, only the first type's install is returned.
	 */
	public INodejsInstall[] getNodejsInstalls() {
		IJSRuntimeInstall[] installs = JSRuntimeManager.getJSRuntimeInstallsByType(NODEJS_RUNTIME_TYPE);
		if (installs == null || installs.length == 0) {
			installs = JSRuntimeManager.getJSRuntimeInstallsByType(NODEJS_RUNTIME_TYPE2);
		}


		INodejsInstall[] result = new INodejsInstall[installs.length];
		for(int i=0;i<result.length;i++) {
			result[i] = new JSDTNodejsInstall(installs[i]);;
		}
		return result;
	}

	public INodejsInstall findNodejsInstall(String id) {
		IJSRuntimeInstall install = JSRuntimeManager.getJSRuntimeInstall(id);
		return install != null ? new JSDTNodejsInstall(install) : null;
	}

	public void removeNodeJSInstall(String id) {
		JSRuntimeManager.removeJSRuntimeInstall(id);
	}

	public String getDefaultNodeJSInstallId() {
			IJSRuntimeInstall install = JSRuntimeManager.getDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE);
			if (install == null) {
				install = JSRuntimeManager.getDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE2);
			}
			return install != null ? install.getId() : null;
	}

	/**
	 * Uses the same two-step type fallback as getDefaultNodeJSInstallId and returns null when
	 * neither type has a default.
	 */
	public INodejsInstall getDefaultNodeJSInstall() {
		IJSRuntimeInstall install = JSRuntimeManager.getDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE);
		if (install == null) {
			install = JSRuntimeManager.getDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE2);
		}

		return install != null ? new JSDTNodejsInstall(install) : null;
	}

	public void savePreferences() {
		throw new RuntimeException("Not supported!");
	}

	/**
	 * Copies only the id, name and path into the new JSDT install; the given install's arguments
	 * and read-only flag are not carried over.
	 */
	public void addNodeJSInstall(INodejsInstall nodeJSInstall) {
		IJSRuntimeInstall runtimeInstall = runtimeType.createRuntimeInstall(nodeJSInstall.getId());
		runtimeInstall.setName(nodeJSInstall.getName());
		runtimeInstall.setInstallLocation(new File(nodeJSInstall.getPath()));
		JSRuntimeManager.addJSRuntimeInstall(runtimeInstall);
	}

	public void setDefaultNodeJSInstallId(String defaultNodeJSId) {
		JSRuntimeManager.setDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE, defaultNodeJSId);

	}

	public boolean isJSDTBased() {
		return true;
	}

}
