package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.core.Struts2Core;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ToggleGridAction;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Shows/hides grid in the graphical editor for struts 2 diagram
 * and updates its state in the environment preference store.
 */
public class Struts2EditorToggleGridAction extends ToggleGridAction {

    public Struts2EditorToggleGridAction(GraphicalViewer diagramViewer) {
        super(diagramViewer);
    }
    
    @Override
    public void run() {
        // isChecked reads the viewer property that super.run toggles. It must be read afterwards
        // so the new state is stored under SnapToGrid.isEnabled.
        super.run();
        IPreferenceStore preferenceStore = Struts2Core.getDefault()
                .getPreferenceStore();
        preferenceStore.setValue("SnapToGrid.isEnabled",
                isChecked());
    }

}
