/*
 * Editor delegate whose Eclipse action follows the enabled state of its Swing action. When first
 * bound to an ImageEditor, it registers as a listener on that action and remembers the IAction.
 * After that it copies enablement on each editor switch and on each "enabled" change.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class VariableImageEditorAction extends ImageEditorAction implements PropertyChangeListener   {

    ImageEditor imageEditor = null;
    private IAction variableAction;
    
    public VariableImageEditorAction(String theImageActionName) {
        super(theImageActionName);
    }
    
    /*
     * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
     */
    public void setActiveEditor(IAction theAction, IEditorPart theTargetEditor) {
        super.setActiveEditor(theAction, theTargetEditor);
        if (theTargetEditor instanceof ImageEditor)    {
            // Only the first ImageEditor registers the listener and stores the IAction, so later
            // editors add no further listeners and reuse the stored IAction.
            if (imageEditor == null)	{
                imageEditor = (ImageEditor)theTargetEditor;
                getImageAction().addPropertyChangeListener(this);
                variableAction = theAction;
            }
            variableAction.setEnabled(getImageAction().isEnabled());
        }
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent theEvt) {
        if (theEvt.getPropertyName() == "enabled")    //$NON-NLS-1$
            variableAction.setEnabled(getImageAction().isEnabled());
    }    
}
