/*
 * Wraps an Eclipse project as a Node.js project and a terminal project adapter, keeping its
 * settings in the project-scoped preference node. The Node.js and NPM versions and the
 * prefer-global flag are read from and written to that node, and each setter flushes it at once so
 * the change is persisted. The download checks and install getters turn a stored version into an
 * install through NodeInstaller or NPMInstaller. A caller can first ask whether a download is
 * needed and then fetch with a progress monitor. Supported server types are computed once per
 * instance and cached.
 */
package com.privavik.eclipse.code.common.core.project.internal;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.node.INodejsInstall;
import com.privavik.eclipse.code.common.core.node.NodeInstaller;
import com.privavik.eclipse.code.common.core.node.NodejsInstallManager;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.internal.NodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.internal.NodejsProjectServersManagerImpl;
import com.privavik.eclipse.code.common.core.npm.NPMInstaller;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.terminal.plus.contributors.ITerminalProjectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class NodejsProject implements INodejsProject, ITerminalProjectAdapter {

    /**
     * Keys under the project preference node: the two public ones hold version strings, the
     * private one a boolean.
     */
    public static final String PROP_NODEJS_VERSION = "nodejs-version";
    private static final String PROP_PREFER_GLOBAL_NODE_APPS = "prefer-global-node-apps";
    public static final String PROP_LOCAL_NPM_VERSION = "local-npm-version";

    private final IProject project;
    /**
     * Created on first use by getPreferences; null until then.
     */
    private IEclipsePreferences prefs;
    /**
     * Filled by the first supportedServerTypes call and never rebuilt for this instance, so later
     * changes to the registered types are not seen.
     */
    private INodejsProjectServerType[] types;

    protected NodejsProject(final IProject project) {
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

    /**
     * Fetches the project-scope node lazily; later calls reuse the same node, so puts and flushes
     * act on one object.
     */
    protected IEclipsePreferences getPreferences() {
        if (prefs == null) {
            final ProjectScope scope = new ProjectScope(project);
            prefs = scope.getNode("com.privavik.eclipse.modernweb.common.core");
        }
        return prefs;
    }

    /**
     * A BackingStoreException is logged rather than thrown, so setters return normally even when
     * the value was not persisted.
     */
    private void flushPrefs() {
        try {
            getPreferences().flush();
        } catch (BackingStoreException e) {
            CodeCommonCore.getDefault().log(e);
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
        if (types == null) {
            // This local list shadows the field until the finished array is stored below.
            final List<INodejsProjectServerType> types = new ArrayList<>();
            for (NodejsProjectServerType type : NodejsProjectServersManagerImpl.getInstance().getServerTypes()) {
                // A type whose check throws is logged and left out, and the loop goes on with the
                // remaining types.
                try {
                    if (type.isAutomaticallyEnabledFor(project)) {
                        types.add(type);
                    }
                } catch (CoreException e) {
                    CodeCommonCore.getDefault().log(e);
                }
            }
            this.types = types.toArray(new INodejsProjectServerType[types.size()]);
        }
        return this.types;
    }

    @Override
    public boolean equals(Object obj) {
        // Two adapters are equal when they wrap the same IProject reference, matching hashCode;
        // separate wrappers from NodejsProjectManagerImpl.adapt for one project therefore compare
        // equal.
        if (obj != this && (!(obj instanceof NodejsProject) || ((NodejsProject) obj).project != this.project)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return project.hashCode();
    }

    @Override
    public void setNpmVersion(String npmVersion) {
        // Null removes the key, so getNpmVersion returns null again and the NPM checks report
        // nothing to fetch.
        if (npmVersion == null) {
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
        final String version = getNpmVersion();
        // With no NPM version stored there is nothing to fetch.
        if (version == null) {
            return false;
        }

        // True only when a version is set and the installer finds no existing copy of it.
        if (NPMInstaller.getInstance().find(version) == null) {
            return true;
        }
        return false;
    }

    @Override
    public String getNpmLocation(IProgressMonitor monitor) throws PrivavikCoreException {
        final String version = getNpmVersion();
        if (version == null) {
            return null;
        }
        // May download and extract the version while reporting to the monitor; returns the install
        // location.
        return NPMInstaller.getInstance().install(version, monitor);
    }

    @Override
    public boolean needsNodeJSDownload() throws PrivavikCoreException {
        final String version = getPreferences().get(PROP_NODEJS_VERSION, null);
        // An empty string counts as unset here, while getNodejsVersion returns the stored value
        // unchanged.
        if (version == null || version.isEmpty()) {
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
        // An unset or empty version falls back to the default install instead of downloading.
        if (version == null || version.isEmpty()) {
            return NodejsInstallManager.getInstance().getDefaultNodeJSInstall();
        }
        return NodeInstaller.getInstance().install(version, monitor);
    }

    @Override
    public String getNodejsVersion() {
        return getPreferences().get(PROP_NODEJS_VERSION, null);
    }

    @Override
    public void setNodejsVersion(String nodeVersion) {
        if (nodeVersion == null) {
            getPreferences().remove(PROP_NODEJS_VERSION);
        } else {
            getPreferences().put(PROP_NODEJS_VERSION, nodeVersion);
        }
        flushPrefs();
    }

    /**
     * Terminal adapter hook that returns the wrapped project.
     */
    public IProject adaptToProject() {
        return project;
    }
}
