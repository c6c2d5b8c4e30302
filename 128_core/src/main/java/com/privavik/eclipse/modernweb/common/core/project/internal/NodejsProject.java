/*
 * Wraps an Eclipse project to expose its Node.js and npm settings, stored as project-scoped
 * preferences under the core plugin's node. Setters write or remove a key and flush at once, while
 * getters read with null or false defaults. The download checks and install lookups read the same
 * version keys and hand them to NPMInstaller, NodeInstaller or NodejsInstallManager. Supported
 * server types are filtered from the server manager's list once and cached for the life of this
 * object.
 */
package com.privavik.eclipse.modernweb.common.core.project.internal;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodeInstaller;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.npm.NPMInstaller;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;
import com.privavik.eclipse.modernweb.common.core.server.internal.NodejsProjectServerType;
import com.privavik.eclipse.modernweb.common.core.server.internal.NodejsProjectServersManagerImpl;
import com.privavik.eclipse.webclipse.terminal.ITerminalProjectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class NodejsProject implements INodejsProject, ITerminalProjectAdapter {

	/**
	 * Preference keys, all stored in the node that getPreferences returns.
	 */
	public static final String PROP_LOCAL_NPM_VERSION = "local-npm-version";
	public static final String PROP_NODEJS_VERSION = "nodejs-version";
	private static final String PROP_PREFER_GLOBAL_NODE_APPS = "prefer-global-node-apps";
	private final IProject project;
	/**
	 * Loaded on the first getPreferences call and reused afterwards.
	 */
	private IEclipsePreferences prefs;
	private INodejsProjectServerType[] types;

	protected NodejsProject(IProject project) {
		this.project = project;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public String getName() {
		return project.getName();
	}

	protected IEclipsePreferences getPreferences() {
		if (prefs == null) {
			prefs = new ProjectScope(project).getNode("com.privavik.eclipse.modernweb.common.core");
		}
		return prefs;
	}

	/**
	 * Persists pending preference changes; a BackingStoreException is logged rather than thrown,
	 * so callers of the setters never see a storage failure.
	 */
	private void flushPrefs() {
		try {
			getPreferences().flush();
		} catch (BackingStoreException e) {
			ModernWebCorePlugin.getDefault().log(e);
		}
	}
	
	@Override
	public boolean preferGlobalNodejsApps() {
		return getPreferences().getBoolean(PROP_PREFER_GLOBAL_NODE_APPS, false);
	}
	
	@Override
	public void setPreferGlobalNodejsApps(boolean preferGlobal) {
		getPreferences().putBoolean(PROP_PREFER_GLOBAL_NODE_APPS, preferGlobal);
		flushPrefs();
	}

	@Override
	public INodejsProjectServerType[] supportedServerTypes() {
		// Computed on the first call only. A server type is kept when isEnabledFor returns true,
		// and a type whose check throws is logged and left out.
		if (types == null) {
			// This local list shadows the field; the cached array is assigned through this.types
			// below.
			List<INodejsProjectServerType> types = new ArrayList<>();
			for (NodejsProjectServerType type : NodejsProjectServersManagerImpl.getInstance().getServerTypes()) {
				try {
					if (type.isEnabledFor(project))
						types.add(type);
				} catch (CoreException e) {
					ModernWebCorePlugin.getDefault().log(e);
				}
			}
			this.types = types.toArray(new INodejsProjectServerType[types.size()]);
		}
		return types;
	}

	@Override
	public boolean equals(Object obj) {
		// Two wrappers are equal when they hold the same IProject instance, so separately created
		// adapters for one project compare equal; hashCode uses the project's hash to match.
		if (obj == this || obj instanceof NodejsProject && ((NodejsProject) obj).project == project)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return project.hashCode();
	}

	@Override
	public void setNpmVersion(String npmVersion) {
		// Passing null removes the key, so getNpmVersion returns null again.
		if (npmVersion==null) {
			getPreferences().remove(PROP_LOCAL_NPM_VERSION);
		} else {
			getPreferences().put(PROP_LOCAL_NPM_VERSION, npmVersion);
		}
		flushPrefs();
	}

	@Override
	public String getNpmVersion() {
		return getPreferences().get(PROP_LOCAL_NPM_VERSION, null);
	}

	@Override
	public boolean needsNpmDownload() throws PrivavikCoreException {
		String npmVersion = getNpmVersion();
		// With no configured version there is nothing to download.
		if (npmVersion == null)
			return false;
		
		// A download is needed only when the installer cannot find the configured version.
		if (NPMInstaller.getInstance().find(npmVersion) == null) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getNpmLocation(IProgressMonitor monitor) throws PrivavikCoreException {
		String npmVersion = getNpmVersion();
		// Returns null when no version is configured; otherwise the result of the installer's
		// install for that version is returned, with progress reported to monitor.
		if (npmVersion == null)
			return null;
		
		return NPMInstaller.getInstance().install(npmVersion, monitor);
	}
	
	@Override
	public boolean needsNodeJSDownload() throws PrivavikCoreException {
		String version = getPreferences().get(PROP_NODEJS_VERSION, null);
		// Unlike the npm check, an empty string counts as unset here, as well as null.
		if(version == null || version.isEmpty()){
			//there is no specific version id for the project
			return false;
		}
		if (NodeInstaller.getInstance().find(version) == null) {
			return true;
		}
		return false;
	}

	@Override
	public INodejsInstall getNodeJSInstall(IProgressMonitor monitor) throws PrivavikCoreException {
		String version = getPreferences().get(PROP_NODEJS_VERSION, null);
		if(version == null || version.isEmpty()){
			//use the default node.js for the not-set info
			return NodejsInstallManager.getInstance().getDefaultNodeJSInstall();
		}
		// A configured version goes to NodeInstaller.install with the monitor; the default install
		// is used only when the key is null or empty.
		return NodeInstaller.getInstance().install(version, monitor);
	}
	@Override
	public String getNodejsVersion() {
		// Returns the raw stored value, so an empty string comes back as is, although the download
		// and install methods treat it as unset.
		return getPreferences().get(PROP_NODEJS_VERSION, null);
	}
	@Override
	public void setNodejsVersion(String nodeVersion) {
		if (nodeVersion==null) {
			getPreferences().remove(PROP_NODEJS_VERSION);
		} else {
			getPreferences().put(PROP_NODEJS_VERSION, nodeVersion);
		}
		flushPrefs();
	}
	
	@Override
	public IProject adaptToProject() {
		return project;
	}
}
