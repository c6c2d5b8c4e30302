/*
 * Opens the source of the selected REST model element, delegating both the check and the opening
 * to the UI model manager. The target element is captured while enablement is computed and used
 * later by run.
 */
package com.privavik.eclipse.rest.ui.actions;

import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.ui.model.IRestUIModelElement;
import com.privavik.eclipse.rest.ui.model.RestUIModelManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPage;

public class ShowInSourceAction extends AbstractRestExplorerAction {

    protected IWorkbenchPage page;
    /**
     * Set as a side effect of internalIsEnabled. run opens whatever this holds, so isEnabled must
     * have been evaluated for the current selection before run.
     */
    protected IRestModelElement selectedNode;

    public ShowInSourceAction(IWorkbenchPage page, ISelectionProvider selectionProvider) {
        super( selectionProvider );
        setText("Show in source");
        this.page = page;
    }

    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.rest.ui.actions.AbstractSelectionAction#internalIsEnabled()
     */
    @Override
    protected boolean internalIsEnabled() {
        
        IRestUIModelElement el = getSelection();        
        // The assignment inside the condition stores the model element even when canOpenSource
        // then rejects it. In that case run would still act on it if run were invoked while the
        // action is disabled.
        if( el != null && 
        		(selectedNode = el.getModelElement() ) != null 
					&& RestUIModelManager.canOpenSource( selectedNode ) ){
            return true;
        }
        return false;
    }

    public void run() {
        // selectedNode is null when enablement has never been computed, or when the last selection
        // had no model element; run then does nothing.
        if( selectedNode != null ){
        	RestUIModelManager.openSource( selectedNode );
        }
    }

}
