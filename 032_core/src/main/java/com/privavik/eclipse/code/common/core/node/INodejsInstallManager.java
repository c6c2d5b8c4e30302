/*
 * Registry of Node.js installations: listing, lookup by id, adding and removing, and reading or
 * setting the default. isJSDTBased tells whether JSDT's runtime manager backs it.
 */
package com.privavik.eclipse.code.common.core.node;

public interface INodejsInstallManager {

	public INodejsInstall[] getNodejsInstalls();

	public INodejsInstall findNodejsInstall(String id);

	public void removeNodeJSInstall(String id);

	public String getDefaultNodeJSInstallId();

	public INodejsInstall getDefaultNodeJSInstall();

	public void savePreferences();

	public void addNodeJSInstall(INodejsInstall nodeJSInstall);

	public void setDefaultNodeJSInstallId(String defaultNodeJSId);

	public boolean isJSDTBased();
}
