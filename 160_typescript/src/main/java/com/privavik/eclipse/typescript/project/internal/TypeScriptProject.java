/*
 * Models a TypeScript project defined by one tsconfig file inside an Eclipse project. The
 * constructor resolves the effective config file, which may be overridden by a project preference.
 * It detects the Angular version and then the TypeScript version adjusted by it, and builds a
 * chained preference store. The parsed config and the source scope derived from it are loaded
 * lazily under dataLock; every config reload clears the scope so it is rebuilt. Working copies
 * edit a separate config file choice, and assignFrom applies it. A preference listener invalidates
 * the cached formatting options.
 */
package com.privavik.eclipse.typescript.project.internal;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectBase;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectWorkingCopy;
import com.privavik.eclipse.typescript.services.AngularVersion;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;
import com.privavik.eclipse.typescript.services.language.FormatCodeOptions;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;
import com.privavik.eclipse.typescript.text.EclipsePreferencesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

public class TypeScriptProject implements ITypeScriptProject {

    /**
     * The config file actually used, after the project preference override; assignFrom may replace
     * it.
     */
    private IFile configFile;
    /**
     * The file passed to the constructor, kept unchanged even when configFile is overridden.
     */
    private IFile detectedConfigFile;
    private String name;
    /**
     * Guards config and scope; a null value in either means it must be rebuilt on next access.
     */
    private Object dataLock = new Object();
    private TypeScriptConfig config;
    private ITypeScriptProjectScope scope;
    private TypeScriptVersion version;
    private AngularVersion ngVersion;
    private IPreferenceStore preferences;
    private FormatCodeOptions formatOptions;

