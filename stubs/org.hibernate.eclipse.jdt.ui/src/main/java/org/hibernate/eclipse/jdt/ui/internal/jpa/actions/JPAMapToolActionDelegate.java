// Stand-in for Hibernate Tools' JPA annotation tool action (org.hibernate.eclipse.jdt.ui, served by no registry): an
// object action on Java elements that hands the selection to its actor and runs it.
package org.hibernate.eclipse.jdt.ui.internal.jpa.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class JPAMapToolActionDelegate implements IObjectActionDelegate {
    protected JPAMapToolActor actor = new JPAMapToolActor();

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void selectionChanged(IAction action, ISelection selection) {
        actor.setSelection(selection);
        if (action != null) {
            action.setEnabled(actor.getSelectionCount() > 0);
        }
    }

    public void run(IAction action) {
        actor.updateSelected();
    }
}
