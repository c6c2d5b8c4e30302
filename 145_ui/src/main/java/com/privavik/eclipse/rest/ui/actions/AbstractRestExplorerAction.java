/*
 * Narrows the selection-driven action base so that subclasses get the first selected element only
 * when it is a REST UI model element, and null in every other case.
 */
package com.privavik.eclipse.rest.ui.actions;

import com.privavik.eclipse.rest.ui.model.IRestUIModelElement;

import org.eclipse.jface.viewers.ISelectionProvider;

public abstract class AbstractRestExplorerAction extends
        AbstractSelectionAction {

    public AbstractRestExplorerAction(ISelectionProvider selectionProvider) {
        super(selectionProvider);
    }
    
    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.rest.ui.actions.AbstractSelectionAction#getSelection()
     */
    @Override
    protected IRestUIModelElement getSelection() {
        // A first element of any other type gives null, as does an empty or non-structured
        // selection, so subclasses only need a null check.
        Object o = super.getSelection();
        if( o instanceof IRestUIModelElement ){
            return (IRestUIModelElement)o;
        }
        return null;
    }
    
}
