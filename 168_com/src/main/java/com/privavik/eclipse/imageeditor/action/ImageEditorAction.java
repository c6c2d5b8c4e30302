/*
 * Base for editor menu delegates, where each subclass names a Swing action. When run, the delegate
 * fetches that action from the active editor's document controller and performs it on the Swing
 * event thread, but only after preRunValidate from the validating base returns true.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingAction;
import com.jhlabs.app.DocumentWindow;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * A menu action that validates at runtime and has an attached image editor
 */
public class ImageEditorAction extends LicenseValidatingAction implements IEditorActionDelegate {

    DocumentWindow documentWindow = null;
    private String imageActionName = null;
    
    public ImageEditorAction(String theImageActionName)  {
        imageActionName = theImageActionName;
    }

    /*
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction theAction) {
        if (preRunValidate())
            basicRun();
    }

    /*
     * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // A null editor leaves the previous document window and enablement untouched. Otherwise
        // the action is enabled only when the editor adapts to a DocumentWindow.
        if (targetEditor != null)   {
            documentWindow = targetEditor.getAdapter(DocumentWindow.class);
            action.setEnabled(documentWindow != null);            
        }
    }

    public DocumentWindow getDocumentWindow()   {
        return documentWindow;
    }
    
    /**
     * The action is fetched on the calling thread and performed later on the Swing thread.
     * getImageAction needs a document window already set by setActiveEditor.
     */
    public void basicRun()    {
        if (getImageActionName() != null)   {
        	final Action action = getImageAction();
        	SwingUtilities.invokeLater(new Runnable()	{
                public void run()   {
                	action.actionPerformed(null);
                }
            });
        }
    }
        
    protected Action getImageAction()   {
        return getDocumentWindow().getDocumentController().getAction(getImageActionName());
    }

    public String getImageActionName() {
        return imageActionName;
    }

    /**
     * @param theImageActionName
     */
    public void setImageActionName(String theImageActionName) {
        imageActionName = theImageActionName;
    }

    
}
