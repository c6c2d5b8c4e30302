/*
 * Declares an editable copy of a TypeScript project's settings, adding dirty tracking, commit and
 * revert of pending changes, and listeners that are told which config file was affected.
 */
package com.privavik.eclipse.typescript.project;

import org.eclipse.core.resources.IFile;

/**
 * TypeScript project working copy interface.
 * 
 */
public interface ITypeScriptProjectWorkingCopy extends ITypeScriptProjectBase {

    public interface IWorkingCopyChangedListener {
        public void workingCopyChanged(IFile configFile);
    }

    boolean isDirty();

    void commitChanges();

    void revertChanges();

    public void dispose();

    public void setConfigFile(IFile configFile);

    public void addWorkingCopyListener(IWorkingCopyChangedListener listener);

}
