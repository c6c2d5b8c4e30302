/*
 * Declares the calls that set a live-preview toggle's on/off state and its visibility.
 */
package com.privavik.eclipse.code.ui.editor.preview;

public interface ILivePreviewToggle {
    
    void setToggleState(boolean enabled);

    void setToggleVisible(boolean visible);
    
}
