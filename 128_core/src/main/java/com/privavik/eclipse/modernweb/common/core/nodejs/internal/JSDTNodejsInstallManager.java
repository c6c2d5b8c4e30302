/*
 * Implements the Node.js install manager on JSDT's JSRuntimeManager, limited to the Node.js
 * runtime type. Each query wraps the runtime installs in new JSDTNodejsInstall objects instead of
 * caching them, so changes made through JSRuntimeManager show up at once. The default install is
 * read and set per runtime type. isJSDTBased returns true, which tells this manager apart from the
 * file-based one.
 */
package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstallManager;

import java.io.File;

import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeType;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

public class JSDTNodejsInstallManager implements INodejsInstallManager {

	/**
	 * This is the runtime type id under which JSDT keeps Node.js installs; all type-limited
	 * lookups and the default use it.
	 */
	public static final String NODEJS_RUNTIME_TYPE = "org.eclipse.wst.jsdt.js.node.runtimeType";

	public JSDTNodejsInstallManager() {
		// called only for its side effect of loading the runtime types
		JSRuntimeManager.getJSRuntimeTypes();
	}
	
	@Override
	public INodejsInstall[] getNodejsInstalls() {
		IJSRuntimeInstall[] installs = JSRuntimeManager.getJSRuntimeInstallsByType(NODEJS_RUNTIME_TYPE);
		INodejsInstall[] result = new INodejsInstall[installs.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new JSDTNodejsInstall(installs[i]);
		}
		return result;
	}

	@Override
	public INodejsInstall findNodejsInstall(String id) {
		IJSRuntimeInstall install = JSRuntimeManager.getJSRuntimeInstall(id);
		// Returns null when no runtime install has this id; the id is not checked against the
		// Node.js type here.
		return install != null ? new JSDTNodejsInstall(install) : null;
	}

	@Override
	public void removeNodeJSInstall(String id) {
		JSRuntimeManager.removeJSRuntimeInstall(id);
	}

	@Override
	public String getDefaultNodeJSInstallId() {
		IJSRuntimeInstall install = JSRuntimeManager.getDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE);
		return install != null ? install.getId() : null;
	}

	@Override
	public INodejsInstall getDefaultNodeJSInstall() {
		IJSRuntimeInstall install = JSRuntimeManager.getDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE);
		return install != null ? new JSDTNodejsInstall(install) : null;
	}

	@Override
	public void savePreferences() {
		throw new RuntimeException("Not supported!");
	}

	@Override
	public void addNodeJSInstall(INodejsInstall nodeJSInstall) {
		IJSRuntimeType runtimeType = JSRuntimeManager.getJSRuntimeType(NODEJS_RUNTIME_TYPE);
		// Only the id, name and location are copied to the new runtime install; the source
		// install's arguments are not carried over.
		IJSRuntimeInstall runtimeInstall = runtimeType.createRuntimeInstall(nodeJSInstall.getId());
		runtimeInstall.setName(nodeJSInstall.getName());
		runtimeInstall.setInstallLocation(new File(nodeJSInstall.getPath()));
		JSRuntimeManager.addJSRuntimeInstall(runtimeInstall);
	}

	@Override
	public void setDefaultNodeJSInstallId(String defaultNodeJSId) {
		JSRuntimeManager.setDefaultRuntimeInstall(NODEJS_RUNTIME_TYPE, defaultNodeJSId);
	}

	@Override
	public boolean isJSDTBased() {
		return true;
	}

}
