package org.eclipse.epp.internal.mpc.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.UIJob;

/**
 * Hooks the drop listener into controls in the UI thread, in chunks of
 * MAX_HOOKED_IN_UI_LOOP children (and further sub children).
 */
final class HookRecursive extends UIJob {
    /**
     * Stack of controls still to visit. Taking from the end makes the walk depth-first, and
     * removing the last element avoids shifting the list.
     */
    private final List<Control> toHook = new ArrayList<Control>(1000);

    private final DropTargetListener dropListener;

    private static final int MAX_HOOKED_IN_UI_LOOP = 100;

    HookRecursive(Control startWith, DropTargetListener dropListener) {
        super("Hook Marketplace drop listeners"); //$NON-NLS-1$
        toHook.add(startWith);
        this.dropListener = dropListener;
        setSystem(true);
    }

    /**
     * Each run visits at most 100 controls, then reschedules itself, so a large widget tree does
     * not block the UI thread in a single run. Children pushed during a batch are visited in later
     * batches.
     */
    @Override
    public IStatus runInUIThread(IProgressMonitor monitator) {
        int hookedBatch = 0;
        while (!toHook.isEmpty() && hookedBatch < MAX_HOOKED_IN_UI_LOOP) {
            hookedBatch++;
            Control next = toHook.remove(toHook.size() - 1);
            hookRecursive(next);
        }
        if (!toHook.isEmpty()) {
            // reschedule for the next 100
            schedule();
        }
        return Status.OK_STATUS;
    }

    private void hookRecursive(Control child) {
        // Visits are spread over several UI runs, so a control can be disposed after it was
        // queued.
        if (child.isDisposed()) {
            return;
        }
        // Returning here also keeps the editor's child controls from being queued.
        if ("org-eclipse-e4-ui-compatibility-editor".equals(child.getData("org.eclipse.e4.ui.css.id"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // skip over multi page editors
            return;
        }
        DropTarget childTarget = findDropTarget(child);
        if (childTarget != null) {
            registerWithExistingTarget(childTarget);
            registerDropListener(childTarget, dropListener);
        }
        if (child instanceof Composite) {
            for (Control control : ((Composite) child).getChildren()) {
                toHook.add(control);
            }
        }
    }

    /**
     * Add MPC's URLTransfer to an already existing target.
     *
     * @param target
     */
    private void registerWithExistingTarget(DropTarget target) {
        // A target whose transfer array is null is left unchanged. URLTransfer is appended only if
        // missing, and the existing types keep their order.
        Transfer[] transfers = target.getTransfer();
        boolean exists = false;
        if (transfers != null) {
            for (Transfer transfer : transfers) {
                if (transfer instanceof URLTransfer) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                Transfer[] newTransfers = new Transfer[transfers.length + 1];
                System.arraycopy(transfers, 0, newTransfers, 0, transfers.length);
                newTransfers[transfers.length] = URLTransfer.getInstance();
                // the listener will receive the callback also to its new transfer types.
                target.setTransfer(newTransfers);
            }
        }
    }

    /**
     * Add our drop listener to the target as its last listener
     *
     * @param target
     *            the existing drop target
     * @param dropListener
     *            our drop listener
     */
    private void registerDropListener(DropTarget target, DropTargetListener dropListener) {
        // Removing first moves the listener to the end of the list. It also prevents a second
        // registration when a control is visited again.
        target.removeDropListener(dropListener);// be sure this is the last
        target.addDropListener(dropListener);
    }

    /**
     * Attempts to find the appropriate drop target.
     *
     * @param control
     * @return A registered drop target associated with the given <code>control</code>, or <code>null</code>
     */
    private DropTarget findDropTarget(Control control) {
        if (control.isDisposed()) {
            return null; // just return null, we might receive disposed items while executing this
        }

        Object data = control.getData(DND.DROP_TARGET_KEY);
        if (data instanceof DropTarget) {
            return (DropTarget) data;
        }

        return null;
    }
}
