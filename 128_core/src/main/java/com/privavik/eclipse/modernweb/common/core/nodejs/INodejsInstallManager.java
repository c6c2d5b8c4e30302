package com.privavik.eclipse.modernweb.common.core.nodejs;

/**
 * Obtained through NodejsInstallManager.getInstance, which picks the JSDT-backed or the internal
 * implementation once.
 */
public interface INodejsInstallManager {

	/**
	 * May include an entry whose id is SYSTEM_DEFAULT_NODEJS_ID; that entry is checked against
	 * PATH instead of being validated itself.
	 */
	public INodejsInstall[] getNodejsInstalls();
	
	/**
	 * Returns the Node.js installation that is indicated by the given ID.
	 * 
	 * @param id indicating the Node.js installation
	 * @return the Node.js installation indicated by the ID or <code>null</code> if not found
	 */
	public INodejsInstall findNodejsInstall(String id);
	
	/**
	 * Removes the Node.js installation with the given ID.
	 * 
	 * @param id
	 */
	public void removeNodeJSInstall(String id);
	
	/**
	 * Find the id for the default Node.js installation in the workspace.
	 * @return null if no default is set
	 */
	public String getDefaultNodeJSInstallId();
	
	/**
	 * Returns default Node.js installation in the workspace
	 * @return null if no installation is found.
	 */
	public INodejsInstall getDefaultNodeJSInstall();
	
	public void savePreferences();

	public void addNodeJSInstall(INodejsInstall nodejsInstall);
	
	/**
	 * Sets the install with the given ID as the default for the workspace.
	 * @param id
	 */
	public void setDefaultNodeJSInstallId(String id);

	public boolean isJSDTBased();
	
}
