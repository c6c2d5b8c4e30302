/*
 * Wraps a temporary file store as editor input through the inherited constructor and also keeps
 * the project passed in, so an editor opened on that file can reach it through getProject.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.portability.TempFileEditorInput;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;

/**
 * Provides a functionality of <code>com.privavik.eclipse.core.portability</code>
 * and retains related Hibernate project
 */
public class HQLTempFileEditorInput extends TempFileEditorInput {

    private IProject project;

    public HQLTempFileEditorInput(IFileStore fileStore, String namePrefix, IProject project) {
        super(fileStore, namePrefix);
        this.project = project;
    }

    public IProject getProject() {
        return project;
    }
}
