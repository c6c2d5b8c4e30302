/*
 * Eclipse action that mirrors a Swing action from the editor document's controller, looked up by
 * id. It copies that action's enabled state and listens for changes to it. On run it performs the
 * action on the Swing event thread and can then post a follow-up runnable to the SWT display
 * queue.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

public class ImageControllerAction extends Action implements PropertyChangeListener   {

    private ImageEditor imageEditor;
    private String imageEditorActionID;
    private javax.swing.Action imageAction;
    private Runnable runAfter = null;
    
    public ImageControllerAction(ImageEditor theEditor, String theImageActionId, String theText)  {
        super(theText);
        setId(theImageActionId);
        imageEditorActionID = theImageActionId;
        imageEditor = theEditor;
        // The Swing action is resolved once here for enablement tracking. If the controller has no
        // action with this id, this action keeps its default enablement and never hears of
        // changes.
        imageAction = imageEditor.getImageDocument().getController().getAction(imageEditorActionID);
        if (imageAction != null)    {
            imageAction.addPropertyChangeListener(this);
            setEnabled(imageAction.isEnabled());
        }
    }

    public ImageControllerAction(ImageEditor theEditor, String theImageActionId, String theText, Runnable theRunAfter)  {
        this(theEditor, theImageActionId, theText);
        runAfter = theRunAfter;
    }
    
    public void run()   {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run()	{
		        // The action is looked up again at run time, so it comes from whichever editor is
		        // current after setActiveEditor, not the one cached at construction.
		        javax.swing.Action action = imageEditor.getImageDocument().getController().getAction(imageEditorActionID);
		        if (action != null)   {
		            action.actionPerformed(null);
		            //KLUDGE: paste doesn't select the arrow tool by itself
		            if (imageEditorActionID.equals("paste"))    //$NON-NLS-1$
		                imageEditor.setArrowTool();
		        }
		        // runAfter is posted after the action has been performed and runs on the SWT
		        // thread; it is posted even when no action was found.
		        if (runAfter != null)
		        	SWTUtil.postOnDisplayQueue(runAfter);
    		}    		
    	});

        //Keep the action enablement in sync with our imageAction
        if (imageAction != null)
            setEnabled(imageAction.isEnabled());	
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#runWithEvent(org.eclipse.swt.widgets.Event)
     */
    public void runWithEvent(Event theEvent) {
        run();        
    }
    
    /**
     * Sets the active editor
     * 
     * @param theEditor The editor
     */
    public void setActiveEditor(IEditorPart theEditor)   {
        if (theEditor instanceof ImageEditor)
            imageEditor = (ImageEditor)theEditor;
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent theEvt) {
        if (theEvt.getPropertyName() == "enabled" && imageAction != null)    //$NON-NLS-1$
            setEnabled(imageAction.isEnabled());
    }
}
