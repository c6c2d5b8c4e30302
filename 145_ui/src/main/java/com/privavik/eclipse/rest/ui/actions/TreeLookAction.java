/*
 * Radio toggle that switches the explorer to the hierarchical presentation. It passes true as the
 * tree-look flag and uses the tree-mode icon from the plug-in registry.
 */
package com.privavik.eclipse.rest.ui.actions;

import com.privavik.eclipse.rest.ui.RestUiPlugin;

import org.eclipse.jface.viewers.TreeViewer;

public class TreeLookAction extends ToggleLookAction {

    public TreeLookAction( TreeViewer viewer ) {
        super( "Hierarchical", viewer, true ); 
        setToolTipText("Hierarchical Presentation");
        setImageDescriptor(RestUiPlugin.getDefault().getImageDescriptor(RestUiPlugin.IMG_TREE));
    }
}
