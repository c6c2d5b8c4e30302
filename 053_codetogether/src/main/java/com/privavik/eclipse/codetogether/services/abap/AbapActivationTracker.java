/*
 * Answers whether a file URI can be activated by asking a backend service, caching each answer and
 * querying again at most once per 30 seconds per URI. Callers get the last known value straight
 * away, and a handler they pass fires later if a pending query settles on a different value.
 * Pushed changes replace the cached answer and queue a short-delayed UI job that re-evaluates
 * editor context expressions and redraws the toolbar.
 */
package com.privavik.eclipse.codetogether.services.abap;

import com.privavik.eclipse.codetogether.idetoide.apis.IClAbapService;
import com.privavik.eclipse.codetogether.idetoide.comms.ClBackendConnection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.services.IEvaluationService;

public class AbapActivationTracker {

    public interface DelayedResultHandler {
        void receivedFinalValue(boolean activateable);
    }

    /**
     * Per-URI cache: nextLookup is the epoch time in milliseconds after which a fresh query may
     * start, and lastLookup is the newest query, which may still be running.
     */
    protected class LookupTracker {
        long nextLookup;
        CompletableFuture<Boolean> lastLookup;
    }

    private Map<String, LookupTracker> lookups = Collections.synchronizedMap(new HashMap<>());
    /**
     * Completes once the connection supplies the service; lookups made before then are chained
     * onto it.
     */
    private CompletableFuture<IClAbapService> service;
    private UIJob refreshToolbarJob;

    public AbapActivationTracker(ClBackendConnection conn) {
        service = conn.getService(IClAbapService.class);
    }

    public synchronized boolean lookupActivation(String uri, DelayedResultHandler callback) {
        LookupTracker tracker = lookups.get(uri);
        // Only a query that finished normally with TRUE counts as activatable, so a missing,
        // pending or failed query reads as false; this is read before a new query replaces
        // lastLookup.
        boolean lastValue = (tracker != null && tracker.lastLookup != null && tracker.lastLookup.isDone()
                && !tracker.lastLookup.isCompletedExceptionally()
                && Boolean.TRUE.equals(tracker.lastLookup.getNow(Boolean.FALSE)));

        boolean attachToFuture = false;
        if (tracker == null || System.currentTimeMillis() > tracker.nextLookup) {
            if (tracker == null) {
                tracker = new LookupTracker();
                lookups.put(uri, tracker);
            }
            tracker.nextLookup = System.currentTimeMillis() + 30000;
            if (service.isDone() && !service.isCompletedExceptionally()) {
                tracker.lastLookup = service.getNow(null).canActivate(uri);
            } else {
                LookupTracker fTracker = tracker;
                tracker.lastLookup = new CompletableFuture<>();
                service.thenAccept(s -> s.canActivate(uri)
                        .thenAccept((result) -> fTracker.lastLookup.complete(result)));
            }
        } else if (!tracker.lastLookup.isDone())
            attachToFuture = true;

        // The handler is attached only while an earlier query is still pending; a query started by
        // this same call gets none.
        if (attachToFuture)
            tracker.lastLookup.thenAccept((result) -> {
                // Fires only on a change, e.g. false was returned and true then arrives.
                if (result != null && result.booleanValue() != lastValue)
                    callback.receivedFinalValue(result.booleanValue());
            });

        return lastValue;
    }

    public synchronized void fileActivateableChange(String uri, boolean canActivate) {
        LookupTracker tracker = lookups.get(uri);
        if (tracker == null) {
            tracker = new LookupTracker();
            lookups.put(uri, tracker);
        }
        // A pushed value counts as a fresh answer and postpones the next backend query by 30
        // seconds.
        tracker.nextLookup = System.currentTimeMillis() + 30000;
        tracker.lastLookup = CompletableFuture.completedFuture(canActivate);
        scheduleToolbarRefresh();
    }

    public void scheduleToolbarRefresh() {
        // One job is created lazily and reused; as a system job it stays out of the progress
        // views, and each call runs it 150 ms later on the UI thread.
        if (refreshToolbarJob == null) {
            refreshToolbarJob = new UIJob("Activation Updated") {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    refreshToolbar();
                    return Status.OK_STATUS;
                }

            };
            refreshToolbarJob.setSystem(true);
        }
        refreshToolbarJob.schedule(150);
    }

    protected void refreshToolbar() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
            IEvaluationService service = workbench.getService(IEvaluationService.class);
            if (service != null) {
                service.requestEvaluation("com.privavik.eclipse.genericeditor.genericEditorContext");
            }
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null)
            return;
        // Casts to the internal workbench window to reach its cool bar manager; update(true)
        // forces the toolbar items to refresh.
        WorkbenchWindow ww = (WorkbenchWindow) window;
        ICoolBarManager manager = ww.getCoolBarManager2();
        manager.update(true);
    }
}