    private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            String prop = event.getProperty();
            // Only editor, formatter and tab-related keys clear the cache;
            // getCodeFormattingOptions() rebuilds it on the next call.
            if (prop.startsWith("editor.") ||
                    prop.startsWith("formatter.") ||
                    prop.equals("tabWidth") ||
                    prop.equals("spacesForTabs")) {
                formatOptions = null;
            }
        }
    };

    public TypeScriptProject(IFile configFile) {
        this.configFile = computeConfigFile(configFile);
        this.detectedConfigFile = configFile;
        name = configFile.getProject().getName();
        // The Angular version is detected first because it adjusts the TypeScript version. At this
        // point only configFile, detectedConfigFile and name are assigned on this object.
        ngVersion = AngularVersion.detectVersion(this);
        version = ngVersion.adjustTSVersion(TypeScriptVersion.detectVersion(this));
        // Lookup order is the project-scoped plugin node, then the plugin store, then the editors
        // store, then the platform store; the first store that holds a key supplies its value.
        preferences = new ChainedPreferenceStore(new IPreferenceStore[] {
                new EclipsePreferencesAdapter(new ProjectScope(configFile.getProject()), "com.privavik.eclipse.typescript"),
                TypeScriptPlugin.getDefault().getPreferenceStore(),
                EditorsUI.getPreferenceStore(),
                PlatformUI.getPreferenceStore()
        });
        preferences.addPropertyChangeListener(propertyChangeListener);
    }

    @Override
    public void dispose() {
        // Detaches the listener added in the constructor.
        preferences.removePropertyChangeListener(propertyChangeListener);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IContainer getRoot() {
        return configFile.getParent();
    }

    @Override
    public IFile getDetectedConfigFile() {
        return detectedConfigFile;
    }

    @Override
    public IFile getConfigFile() {
        return configFile;
    }

    @Override
    public IFile[] getWorkspaceConfigFiles() {
        List<IFile> result = new ArrayList<IFile>();
        // The project's own config file always comes first, followed by the files its config
        // inherits from.
        result.add(configFile);
        result.addAll(getConfig().getInheritedWorkspaceConfigFiles());
        return result.toArray(new IFile[result.size()]);
    }

    @Override
    public TypeScriptConfig getConfig() {
        synchronized (dataLock) {
            if (config == null) {
                // Loads with the current version; the scope is cleared so it will be recomputed
                // from the newly loaded config.
                config = TypeScriptConfig.load(getConfigFile(), getVersion());
                scope = null;
            }
            return config;
        }
    }

    @Override
    public IProject getProject() {
        return configFile.getProject();
    }

    @Override
    public IPath getRelativePath(IResource resource) {
        return resource.getProjectRelativePath()
                .makeRelativeTo(configFile.getParent().getProjectRelativePath());
    }

    @Override
    public boolean resetConfigurationIfNeeded() {
        // Loads a fresh config on every call and compares it with the current one, which
        // getConfig() may itself load first. The fields are replaced and true is returned only
        // when the two differ.
        TypeScriptConfig newConfig = TypeScriptConfig.load(getConfigFile(), getVersion());
        if (!getConfig().equals(newConfig)) {
            synchronized (dataLock) {
                config = newConfig;
                scope = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public void initializeIfNecessary(LanguageEndpoint endpoint) {
        // initialize the project for the given endpoint only once
        if (!endpoint.isProjectInitialized(this)) {
            endpoint.initializeProject(this);
        }
    }

    @Override
    public void reinitialize() {
        // Re-detects both versions and reinitializes both endpoints. The cached config is not
        // reloaded here.
        ngVersion = AngularVersion.detectVersion(this);
        version = ngVersion.adjustTSVersion(TypeScriptVersion.detectVersion(this));

        LanguageEndpoint endpoint = TypeScriptPlugin.getDefault().getBuilderLanguageEndpoint();
        endpoint.reinitializeProject(this);
        endpoint = TypeScriptPlugin.getDefault().getEditorLanguageEndpoint();
        endpoint.reinitializeProject(this);
    }

    @Override
    public Set<IFile> getSourceRoots() {
        return getScope().getSourceRoots();
    }

    @Override
    public boolean isSourceRootDelta(IResourceDelta delta) {
        ITypeScriptProjectScope scope;
        // Never builds a scope: returns false until something else has created it. The reference
        // is copied under the lock and used outside it.
        synchronized (dataLock) {
            if (this.scope == null) {
                return false;
            }

            scope = this.scope;
        }

        return scope.isSourceRootDelta(delta);
    }

    @Override
    public ITypeScriptProjectWorkingCopy createWorkingCopy() {
        return new TypeScriptProjectWorkingCopy(this);
    }

    @Override
    public TypeScriptVersion getVersion() {
        return version;
    }

    @Override
    public AngularVersion getAngularVersion() {
        return ngVersion;
    }

    @Override
    public boolean isRelatedConfigurationFile(IPath location) {
        if (getConfigFile().getLocation() != null && getConfigFile().getLocation().equals(location)) {
            return true;
        }
        if (getConfig().isParentConfigurationFile(location)) {
            return true;
        }
        return false;
    }

    synchronized void assignFrom(ITypeScriptProjectBase source) {
        // Takes the working copy's file. If that copy's config has unsaved edits, they are written
        // to the file first. Clearing config and scope then forces both to be reloaded from the
        // new file.
        this.configFile = source.getConfigFile();
        TypeScriptConfig config = source.getConfig();
        if (config.isDirty()) {
            config.store(source.getConfigFile(), getVersion(), new NullProgressMonitor());
        }
        synchronized (dataLock) {
            this.config = null;
            this.scope = null;
        }
    }

    private ITypeScriptProjectScope getScope() {
        synchronized (dataLock) {
            if (scope == null) {
                recreateScope();
            }
            return scope;
        }
    }

    private void recreateScope() {
        // Called with dataLock held; getConfig() takes the same lock again, which Java monitors
        // allow.
        TypeScriptConfig config = getConfig();
        // Include-based scoping is skipped for V1_8_10. For example, include ["src"] under that
        // version falls through to the files, exclude or everything scope.
        if (config.getInclude() != null && version != TypeScriptVersion.V1_8_10) {
            scope = new IncludeScope(this, config.getInclude(), config.getFiles(), config.getExclude());
        } else if (config.getFiles() != null) {
            scope = new FilesScope(this, config.getFiles());
        } else if (config.getExclude() != null) {
            scope = new ExcludeScope(this, config.getExclude());
        } else {
            scope = new EverythingScope(this);
        }
    }

    private IFile computeConfigFile(IFile configFile) {
        IProject project = configFile.getProject();
        // tsConfigPath is project-relative and may name the file directly or a folder holding
        // tsconfig.json. If neither resolves, the detected file is used.
        IEclipsePreferences prefs = new ProjectScope(project).getNode("com.privavik.eclipse.typescript");
        String tsConfigPath = prefs.get("tsConfigPath", null);
        if (tsConfigPath != null) {
            IResource tsConfigRoot = project.findMember(tsConfigPath);
            if (tsConfigRoot instanceof IFile) {
                return (IFile) tsConfigRoot;
            }
            if (tsConfigRoot instanceof IContainer) {
                IContainer container = (IContainer) tsConfigRoot;
                IFile file = container.getFile(new Path("tsconfig.json"));
                if (file.exists()) {
                    return file;
                }
            }
        }
        return configFile;
    }

    @Override
    public FormatCodeOptions getCodeFormattingOptions() {
        // Lazily built and cached without locking; the preference listener resets it to null.
        if (formatOptions == null) {
            formatOptions = FormatCodeOptions.create(preferences);
        }
        return formatOptions;
    }
}
