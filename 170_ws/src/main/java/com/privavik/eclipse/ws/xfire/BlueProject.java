/*
 * Holds a project's target server id and framework id, read from the project-scoped preference
 * node PREF_ROOT at construction and written back only when save is called. The setters change
 * only the in-memory fields, so callers must call save to persist them, and load can be called
 * again to drop unsaved changes. getTargetServer resolves the stored id to a server object through
 * EASIECore.getDefault().getServer.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public class BlueProject {

    public static final String PREF_ROOT = "com.privavik.eclipse.ws.blue";

    private static final String TARGET_SERVER_ID = "blue.target.server";
    private static final String FRAMEWORK_ID = "blue.framework.id";

    private String targetServerId;
    private String frameworkId;
    private IProject project;

    public BlueProject(IProject project) {
        this.project = project;
        // Fields are filled at construction, so a new instance already reflects what is stored for
        // the project.
        load();
    }

    public String getTargetServerId() {
        return targetServerId;
    }

    public void setTargetServerId(String id) {
        targetServerId = id;
    }

    public IAppServer getTargetServer() {
        // A null or empty id means no target server, and null is returned without any lookup.
        if (!Util.isNullOrEmpty(targetServerId)) {
            return EASIECore.getDefault().getServer(targetServerId);
        }

        return null;
    }

    public String getFrameworkId() {
        return frameworkId;
    }

    public void setFrameworkId(String id) {
        frameworkId = id;
    }

    private IEclipsePreferences getPrefRoot() {
        IScopeContext projectScope = new ProjectScope(project);
        IEclipsePreferences projectNode = projectScope.getNode(PREF_ROOT);

        return projectNode;
    }

    public void load() {
        IEclipsePreferences projectNode = getPrefRoot();
        if (projectNode != null) {
            // Missing keys read as the empty string, so when the node exists both fields are
            // non-null after load.
            String val = projectNode.get(TARGET_SERVER_ID, "");
            // An id that starts with the checked prefix and has no '#' gets "#Default" appended,
            // so that prefix followed by "1" is read as that string plus "#Default". Ids that
            // already hold a '#' or have another prefix stay as stored, and the change reaches the
            // preferences only when save runs.
            if (!val.contains("#") && val.startsWith("websphere6")) {
                val += "#Default";
            }
            targetServerId = val;
            val = projectNode.get(FRAMEWORK_ID, "");
            frameworkId = val;
        }
    }

    public void save() {
        IEclipsePreferences projectNode = getPrefRoot();
        if (projectNode != null) {
            // A null server id removes the key instead of storing it, so a later load reads it
            // back as the empty string.
            if (targetServerId != null) {
                projectNode.put(TARGET_SERVER_ID, targetServerId);
            } else {
                projectNode.remove(TARGET_SERVER_ID);
            }
            projectNode.put(FRAMEWORK_ID, frameworkId);
        }

        try {
            // Storage failures are logged through XFireCore and not rethrown, so callers of save
            // cannot tell whether it succeeded.
            projectNode.flush();
        } catch (BackingStoreException e) {
            XFireCore.getDefault().log("Project properties could not be stored", e);
        }
    }
}
