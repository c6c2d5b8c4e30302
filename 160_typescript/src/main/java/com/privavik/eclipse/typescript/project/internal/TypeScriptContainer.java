/*
 * Keeps the TypeScript projects for one Eclipse project and chooses which tsconfig file each one
 * is built from. The container lock guards every public method except hasProjects. initialize()
 * first removes any existing projects, then runs detection. Detection tries the first app entry of
 * the Angular CLI config. If that fails, it scans the project tree for tsconfig-like files and
 * picks one by depth, by a "src" or "app" parent folder, or by alphabetical order. remove() cleans
 * up a project on both the builder and editor language endpoints.
 */
package com.privavik.eclipse.typescript.project.internal;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.project.ITypeScriptContainer;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.SharedWorkingCopyManager;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TypeScriptContainer implements ITypeScriptContainer {

    private IProject project;
    /**
     * Guarded by the container monitor; it is empty when the Eclipse project is inaccessible or no
     * config file was detected.
     */
    private List<ITypeScriptProject> projects;

    public TypeScriptContainer(IProject project) {
        this.project = project;

        // The list must exist before initialize() runs, because initialize() reads it through
        // getProjects() and adds to it.
        projects = new ArrayList<ITypeScriptProject>();
        initialize();
    }

    @Override
    public synchronized void initialize() {
        // Iterates over the array copy from getProjects(), because remove() changes the list and
        // looping over the list itself would throw ConcurrentModificationException.
        for (ITypeScriptProject oldProject : getProjects()) {
            remove(oldProject);
        }

        if (project.isAccessible()) {
            IFile file = detectTsConfig(project);
            if (file != null) {
                projects.add(new TypeScriptProject(file));
            }
        }
    }

    @Override
    public synchronized ITypeScriptProject[] getProjects() {
        // Returns a snapshot array, so later adds or removes do not affect callers holding it.
        return projects.toArray(new ITypeScriptProject[projects.size()]);
    }

    @Override
    public boolean hasProjects() {
        // Reads the list without taking the container lock.
        return !projects.isEmpty();
    }

    @Override
    public synchronized ITypeScriptProject getProject(IResource resource) {
        // The resource argument is ignored: any resource maps to the first registered project, or
        // null when there is none.
        if (!projects.isEmpty()) {
            return projects.get(0);
        }
        return null;
    }

    @Override
    public synchronized ITypeScriptProject createProject(IFile configFile) {
        ITypeScriptProject project = new TypeScriptProject(configFile);
        // The candidate is kept only if detection for its Eclipse project would pick the same
        // config file; otherwise nothing is added and null is returned.
        if (validate(project)) {
            projects.add(project);
            return project;
        }
        return null;
    }

    @Override
    public synchronized void remove(ITypeScriptProject project) {
        // Drops the project from the list, releases its shared working copy and detaches its
        // preference listener. Each endpoint is cleaned only if that endpoint had initialized the
        // project.
        projects.remove(project);

        SharedWorkingCopyManager.releaseWorkingCopy(project);
        project.dispose();

        LanguageEndpoint endpoint = TypeScriptPlugin.getDefault().getBuilderLanguageEndpoint();
        if (endpoint.isProjectInitialized(project)) {
            endpoint.cleanProject(project);
        }
        endpoint = TypeScriptPlugin.getDefault().getEditorLanguageEndpoint();
        if (endpoint.isProjectInitialized(project)) {
            endpoint.cleanProject(project);
        }
    }

    @Override
    public synchronized boolean isConfigurationFile(IPath location) {
        for (ITypeScriptProject project : projects) {
            if (project.isRelatedConfigurationFile(location)) {
                return true;
            }
        }
        return false;
    }

    private boolean validate(ITypeScriptProject project) {
        // ensure expected tsconfig.json will be detected
        IFile config = detectTsConfig(project.getProject());
        // A null detection result never validates, so a project without a detectable tsconfig
        // cannot be created this way.
        if (config != null && config.equals(project.getConfigFile())) {
            return true;
        }
        return false;
    }

    private IFile detectTsConfig(IProject project) {
        IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();

        IFile angularCLI = AngularProjectUtil.getAngularCLIConfigFile(project);
        if (angularCLI.exists()) {
            try {
                IPath path = getPathFromAngularCLI(angularCLI);
                // The path read from the Angular CLI file is resolved against the project root.
                // Any exception while parsing or resolving it falls through to the tree scan
                // below.
                IPath tsConfigPath = project.getFullPath().append(path);
                IFile tsConfigFile = workspace.getFile(tsConfigPath);
                if (tsConfigFile.exists()) {
                    return tsConfigFile;
                }
            } catch (Exception e) {
                // fail to parse/find the tsconfig.json, fall back to scanning the project
            }
        }

        TsConfigVisitor visitor = new TsConfigVisitor();
        try {
            // Visits proxies at infinite depth. On CoreException the error is logged and the scan
            // result is whatever was collected before the failure.
            project.accept(visitor, IResource.DEPTH_INFINITE, IResource.NONE);
        } catch (CoreException e) {
            TypeScriptPlugin.getDefault().log(e);
        }
        List<IPath> tsConfigs = visitor.getTsConfigs();
        // With exactly one candidate, it is returned only if the workspace still has it as a file.
        if (tsConfigs.size() == 1) {
            IResource resource = workspace.findMember(tsConfigs.get(0));
            if (resource instanceof IFile) {
                return (IFile) resource;
            }
        } else if (tsConfigs.size() > 1) {
            // getTsConfigs() sorts the list in place and must run before getFolderNames(), so
            // index i in both lists refers to the same file. Example: /p/tsconfig.json,
            // /p/src/tsconfig.json and /p/e2e/tsconfig.json sort to [/p/tsconfig.json, /p/e2e/...,
            // /p/src/...]. The folder names are [p, e2e, src], so "src" is at index 2.
            List<String> folderNames = visitor.getFolderNames();
            int index = folderNames.indexOf("src");
            if (index != -1) {
                return workspace.getFile(tsConfigs.get(index));
            }
            index = folderNames.indexOf("app");
            if (index != -1) {
                return workspace.getFile(tsConfigs.get(index));
            }
            // With no "src" or "app" parent folder, the shallowest path is chosen, ties broken
            // alphabetically.
            IResource resource = workspace.findMember(tsConfigs.get(0));
            if (resource instanceof IFile) {
                return (IFile) resource;
            }
        }

        return null;
    }

    private IPath getPathFromAngularCLI(IFile angularCLI) throws Exception {
        // The Angular CLI file may contain // and # comments, so both parser features are enabled.
        ObjectMapper mapper = new ObjectMapper()
            .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
            .configure(JsonParser.Feature.ALLOW_YAML_COMMENTS, true);

        @SuppressWarnings("unchecked")
        HashMap<String,Object> json = mapper.readValue(angularCLI.getContents(), HashMap.class);
        // Only apps[0] is examined; any other shape of the document yields null.
        Object apps = json.get("apps");
        if (apps instanceof List<?>) {
            List<?> appsArray = (List<?>)apps;
            if (appsArray.size() > 0) {
                Object app = appsArray.get(0);
                if (app instanceof Map<?,?>) {
                    Object tsConfig = ((Map<?,?>)app).get("tsconfig");
                    Object root = ((Map<?,?>)app).get("root");
                    Path rootPath = null;
                    if (root instanceof String) {
                        rootPath = new Path((String)root);
                    }
                    if (tsConfig instanceof String) {
                        Path tsConfigPath = new Path((String)tsConfig);
                        // With a root such as "src" and tsconfig "tsconfig.app.json",
                        // "src/tsconfig.app.json" is returned if it exists next to the CLI file.
                        // Otherwise the tsconfig path alone is returned.
                        if (rootPath != null) {
                            IResource tsConfigRoot = angularCLI.getParent().getFile(rootPath.append(tsConfigPath));
                            if (tsConfigRoot.exists()) {
                                return rootPath.append(tsConfigPath);
                            }
                        }
                        return tsConfigPath;
                    }
                }
            }
        }
        return null;
    }

    private class TsConfigVisitor implements IResourceProxyVisitor {

        /**
         * Collected full paths of tsconfig-like files, in visit order until getTsConfigs() sorts
         * them.
         */
        private List<IPath> tsConfigs = new ArrayList<IPath>();

        public TsConfigVisitor() {
        }

        public List<IPath> getTsConfigs() {
            // Orders by segment count first and then by case-insensitive segment comparison, so
            // shallower configs come first.
            Collections.sort(tsConfigs, new Comparator<IPath>() {
                @Override
                public int compare(IPath o1, IPath o2) {
                    // sort by path depth
                    int diff = o1.segmentCount() - o2.segmentCount();
                    if (diff != 0) {
                        return diff;
                    }
                    // sort by segment values
                    int segments = o1.segmentCount();
                    for (int i = 0; i < segments; i++) {
                        int res = o1.segment(i).compareToIgnoreCase(o2.segment(i));
                        if (res != 0) {
                            return res;
                        }
                    }
                    return 0;
                }
            });
            return tsConfigs;
        }

        public List<String> getFolderNames() {
            List<String> folderNames = new ArrayList<String>();
            for (IPath path : tsConfigs) {
                // The segment before the file name is its parent folder. For /p/tsconfig.json (2
                // segments) this is the project name "p".
                folderNames.add(path.segment(path.segmentCount() - 2));
            }
            return folderNames;
        }

        @Override
        public boolean visit(IResourceProxy resource) throws CoreException {
            String name = resource.getName();
            // Dependency folders are pruned entirely, so configs inside installed packages are
            // never collected.
            if ("node_modules".equals(name) || "bower_components".equals(name)) {
                return false;
            }
            if (resource.getType() == IResource.FOLDER) {
                // The project itself is a PROJECT resource, not a FOLDER, so only nested folders
                // containing .project or pom.xml are pruned.
                if (isProjectFolder(resource.requestFullPath())) {
                    return false; // do not go inside project folders (inner tsconfig.json will not be picked up)
                }
            } else if (resource.getType() == IResource.FILE) {
                if (TypeScriptConfig.isTSConfigLikeName(resource.getName())) {
                    tsConfigs.add(resource.requestFullPath());
                    return false;
                }
            }
            return true;
        }

        private boolean isProjectFolder(IPath folderPath) {
            IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
            IPath configPath = folderPath.append(".project");
            if (workspace.findMember(configPath) != null) {
                return true;
            }
            configPath = folderPath.append("pom.xml");
            if (workspace.findMember(configPath) != null) {
                return true;
            }
            return false;
        }
    }

}
