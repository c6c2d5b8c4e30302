/*
 * Radio toggle that switches the explorer to the flat presentation. It passes false as the
 * tree-look flag and uses the flat-mode icon from the plug-in registry.
 */
package com.privavik.eclipse.rest.ui.actions;

import com.privavik.eclipse.rest.ui.RestUiPlugin;

import org.eclipse.jface.viewers.TreeViewer;

public class FlatLookAction extends ToggleLookAction {

    public FlatLookAction( TreeViewer viewer ) {
        super("Flat", viewer, false );
        setToolTipText("Flat Presentation");
        setImageDescriptor(RestUiPlugin.getDefault().getImageDescriptor(RestUiPlugin.IMG_FLAT));
    }

}
