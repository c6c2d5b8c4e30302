/*
 * Radio-button action that sets the content provider's presentation mode and refreshes the tree. A
 * true flag selects hierarchical mode and false selects flat. Until setContentProvider is given a
 * provider, the action is disabled and run does nothing. setContentProvider also derives the
 * checked state, so the pair of toggles reflects the provider's current mode.
 */
package com.privavik.eclipse.rest.ui.actions;

import com.privavik.eclipse.rest.ui.explorer.RESTProjectContentProvider;
import com.privavik.eclipse.rest.ui.model.PresentationMode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.actions.ActionFactory;

public class ToggleLookAction extends Action implements ActionFactory.IWorkbenchAction {

    private TreeViewer viewer;
    private boolean isTreeLook;
    private RESTProjectContentProvider contentProvider;

    public ToggleLookAction( String text, TreeViewer viewer, boolean isTreeLook ) {
        // The radio style lets the flat and tree toggles act as one exclusive group in a menu or
        // toolbar.
        super(text, IAction.AS_RADIO_BUTTON);
        this.viewer = viewer;
        this.isTreeLook = isTreeLook;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        if( contentProvider != null ){
            contentProvider.setPresentationMode(isTreeLook?PresentationMode.HIERARCHICAL:PresentationMode.FLAT);
            // The refresh is needed because changing the mode only reconfigures the presentation
            // managers; the tree widget would otherwise keep showing the old structure.
            viewer.refresh();
        }
    }

    /**
     * There is nothing to release; the viewer and provider belong to the view.
     */
    @Override
    public void dispose() {
    }

    /**
     * @return Returns the contentProvider.
     */
    public RESTProjectContentProvider getContentProvider() {
        return contentProvider;
    }

    /**
     * @param contentProvider The contentProvider to set.
     */
    public void setContentProvider(RESTProjectContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        setEnabled( contentProvider != null );
        // The action is checked when the provider's mode matches this action's flag. Example: a
        // FLAT provider with isTreeLook false gives (false == false), which is true, so the flat
        // toggle is checked and the tree toggle is not.
        setChecked( contentProvider != null && 
                ((contentProvider.getPresentationMode() == PresentationMode.HIERARCHICAL) == isTreeLook) );
    }

}
