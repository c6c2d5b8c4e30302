package com.privavik.eclipse.codetogether.idetoide.apis;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Notified when text editors open and close. Each call passes the editor as well as its key.
 */
public interface IClEditorLifecycleListener {
    
    /**
     * The listener is informed when the editor is opened.
     * @param resourceKey - the resource path
     */
    public void editorOpened( String resourceKey, ITextEditor editor);
    
    /**
     * The listener is informed when the editor is closed.
     * 
     * @param resourceKey - the resource path
     */
    public void editorClosed( String resourceKey, ITextEditor editor);
}
