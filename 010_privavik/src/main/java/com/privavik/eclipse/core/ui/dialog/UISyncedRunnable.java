/*
 * Runs internalRun on the workbench display thread and returns its result. From any other thread
 * it blocks in syncExec and passes the value back through the result field; on the display thread
 * it calls internalRun directly.
 */
package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.ui.PlatformUI;

public abstract class UISyncedRunnable {
    private Object result;

    public final Object run() {
        if (!Thread.currentThread().equals(
                PlatformUI.getWorkbench().getDisplay().getThread())) {
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    result = internalRun();
                }
            });
            return result;
        } else
            return internalRun();
    }

    protected abstract Object internalRun();
}
