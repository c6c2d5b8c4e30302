/*
 * Lets callers register and remove save listeners and ask for an editor's preview to refresh.
 */
package com.privavik.eclipse.code.core;

import org.eclipse.ui.IEditorPart;

public interface ICodeSaveManager {

    public void addSaveListener(ICodeSaveListener listener);

    public void removeSaveListener(ICodeSaveListener listener);
    
    public void refreshPreview(IEditorPart part);
    
}
