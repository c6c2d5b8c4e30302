/*
 * Keeps a cached outline for one editor in sync with CodeService and notifies IOutlineListener
 * instances. initialize performs the first load once the engine is connected. When an empty
 * outline comes back for a non-empty document, ReinitializeJob retries. After that, each document
 * change reaching process triggers a debounced refresh through RefreshFromEngineJob. Results reach
 * listeners on the display thread.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.reconciler.AbstractReconciler;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;

public class OutlineReconciler extends AbstractReconciler {

	private OutlineItem[] items;
	private boolean initialized;
	private boolean installed;
	private boolean loaded;
	private ReinitializeJob reinitializeJob;
	private CodeEditor editor;
	private ISourceViewer sourceViewer;
	private List<IOutlineListener> listeners;
	private RefreshFromEngineJob refreshJob;

	/**
	 * Keeps one outline request outstanding at a time. run only starts the request, and
	 * runningTimeout stays positive until the result or failure is handled. Triggers during that
	 * time set needsReschedule, so one follow-up refresh runs 200 ms after completion. A request
	 * outstanding longer than MAX_RUNTIME, one minute, is no longer waited for.
	 */
	private class RefreshFromEngineJob extends Job {

		final static long MAX_RUNTIME = 1000L * 60;
		final static int REFRESH_DELAY = 200;

		long runningTimeout = -1;
		boolean needsReschedule = false;

		RefreshFromEngineJob() {
			super("Refresh");
			setSystem(true);
		}

		@Override
		protected synchronized IStatus run(IProgressMonitor monitor) {
			runningTimeout = System.currentTimeMillis() + MAX_RUNTIME;
			CompletableFuture<List<OutlineItem>> future = CodeService.getService().getOutline(editor);
			future.thenAccept(items -> {
				Display.getDefault().asyncExec(() -> {
					fireRefreshEnded(items);
					rescheduleIfNeeded();
				});
			}).exceptionally(e -> {
				rescheduleIfNeeded();
				return null;
			});
			return Status.OK_STATUS;
		}

		private synchronized void rescheduleIfNeeded() {
			runningTimeout = -1;
			if(needsReschedule) {
				needsReschedule = false;
				schedule(REFRESH_DELAY);
			}
		}

		public synchronized void trigger() {
			if(runningTimeout > 0) {
				if(System.currentTimeMillis() > runningTimeout) {
					runningTimeout = -1;
					schedule(REFRESH_DELAY);
				} else {
					needsReschedule = true;
				}
			} else {
				// With no request in flight, each branch leaves the job due 200 ms from now: a new
				// schedule, a restarted sleep, or a waiting job put back to sleep. A running job
				// is cancelled and rescheduled, so bursts of edits collapse into one request.
				if (getState() == Job.NONE) {
					schedule(REFRESH_DELAY);
				} else if (getState() == Job.SLEEPING) {
					wakeUp(REFRESH_DELAY);
				} else if (getState() == Job.WAITING) {
					sleep();
					wakeUp(REFRESH_DELAY);
				} else {
					cancel();
					schedule(REFRESH_DELAY);
				}
			}
		}
	}

	public OutlineReconciler(CodeEditor editor, ISourceViewer sourceViewer) {
		setDelay(0);
		this.editor = editor;
		this.sourceViewer = sourceViewer;
		this.items = new OutlineItem[] {};
		this.listeners = new ArrayList<>();
		this.refreshJob = new RefreshFromEngineJob();
	}

	/**
	 * Initialize the list of outline items
	 */
	public synchronized void initialize() {
		// Because initialized is set here, repeated calls do nothing until a failure or an
		// empty-outline retry clears it.
		if (EngineService.getEngine().getCurrentState() == EngineState.CONNECTED && !initialized) {
			this.initialized = true;
			fireInitializationStarted();
			CodeService.getService().getOutline(editor).thenAccept(items -> Display.getDefault().asyncExec(() -> {
				if (sourceViewer.getTextWidget() == null || sourceViewer.getTextWidget().isDisposed()) {
					return;
				}
				install(sourceViewer);
				// An empty outline for a non-empty document is retried by ReinitializeJob, which
				// calls initialize again after a delay. initialized is cleared so that call is not
				// skipped. Once retries run out, the empty result is accepted as loaded.
				if (items.isEmpty() && editor.getOpenedDocument().getLength() > 0) {
					if (reinitializeJob == null) {
						reinitializeJob = new ReinitializeJob();
					}
					if (reinitializeJob.repeat()) {
						this.initialized = false;
						return;
					}
				}
				loaded= true;
				fireInitalizationEnded(items);
			})).exceptionally(e -> {
				Display.getDefault().asyncExec(() -> {
					if (sourceViewer.getTextWidget() == null || sourceViewer.getTextWidget().isDisposed()) {
						return;
					}
					// After a failed request, clearing initialized lets the next document change
					// start initialize again through process.
					this.initialized = false;
					install(sourceViewer);
				});
				return null;
			});
		}
	}

	/**
	 * Refresh the list of outline items from the engine
	 */
	public void refresh() {
		refreshJob.trigger();
	}

	public OutlineItem[] getItems() {
		return items;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Add a listener to refresh and initialization events
	 */
	public synchronized void addListener(IOutlineListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Remove a previously added listener
	 */
	public synchronized void removeListener(IOutlineListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * A null result is ignored and keeps the previous items. Otherwise the array returned by
	 * getItems is replaced before listeners are notified.
	 */
	private synchronized void fireRefreshEnded(List<OutlineItem> items) {
		if(items != null) {
			this.items = items.toArray(new OutlineItem[items.size()]);
			listeners.forEach(l -> l.refreshEnded(this.items));
		}
	}
	
	private synchronized void fireInitalizationEnded(List<OutlineItem> items) {
		if(items != null) {
			this.items = items.toArray(new OutlineItem[items.size()]);
			listeners.forEach(l -> l.initalizationEnded(this.items));
		}
	}
	
	private synchronized void fireInitializationStarted() {
		listeners.forEach(l -> l.initializationStarted());
	}

	@Override
	public void install(ITextViewer textViewer) {		
		// The installed flag prevents a second install, since initialize can complete several
		// times during retries or after failures; uninstall resets it.
		if(!installed) {
			installed = true;
			super.install(textViewer);
		}
	}

	@Override
	public void uninstall() {
		installed = false;
		if(refreshJob != null) {
			refreshJob.cancel();
		}
		if (reinitializeJob != null) {
			reinitializeJob.cancelRepeats();
		}
		listeners.clear();
		super.uninstall();
	}

	@Override
	public IReconcilingStrategy getReconcilingStrategy(String contentType) {
		return null;
	}

	@Override
	protected void process(final DirtyRegion dirtyRegion) {
		// An edit stops pending empty-outline retries, because the change itself now drives
		// initialize or refresh.
		if (reinitializeJob != null) {
			reinitializeJob.cancelRepeats();
		}
		if (initialized) {
			refresh();						
		} else {
			initialize();
		}
	}

	@Override
	protected void reconcilerDocumentChanged(IDocument newDocument) {
	}

	/**
	 * Retries the first load after an empty outline. The constructor counts as attempt one, and
	 * isDone becomes true once attempts exceeds MAX_ATTEMPTS. A fresh job therefore schedules runs
	 * at 2000, 3000 and 4000 ms before repeat returns false.
	 */
	private class ReinitializeJob extends Job {

		private static final int MAX_ATTEMPTS = 3;

		private int delay;

		private int attempts = 0;

		public ReinitializeJob() {
			super("Refresh Outline");
			delay = 2000;
			attempts++;
		}

		public boolean isDone() {
			if (attempts > MAX_ATTEMPTS)
				return true;
			return false;
		}

		public void cancelRepeats() {
			if(!isDone()) {
				cancel();
				attempts = MAX_ATTEMPTS;
			}
		}

		public boolean repeat() {
			if (!isDone()) {
				schedule(delay);
				delay += 1000;
				attempts++;
				return true;
			}
			return false;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if (!monitor.isCanceled()) {
				initialize();
			}
			return Status.OK_STATUS;
		}

	}

}
