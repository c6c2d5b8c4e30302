/*
 * Keeps one framework id per project in the project-scoped preference node PREF_ROOT, loading it
 * at construction and writing it back only on save. It follows the same load, set and save pattern
 * as BlueProject but uses a different node and key, so the two framework ids are stored
 * independently of each other.
 */
package com.privavik.eclipse.ws.xfire;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public class GenericWSProject {

    public static final String PREF_ROOT = "com.privavik.eclipse.ws";

    private static final String FRAMEWORK_ID = "ws.framework.id";

    private String frameworkId;
    private IProject project;

    public GenericWSProject(IProject project) {
        this.project = project;
        load();
    }

    private IEclipsePreferences getPrefRoot() {
        IScopeContext projectScope = new ProjectScope(project);
        IEclipsePreferences projectNode = projectScope.getNode(PREF_ROOT);

        return projectNode;
    }

    public void load() {
        IEclipsePreferences projectNode = getPrefRoot();
        if (projectNode != null) {
            // A missing key reads as the empty string, not null.
            frameworkId = projectNode.get(FRAMEWORK_ID, "");
        }
    }

    public void save() {
        IEclipsePreferences projectNode = getPrefRoot();
        if (projectNode != null) {
            projectNode.put(FRAMEWORK_ID, frameworkId);
        }

        try {
            // Storage failures are logged through XFireCore and not rethrown.
            projectNode.flush();
        } catch (BackingStoreException e) {
            XFireCore.getDefault().log("Project properties could not be stored", e);
        }
    }

    public void setFrameworkId(String id) {
        frameworkId = id;
    }

    public String getFrameworkId() {
        return frameworkId;
    }
}
