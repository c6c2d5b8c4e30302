/*
 * Serves as the single entry point that build, validation, launch and resource hooks call to ask
 * whether something may run. Every check allows everything while the core is disabled. Otherwise
 * it looks up per-project settings, created on first request and kept, which all share one lazily
 * created workspace settings object as parent. The list of hidden launch shortcuts stays empty
 * until finishInitializingValidationSettingsService has run its background job. That job reads a
 * bundled JSON resource and keeps only the ids of shortcuts that are actually registered.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.vU;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ValidationSettingsService {

    /**
     * Created on the first getInstance call; the constructor is private.
     */
    private static ValidationSettingsService     instance;

    private WorkspaceValidationSettings          workspaceSettings;

    /**
     * Keyed by project; entries are added on first request and are not removed by this class.
     */
    private Map<IProject, ProjectValidationSettings> projectsSettings = new HashMap<IProject, ProjectValidationSettings>();

    /**
     * Null until the initialization job runs; until then getDisabledLCs reports an empty set.
     */
    private Set<String>                          disabledLCs;

    /**
     * Computed once at class load; it is an empty list when the core is disabled.
     */
    public static List<String>                   naturesOverride  = CodeCore.isEnabled() ? Arrays.asList("org.eclipse.mylyn.wikitext.ui.wikiTextNature",
                                                                          "org.eclipse.wst.jsdt.core.jsNature", "org.eclipse.php.core.PHPNature", "org.python.pydev.pythonNature",
                                                                          "org.python.pydev.django.djangoNature") : Collections.<String> emptyList();

    private ValidationSettingsService() {
    }

    private void init() {
        populateHiddenLaunchConfigurations();
    }

    public synchronized static ValidationSettingsService getInstance() {
        if (instance == null) {
            instance = new ValidationSettingsService();
        }
        return instance;
    }

    /**
     * Uses the hidden list filled by the initialization job. For one product reported by
     * PrivavikProduct, the server launch shortcut is never hidden.
     */
    public static boolean allowLaunchConfiguration(String id) {
        if (!CodeCore.isEnabled()) {
            return true;
        }
        // Before initialization finishes this set is empty, so every id is allowed.
        Set<String> hiddenLCs = getInstance().getDisabledLCs();
        // For one product the server shortcut is allowed whatever the list holds.
        if (id.equals("org.eclipse.wst.server.launchShortcut")) {
            if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
                return true;
            }
        }
        return !hiddenLCs.contains(id);
    }

    public static boolean allowBuilder(IProject project, String className) {
        if (CodeCore.isEnabled() && project != null) {
            try {
                // The property defaults to "true"; only some other explicit value turns the Maven
                // check off. Example: a project with neither the Maven nor the Java nature is
                // refused the Maven builder before its settings are consulted.
                if (System.getProperty("codemix.intercept.maven.builder", "true").equals("true")) {
                    if ("org.eclipse.m2e.core.internal.builder.MavenBuilder".equals(className)) {
                        if (!project.hasNature("org.eclipse.m2e.core.maven2Nature")
                                && !project.hasNature("org.eclipse.jdt.core.javanature")) {
                            return false;
                        }
                    }
                }
            } catch (CoreException e) {
            }
            // A CoreException from hasNature, such as for a closed project, is ignored, and the
            // decision falls to the project settings.
            ProjectValidationSettings settings = getInstance().getProjectSettingsFor(project);
            return settings.isBuilderAllowed(className);
        }
        return true;
    }

    public static boolean allowWebToolsValidator(IResource resource, String id, String className) {
        if (!CodeCore.isEnabled()) {
            return true;
        }
        IProject project = resource.getProject();
        if (project == null) {
            return true;
        }
        ProjectValidationSettings settings = getInstance().getProjectSettingsFor(project);
        boolean validatorAllowed = settings.isValidatorAllowed(className);
        // Both the validator class and the resource itself must be allowed.
        if (validatorAllowed && settings.isValidationAllowed(resource)) {
            return true;
        }
        return false;
    }

    public static boolean allowWebToolsValidator(String validatorClass, IProject project, String[] uriArray) {
        if (!CodeCore.isEnabled()) {
            return true;
        }
        if (project == null) {
            return true;
        }
        ProjectValidationSettings settings = getInstance().getProjectSettingsFor(project);
        if (!settings.isValidatorAllowed(validatorClass)) {
            return false;
        }
        boolean foundResource = false;
        for (String next : uriArray) {
            // Each URI path starts with the project segment, and dropping it resolves the rest
            // inside the project. Example: "/web/src/app.ts" looks up "src/app.ts".
            Path uriPath = new Path(next);
            IResource resource = project.findMember(uriPath.removeFirstSegments(1));
            if (resource != null) {
                foundResource = true;
                if (settings.isValidationAllowed(resource)) {
                    return true;
                }
            }
        }
        // True if some found resource is allowed or if none was found; false only when resources
        // were found and all were refused.
        return !foundResource;
    }

    public static boolean allowResourceProcessing(IResource resource) {
        if (!CodeCore.isEnabled()) {
            return true;
        }
        IProject project = resource.getProject();
        if (project == null) {
            return true;
        }
        ProjectValidationSettings settings = getInstance().getProjectSettingsFor(project);
        return settings.isValidationAllowed(resource);
    }

    public static boolean allowResourceProcessing(String uriString) {
        if (!CodeCore.isEnabled()) {
            return true;
        }
        // Resolved as a workspace path; a path that names no resource is allowed.
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(uriString);
        if (resource != null) {
            return allowResourceProcessing(resource);
        } else {
            return true;
        }
    }

    public synchronized WorkspaceValidationSettings getWorkspaceSettings() {
        if (workspaceSettings == null) {
            workspaceSettings = new WorkspaceValidationSettings();
        }
        return workspaceSettings;
    }

    public synchronized ProjectValidationSettings getProjectSettingsFor(IProject project) {
        // Created here as well, so a project object never gets a null parent even if
        // getWorkspaceSettings was not called first.
        if (workspaceSettings == null) {
            workspaceSettings = new WorkspaceValidationSettings();
        }
        ProjectValidationSettings settings = projectsSettings.get(project);
        if (settings == null) {
            settings = new ProjectValidationSettings(workspaceSettings, project);
            projectsSettings.put(project, settings);
        }
        return settings;
    }

    public static boolean isCodeMixBuilderEnabled(IProject project) {
        // Only an ERROR severity in this status disables the builder.
        IStatus runningStatus = vU.AS__111164asdfae2342fa();
        if (runningStatus.getSeverity() == IStatus.ERROR) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized with populateHiddenLaunchConfigurations, so a caller waits while the list is
     * loaded and trimmed rather than seeing a partial set.
     */
    private synchronized Set<String> getDisabledLCs() {
        if (disabledLCs == null) {
            return Collections.<String> emptySet();
        }
        return disabledLCs;
    }

    private synchronized void populateHiddenLaunchConfigurations() {
        // A file that cannot be read (IOException) leaves the set empty before trimming.
        disabledLCs = new HashSet<String>();
        try {
            disabledLCs.addAll(JsonUtil.getHiddenLCs(getFileText("hidden-launch-configs.json")));
        } catch (IOException e) {
        }
        removeNotInstalledConfigs();
    }

    private void removeNotInstalledConfigs() {
        Map<String, String> installedRunConfigs = new HashMap<String, String>();
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = reg.getConfigurationElementsFor("org.eclipse.debug.ui.launchShortcuts");
        for (IConfigurationElement nextConfigurationElement : elements) {
            // Maps each id to its label; only the ids are used below.
            installedRunConfigs.put(nextConfigurationElement.getAttribute("id"), nextConfigurationElement.getAttribute("label"));
        }
        Iterator<String> iterator = disabledLCs.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Ids not registered under the launch shortcuts extension point are dropped, so the
            // set only names installed shortcuts.
            if (!installedRunConfigs.keySet().contains(next)) {
                iterator.remove();
            }
        }
    }

    private String getFileText(String filename) throws IOException {
        // The file is read from the core bundle itself.
        InputStream in = CodeCore.getDefault().getBundle().getEntry(filename).openStream();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped; in JSON they only separate tokens.
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    public void finishInitializingValidationSettingsService() {
        Job job = new Job("Initialize validation") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                init();
                return Status.OK_STATUS;
            }
        };
        // As a system job it is not shown to the user in progress views.
        job.setSystem(true);
        job.schedule();
    }

    public Set<SupportedLanguage> getSupportedLanguages() {
        ILanguagesProvider provider = AbstractValidationSettings.languagesProvider;
        // If no provider has been registered yet, the result is an empty set.
        if (provider != null) {
            return provider.getSupportedLanguages();
        } else {
            return Collections.emptySet();
        }
    }
}
