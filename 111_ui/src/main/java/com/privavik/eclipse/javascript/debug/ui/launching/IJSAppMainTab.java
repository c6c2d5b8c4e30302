package com.privavik.eclipse.javascript.debug.ui.launching;

/**
 * Interface providing access to the main tab management.
 */
public interface IJSAppMainTab {

    public void layout();
    
    /**
     * Contributors call this when their controls change outside initialization.
     */
    public void contentChanged();

}
