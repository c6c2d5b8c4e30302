/*
 * Tool properties delegate whose enabled state is read live from the underlying Swing action each
 * time it is queried.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;

public class ToolPropertiesAction extends VariableImageEditorAction   {

    ImageEditor imageEditor = null;
    
    public ToolPropertiesAction()    {
        super("toolProperties");  //$NON-NLS-1$
    }

    /*
     * Enablement follows the underlying image action
     */
    public boolean isEnabled()   {
        return getImageAction().isEnabled();
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent theEvt) {
        super.propertyChange(theEvt);
        // After the delegate is updated, listeners get an "enabled" change event whose old value
        // is the opposite of the new one.
        setEnabled(isEnabled());
        firePropertyChange("enabled", new Boolean(!isEnabled()), new Boolean(isEnabled())); //$NON-NLS-1$
    }
}
