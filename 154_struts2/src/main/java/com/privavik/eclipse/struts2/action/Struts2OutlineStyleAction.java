/*
 * Check-box action that switches the outline display mode. The state is kept as a boolean
 * instance-scope preference; run() writes and flushes it, tells the outline label provider to
 * reread the mode, and refreshes the tree.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.editor.Struts2OutlineLabelProvider;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.osgi.service.prefs.BackingStoreException;

public class Struts2OutlineStyleAction extends Action {

    private TreeViewer viewer;

    public Struts2OutlineStyleAction(TreeViewer viewer) {
        super(Messages.Struts2OutlineStyleAction_text, Action.AS_CHECK_BOX);
        this.viewer = viewer;

        // The box starts in the stored state, which defaults to checked.
        setChecked(isStruts2Mode());
    }

    public void run() {
        IEclipsePreferences node = new InstanceScope()
                .getNode("com.privavik.eclipse.struts2");
        node.putBoolean("Struts 2 Outline", isChecked());
        try {
            // A flush failure is only logged; the label provider update and the refresh still run.
            node.flush();
        } catch (BackingStoreException e) {
            Struts2Core.getDefault().log(e);
        } 
        
        IBaseLabelProvider labelProvider = viewer.getLabelProvider();
        if (labelProvider instanceof Struts2OutlineLabelProvider) {
            ((Struts2OutlineLabelProvider) labelProvider).updateOutlineMode();
        }

        viewer.refresh();
    }

    /**
     * Reads the key written by run() and returns true when it has never been set; the null scope
     * array selects the service's default lookup order.
     */
    public static boolean isStruts2Mode() {
        return Platform.getPreferencesService().getBoolean(
                "com.privavik.eclipse.struts2", "Struts 2 Outline",
                true, null);
    }

}
