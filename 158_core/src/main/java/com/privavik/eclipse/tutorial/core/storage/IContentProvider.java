/*
 * Lets a storage compare one stored file with a workspace file and copy it over.
 */
package com.privavik.eclipse.tutorial.core.storage;

import org.eclipse.core.resources.IFile;

public interface IContentProvider {
    public boolean hasChangesTo(IFile file, boolean isProjectResource);
    public boolean hasChangesTo(IFile file);
    
    public void writeContentTo(IFile file);
}
