/*
 * Reads the TSLint on/off switch and version from the project-scoped preference node and holds
 * them in fields that Jackson serializes under the names given in @JsonProperty.
 */
package com.privavik.eclipse.typescript.services.tslint;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class TSLintPreferences {

    @JsonProperty("enableTSLint")
    private boolean enableTSLint;

    @JsonProperty("tsLintVersion")
    private String tsLintVersion;

    public TSLintPreferences(IProject project) {
        IEclipsePreferences prefs = new ProjectScope(project).getNode("com.privavik.eclipse.typescript");
        // An unset key means TSLint is enabled.
        this.enableTSLint = prefs.getBoolean("tslint.enabled", true);
        // Stays null when no version is stored.
        this.tsLintVersion = prefs.get("tslint.version", null);
    }

}
