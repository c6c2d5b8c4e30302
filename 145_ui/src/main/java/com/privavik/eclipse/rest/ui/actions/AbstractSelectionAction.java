/*
 * Base for actions driven by a selection provider. It exposes the first element of a non-empty
 * structured selection, or null, and derives visibility and enablement from that. Subclasses
 * decide enablement in internalIsEnabled; isEnabled recomputes it on every call and fires a
 * property change when the result flips.
 */
package com.privavik.eclipse.rest.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class AbstractSelectionAction extends Action {

    private ISelectionProvider selectionProvider;
    /**
     * Holds the last value returned by isEnabled, separate from the inherited state. It starts
     * false, so the first time the action is enabled a false-to-true change is fired.
     */
    private boolean enabled;

    public AbstractSelectionAction( ISelectionProvider selectionProvider ){
        this.selectionProvider = selectionProvider; 
    }

    protected Object getSelection(){
        ISelection selection = selectionProvider.getSelection();
        if( selection instanceof IStructuredSelection && !selection.isEmpty() ){        
            return ((IStructuredSelection)selection).getFirstElement();
        }
        return null;
    }

    /**
     * The action is visible whenever the first selected element is non-null; subclasses may narrow
     * the type through getSelection.
     */
    public boolean isVisible(){

        if( getSelection() != null ){
           return true;
        }
        return false;
    }

    /**
     * The method is final so that every enablement query goes through the change detection.
     * Example: the cached value is false and internalIsEnabled now returns true, so the cache
     * becomes true and ENABLED fires with old value false and new value true.
     */
    public final boolean isEnabled(){
        boolean newEnabled = internalIsEnabled();
        if( newEnabled != enabled ){
            enabled = newEnabled;
            firePropertyChange(ENABLED, !enabled, enabled);
        }

        return newEnabled;
    }

    protected abstract boolean internalIsEnabled();

}
