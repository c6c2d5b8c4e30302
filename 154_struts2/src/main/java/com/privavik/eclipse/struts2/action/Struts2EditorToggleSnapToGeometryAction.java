/*
 * Toggles snap-to-geometry through the inherited action, then saves the checked state to the
 * plug-in preference store under SnapToGeometry.isEnabled.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.core.Struts2Core;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ToggleSnapToGeometryAction;
import org.eclipse.jface.preference.IPreferenceStore;

public class Struts2EditorToggleSnapToGeometryAction extends
        ToggleSnapToGeometryAction {

    public Struts2EditorToggleSnapToGeometryAction(GraphicalViewer diagramViewer) {
        super(diagramViewer);
    }
    
    @Override
    public void run() {
        super.run();
        IPreferenceStore preferenceStore = Struts2Core.getDefault()
                .getPreferenceStore();
        preferenceStore.setValue(
                "SnapToGeometry.isEnabled",
                isChecked());
    }

}
