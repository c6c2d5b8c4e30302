/*
 * Holds one project's validation, build-panel and watch settings in that project's preference
 * node. Builder, validator and pattern queries are answered either from this object's own values
 * or from the workspace settings object it was given, depending on two stored flags. Writes go
 * through setValueToPreferences, which raises applyingChange so the node listener ignores this
 * object's own edits. Changes made elsewhere reload the values and notify settings listeners. The
 * always-watch flag is cached and has its own listener set. workingCopy builds a second object
 * over an editor working copy of the same node, whose edits persist only when the manager applies
 * them.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.CodeCore;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.preferences.IWorkingCopyManager;

/**
 * Per-project settings stored in the project-scope node "com.privavik.eclipse.code.core". Builder,
 * validator and pattern queries defer to the workspace parent unless the matching custom flag is
 * set. Only non-default values are stored; writing the default removes the key.
 */
public class ProjectValidationSettings extends AbstractValidationSettings {

    /**
     * Stored as "true" when set; while the key is absent, builder and validator queries are
     * answered by the workspace settings.
     */
    private static final String        PROJECT_CUSTOM_VALIDATION_PREF                       = "customValidation";

    /**
     * Same rule as the custom validation flag, but for pattern queries only.
     */
    private static final String        PROJECT_CUSTOM_PATTERNS_PREF                         = "customPatterns";

    private static final String        PREF_ALWAYS_WATCH                                    = "alwaysWatch";

    /**
     * Default-on flags such as this one and the next two keys store only "false"; an absent key
     * reads as enabled.
     */
    private static final String        ONLY_SHOW_BUILD_PANEL_ON_MODERN_WEB                 = "onlyShowBuildPanelOnModernWeb";

    private static final String        PROJECT_EXTERNAL_BUILD_ENABLED                       = "externalBuildEnabled";

    private static final String        PROJECT_GENERIC_VALIDATION_ENABLED                   = "genericValidationEnabled";
    
    /**
     * Default-off flags such as this one and the next key store only "true"; an absent key reads
     * as disabled.
     */
    private static final String        PROJECT_LINTING_ENABLED                              = "lintingEnabled";
    
    private static final String        PROJECT_REMEMBER_VALIDATION_SETTINGS                 = "rememberValidationSettings";

    private IProject                   project;

    private WorkspaceValidationSettings parent;

    private IEclipsePreferences         prefs;

    /**
     * Registered on whichever node prefs currently holds, and added again when the node is
     * reopened after an IllegalStateException.
     */
    private IEclipsePreferences.IPreferenceChangeListener nodeListener;

    /**
     * True while this object writes or flushes its node, so the listener does not treat those
     * edits as external changes.
     */
    private boolean                    applyingChange;

    /**
     * Non-null while a build is scheduled and not yet started; the job clears it as soon as it
     * starts.
     */
    private Job                        buildJob;

    /**
     * Cached always-watch value; null means it has not been read yet or was invalidated by a
     * reload.
     */
    private Boolean                    alwaysWatch;

    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private Set<IBuildModeListener>    buildModeListeners                                   = new HashSet<IBuildModeListener>();

    public interface IBuildModeListener {

        /**
         * Called from setAlwaysWatch on every call, and from reloadFromPreferences only when the
         * reloaded value differs.
         */
        public void buildModeChanged(IProject project);
    }

    /**
     * What a click on the build control panel does for a project: nothing, run the build and
     * validation once, or start the watch task.
     */
    public enum BuildMode {
        NONE, BUILD_ON_CLICK, WATCH_ON_CLICK
    }

