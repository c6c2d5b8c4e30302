/*
 * Lets a user choose a different config file for a TypeScriptProject without touching the project
 * until commit. The config is loaded lazily from the chosen file using the project's TypeScript
 * version. setConfigFile drops the cached config and notifies registered listeners. commitChanges
 * passes this copy to the project's assignFrom, which also stores any unsaved config edits.
 * revertChanges restores the project's current file.
 */
package com.privavik.eclipse.typescript.project.internal;

import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectWorkingCopy;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class TypeScriptProjectWorkingCopy implements ITypeScriptProjectWorkingCopy {

    private TypeScriptProject project;
    private IFile configFile;
    private TypeScriptConfig config;
    private List<IWorkingCopyChangedListener> workingCopyListeners;

    public TypeScriptProjectWorkingCopy(TypeScriptProject project) {
        this.project = project;
        this.configFile = project.getConfigFile();
        this.workingCopyListeners = new ArrayList<IWorkingCopyChangedListener>();
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public IContainer getRoot() {
        return configFile.getParent();
    }

    @Override
    public TypeScriptVersion getVersion() {
        return project.getVersion();
    }

    @Override
    public IFile getDetectedConfigFile() {
        return project.getDetectedConfigFile();
    }

    @Override
    public IFile getConfigFile() {
        return configFile;
    }

    @Override
    public TypeScriptConfig getConfig() {
        if (config == null) {
            // Loaded once per chosen file; setConfigFile clears it so the next call reads the new
            // file.
            config = TypeScriptConfig.load(getConfigFile(), project.getVersion());
        }
        return config;
    }

    @Override
    public IProject getProject() {
        return configFile.getProject();
    }

    @Override
    public boolean isDirty() {
        // Dirty only when the chosen file differs from the project's; edits to the loaded config
        // alone do not count.
        return !project.getConfigFile().equals(configFile);
    }

    @Override
    public void commitChanges() {
        project.assignFrom(this);
    }

    @Override
    public void revertChanges() {
        // Goes through setConfigFile so listeners are notified and the cached config is dropped.
        setConfigFile(project.getConfigFile());
    }

    @Override
    public IPath getRelativePath(IResource resource) {
        return resource.getProjectRelativePath()
                .makeRelativeTo(getRoot().getProjectRelativePath());
    }

    @Override
    public void addWorkingCopyListener(IWorkingCopyChangedListener listener) {
        workingCopyListeners.add(listener);
    }

    @Override
    public void dispose() {
        // Only clears listeners; the cached config and chosen file are kept.
        workingCopyListeners.clear();
    }

    @Override
    public void setConfigFile(IFile file) {
        configFile = file;
        config = null;
        // Listeners are called synchronously, in registration order, with the new file.
        for (IWorkingCopyChangedListener listener : workingCopyListeners) {
            listener.workingCopyChanged(file);
        }
    }

}