    ProjectValidationSettings(WorkspaceValidationSettings parent, IProject project) {
        this.project = project;
        this.parent = parent;

        // The constructor calls the overridable getPreferences, so a subclass such as the working
        // copy picks the node for the whole object here.
        this.prefs = getPreferences(project);

        this.nodeListener = new IEclipsePreferences.IPreferenceChangeListener() {

            public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                // Skips events raised by this object's own writes; other changes re-read every
                // value and notify settings listeners.
                if (!applyingChange) {
                    reloadFromPreferences();
                    fireSettingsChanged();
                }
            }
        };
        this.prefs.addPreferenceChangeListener(nodeListener);
    }

    @Override
    public boolean isBuilderAllowed(String clazz) {
        // Without the custom flag the workspace settings answer. The two validator queries below
        // use the same switch.
        if (isCustomValidation()) {
            return super.isBuilderAllowed(clazz);
        } else {
            return parent.isBuilderAllowed(clazz);
        }
    }

    @Override
    public boolean isValidatorAllowed(String clazz) {
        if (isCustomValidation()) {
            return super.isValidatorAllowed(clazz);
        } else {
            return parent.isValidatorAllowed(clazz);
        }
    }

    @Override
    public boolean isValidatorDisabled(EclipseValidator validator) {
        if (isCustomValidation()) {
            return super.isValidatorDisabled(validator);
        } else {
            return parent.isValidatorDisabled(validator);
        }
    }

    @Override
    public boolean isValidationPatternEnabled(String pattern) {
        // Patterns have their own switch, so a project can customize patterns while inheriting
        // builder and validator choices, or the reverse.
        if (isCustomPatterns()) {
            return super.isValidationPatternEnabled(pattern);
        } else {
            return parent.isValidationPatternEnabled(pattern);
        }
    }

    public boolean isAlwaysWatch() {
        // Reads the node only once per cache fill; any value but "true", including the "" returned
        // for a missing key, gives false.
        if (alwaysWatch == null) {
            String modeTxt = getValueFromPreferences(PREF_ALWAYS_WATCH);
            alwaysWatch = "true".equals(modeTxt);
        }
        return alwaysWatch.booleanValue();
    }

    public void setAlwaysWatch(boolean alwaysWatch) {
        // The cache is updated first, and false removes the key instead of storing "false". Unlike
        // the other setters, nothing is flushed here.
        this.alwaysWatch = Boolean.valueOf(alwaysWatch);
        if (alwaysWatch) {
            setValueToPreferences(PREF_ALWAYS_WATCH, "true");
        } else {
            setValueToPreferences(PREF_ALWAYS_WATCH, null);
        }
        // Listeners fire even when the value did not change.
        for (IBuildModeListener l : buildModeListeners) {
            l.buildModeChanged(project);
        }
    }

    public void addBuildModeListener(IBuildModeListener listener) {
        buildModeListeners.add(listener);
    }

    public void removeBuildModeListener(IBuildModeListener listener) {
        buildModeListeners.remove(listener);
    }

    public boolean isCustomValidation() {
        return "true".equals(getValueFromPreferences(PROJECT_CUSTOM_VALIDATION_PREF));
    }

    public void setCustomValidation(boolean customized) {
        // false removes the key, so only non-default values are kept; the flush then writes the
        // node out.
        setValueToPreferences(PROJECT_CUSTOM_VALIDATION_PREF, customized ? "true" : null);
        flushPreferences();
    }

    public boolean isCustomPatterns() {
        return "true".equals(getValueFromPreferences(PROJECT_CUSTOM_PATTERNS_PREF));
    }

    public void setCustomPatterns(boolean customized) {
        setValueToPreferences(PROJECT_CUSTOM_PATTERNS_PREF, customized ? "true" : null);
        flushPreferences();
    }

    public boolean isOnlyShowBuildPanelOnModernWeb() {
        // Example: a missing key gives "", which is not "false", so the result is true; only an
        // explicit "false" turns the panel option off.
        return !"false".equals(getValueFromPreferences(ONLY_SHOW_BUILD_PANEL_ON_MODERN_WEB));
    }

    public void setOnlyShowBuildPanelOnModernWeb(boolean enabled) {
        setValueToPreferences(ONLY_SHOW_BUILD_PANEL_ON_MODERN_WEB, enabled ? null : "false");
        flushPreferences();
    }

    public boolean isExternalBuildEnabled() {
        return !"false".equals(getValueFromPreferences(PROJECT_EXTERNAL_BUILD_ENABLED));
    }

    public void setExternalBuildEnabled(boolean enabled) {
        setValueToPreferences(PROJECT_EXTERNAL_BUILD_ENABLED, enabled ? null : "false");
        flushPreferences();
    }

    /** The external (e.g. ng) build and watch tasks run for this project: the "externalBuildEnabled" flag. */
    public boolean isExternalTasksEnabled() {
        return isExternalBuildEnabled();
    }

    /** The CodeMix build validates the project's files itself: the "genericValidationEnabled" flag. */
    public boolean isCodeMixBuildEnabled() {
        return isGenericValidationEnabled();
    }

    public boolean isGenericValidationEnabled() {
        return !"false".equals(getValueFromPreferences(PROJECT_GENERIC_VALIDATION_ENABLED));
    }

    public void setGenericValidationEnabled(boolean enabled) {
        setValueToPreferences(PROJECT_GENERIC_VALIDATION_ENABLED, enabled ? null : "false");
        flushPreferences();
    }

    public boolean isLintingEnabled() {
        // Opposite default to the flags above: a missing key gives "", which is not "true", so
        // linting is off.
        return "true".equals(getValueFromPreferences(PROJECT_LINTING_ENABLED));
    }

    public void setLintingEnabled(boolean enabled) {
        setValueToPreferences(PROJECT_LINTING_ENABLED, enabled ? "true" : null);
        flushPreferences();
    }
    
    public boolean isRememberValidationSettings() {
        return "true".equals(getValueFromPreferences(PROJECT_REMEMBER_VALIDATION_SETTINGS));
    }

    public void setRememberValidationSettings(boolean enabled) {
        setValueToPreferences(PROJECT_REMEMBER_VALIDATION_SETTINGS, enabled ? "true" : null);
        flushPreferences();
    }

    @Override
    protected String getValueFromPreferences(String key, String defaultValue) {
        try {
            // Any error, including one from a removed node, yields the default instead of
            // propagating.
            return prefs.get(key, defaultValue);
        } catch (Throwable _t) {
            return defaultValue;
        }
    }

    @Override
    protected String getValueFromPreferences(String key) {
        // "" is the missing-key value, so callers compare against "true" or "false" and treat
        // absence as the default.
        return getValueFromPreferences(key, "");
    }

    @Override
    protected void setValueToPreferences(String key, String value) {
        // Set before the write so the preference event raised by put or remove is ignored by
        // nodeListener.
        applyingChange = true;
        try {
            if (value == null) {
                prefs.remove(key);
            } else {
                prefs.put(key, value);
            }
        } catch (IllegalStateException _e) {
            // The preference node is no longer usable: reopen it and restore the current settings
            boolean isCustomValidation = isCustomValidation();
            boolean isCustomPatterns = isCustomPatterns();
            // The flags above are read through getValueFromPreferences, which falls back to its
            // default if the old node fails. The new node then gets the listener, both flags,
            // whatever persistToPreferences writes, and finally the requested write.
            prefs = getPreferences(project);
            prefs.addPreferenceChangeListener(nodeListener);
            setCustomValidation(isCustomValidation);
            setCustomPatterns(isCustomPatterns);
            persistToPreferences();
            if (value == null) {
                prefs.remove(key);
            } else {
                prefs.put(key, value);
            }
        } finally {
            applyingChange = false;
        }
        // Fired after applyingChange is cleared, once per write, even when the stored value was
        // already the same.
        fireSettingsChanged();
    }

    @Override
    protected void flushPreferences() {
        // Flush failures are logged and the value stays in memory only.
        applyingChange = true;
        try {
            // The flag stays raised during the flush so the listener ignores any event it causes.
            this.prefs.flush();
        } catch (Exception _e_) {
            CodeCore.getDefault().log("Could not save project validation settings", _e_);
        } finally {
            applyingChange = false;
        }
    }

    public boolean isCodeMixDefaultEditorFor(String primaryPattern) {
        // Delegates to the provider shared through the superclass; no project is passed, so the
        // answer is the same for every project.
        return languagesProvider.isCodeMixDefaultEditorFor(primaryPattern);
    }

    public void savePreferredEditors(Map<String, Boolean> editorExtensions) {
        languagesProvider.savePreferredEditors(editorExtensions);
    }

    protected IEclipsePreferences getPreferences(IProject project) {
        // The same node name in project scope, so each project's settings live in that project's
        // own preference store.
        return new ProjectScope(project).getNode("com.privavik.eclipse.code.core");
    }

    public void scheduleBuildIfAuto() {
        // A build that is already queued absorbs this request.
        if (buildJob != null) {
            return;
        }
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription wsDescription = workspace.getDescription();
        // Without workspace auto-build nothing is scheduled, and a later call can try again.
        if (!wsDescription.isAutoBuilding()) {
            return;
        }
        buildJob = new Job("Building " + project.getName()) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Cleared at start, so a request that arrives while this build runs queues another
                // build.
                buildJob = null;
                try {
                    buildProject(project, monitor);
                } catch (CoreException e) {
                    // A failed build is reported as the job's ERROR status instead of being
                    // thrown.
                    return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", "Project build failed", e);
                }
                return Status.OK_STATUS;
            }
        };
        // The 500 ms delay lets several setting changes made together share one build.
        buildJob.schedule(500L);
    }

    public ProjectValidationSettings workingCopy(final IWorkingCopyManager workingCopyManager) {
        // A new object with the same parent and project; its constructor opens the working copy
        // node and registers its own listener on it.
        return new ProjectValidationSettings(parent, project) {

            @Override
            protected IEclipsePreferences getPreferences(IProject project) {
                // Edits go to the manager's working copy of the node, not to the live node.
                return workingCopyManager.getWorkingCopy(new ProjectScope(project).getNode("com.privavik.eclipse.code.core"));
            }

            // No flush here, so the setters leave edits in the working copy until the manager
            // applies them.
            @Override
            protected void flushPreferences() {
            }

            @Override
            public void scheduleBuildIfAuto() {
                try {
                    // Flushes the live node of the object this copy was made from, ignoring
                    // failures, then schedules that object's build so both share one pending
                    // build.
                    ProjectValidationSettings.this.prefs.flush();
                } catch (Exception e) {
                }
                ProjectValidationSettings.this.scheduleBuildIfAuto();
            }
        };
    }

    @Override
    protected void reloadFromPreferences() {
        // A null cache counts as false, so the first reload notifies listeners only if the stored
        // value is true.
        boolean alwaysWatchLocal = alwaysWatch != null ? alwaysWatch.booleanValue() : false;
        super.reloadFromPreferences();
        // Clearing the cache makes isAlwaysWatch re-read the node. Example: the cache holds true
        // and the key is removed elsewhere; the re-read gives false, which differs, so listeners
        // fire.
        alwaysWatch = null;
        if (alwaysWatchLocal != isAlwaysWatch()) {
            for (IBuildModeListener l : buildModeListeners) {
                l.buildModeChanged(project);
            }
            return;
        }
    }
}
