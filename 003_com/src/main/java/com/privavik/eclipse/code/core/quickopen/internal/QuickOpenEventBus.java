/*
 * Queues quick-open pick and change events and hands them to subscribers on two background system
 * jobs, each parked in wait() on its own queue's monitor until an emit, setStatus(OPEN) or a
 * finished dispatch calls notifyAll. Each pass copies the queue and sends every copied event to a
 * copy of the current subscriber set. An event leaves the queue only when a handler's future
 * completes with true, so any other event is sent again on later passes. Events are queued in any
 * state, but the workers are woken on emit only while the state is OPEN. String subscribers and
 * the global subscription are called directly on the emitting thread.
 */
package com.privavik.eclipse.code.core.quickopen.internal;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenEventSubscription;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenFilterDelegate;
import com.privavik.eclipse.code.core.engine.model.IQuickOpenChangeEvent;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.QuickShowOptions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class QuickOpenEventBus implements IQuickOpenFilterEventBus {

	/**
	 * Holds the options and results of one pick emit; with no equals override, the removal in
	 * emmitEvent drops only this exact instance.
	 */
	private class QuickOpenPickEvent {
		private final QuickShowOptions opitons;
		private final QuickOpenResult[] entries;

		public QuickOpenPickEvent(QuickShowOptions opitons, QuickOpenResult[] entries) {
			this.opitons = opitons;
			this.entries = entries;
		}

		public QuickShowOptions getOpitons() {
			return opitons;
		}

		public QuickOpenResult[] getEntries() {
			return entries;
		}
	}

	/**
	 * Scheduled once from the constructor and runs until shutdown cancels it; setSystem(true)
	 * keeps it out of the progress UI.
	 */
	private class QuickOpenPickEventWorker extends Job {

		public QuickOpenPickEventWorker() {
			super("Quick open pick event worker");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// An InterruptedException from wait is swallowed, so the loop simply waits again;
			// other errors are logged and the loop continues, and only a cancelled monitor ends
			// it.
			while (true) {
				try {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					emmitAllEvents(true, monitor);
				} catch (InterruptedException e) {
				} catch (Throwable e) {
					CodeCore.getDefault().log(new Exception(e));
				}

			}
		}

		/**
		 * The second cancel check, after wait returns, lets shutdown end the job: shutdown cancels
		 * and then notifies under the same lock.
		 */
		private void emmitAllEvents(boolean wait, IProgressMonitor monitor) throws InterruptedException {
			if (monitor.isCanceled()) {
				return;
			}
			Queue<QuickOpenPickEvent> iPickEvents;
			synchronized (pickEvents) {
				if (wait) {
					pickEvents.wait();
				}
				if (monitor.isCanceled()) {
					return;
				}
				// The copy is taken under the lock so emitters and handler callbacks can change
				// the queue while events are sent; copied events stay in the real queue until a
				// handler removes them.
				iPickEvents = new LinkedBlockingQueue<QuickOpenPickEvent>(pickEvents);
			}
			while (!iPickEvents.isEmpty()) {
				emmitEvent(iPickEvents.poll(), monitor);
			}
		}

		private void emmitEvent(final QuickOpenPickEvent event, final IProgressMonitor monitor) {

			// The subscriber set is copied so subscribing or unsubscribing during dispatch does
			// not change this event's recipients; with no subscribers the array is empty and allOf
			// completes at once.
			Collection<IQuickOpenEventSubscription<QuickShowOptions>> cs = Lists.newArrayList(contextSubscriptions);

			@SuppressWarnings("rawtypes")
			CompletableFuture[] futures = new CompletableFuture[cs.size()];
			int index = 0;
			// Handlers are started one after another without awaiting their futures, so the next
			// event in the snapshot is dispatched before earlier handlers finish.
			for (IQuickOpenEventSubscription<QuickShowOptions> next : cs) {
				// Each context handler gets the options, null for the initial value and the
				// entries; a future that completes with true removes the event, while false leaves
				// it queued for the next pass.
				futures[index++] = next.getHandler().apply(event.getOpitons(), null, event.getEntries())
						.thenAccept(remove -> {
							if (remove) {
								synchronized (pickEvents) {
									pickEvents.remove(event);
								}
							}
						});

			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			CompletableFuture<?> finish = CompletableFuture.allOf(futures);
			// Once every handler has finished, any events still queued are sent again at once: the
			// worker is woken to send them, so they are neither sent from this thread nor sent
			// again by handlers that finish while the worker is still sending.
			finish.thenRun(() -> {
				synchronized (pickEvents) {
					if (!pickEvents.isEmpty()) {
						pickEvents.notifyAll();
					}
				}
			});

		}
	}

	/**
	 * Uses the same loop and snapshot scheme as the pick worker, applied to change events and
	 * change subscribers.
	 */
	private class QuickOpenChangeEventWorker extends Job {

		public QuickOpenChangeEventWorker() {
			super("Quick open filter change event worker");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			while (true) {
				try {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					emmitAllEvents(true, monitor);
				} catch (InterruptedException e) {
				} catch (Throwable e) {
					CodeCore.getDefault().log(new Exception(e));
				}

			}
		}

		private void emmitAllEvents(boolean wait, IProgressMonitor monitor) throws InterruptedException {
			if (monitor.isCanceled()) {
				return;
			}
			Queue<IQuickOpenChangeEvent> iChangeEvents;
			synchronized (changeEvents) {
				if (wait) {
					changeEvents.wait();
				}
				if (monitor.isCanceled()) {
					return;
				}
				iChangeEvents = new LinkedBlockingQueue<IQuickOpenChangeEvent>(changeEvents);
			}
			while (!iChangeEvents.isEmpty()) {
				emmitEvent(iChangeEvents.poll(), monitor);
			}
		}

		private void emmitEvent(final IQuickOpenChangeEvent event, final IProgressMonitor monitor) {

			Collection<IQuickOpenEventSubscription<IQuickOpenChangeEvent>> cs;

			cs = Lists.newArrayList(changeSubscribers);

			@SuppressWarnings("rawtypes")
			CompletableFuture[] futures = new CompletableFuture[cs.size()];
			int index = 0;
			for (IQuickOpenEventSubscription<IQuickOpenChangeEvent> next : cs) {
				// Removal is from the shared queue, so one handler completing with true consumes
				// the event for every subscriber on later passes.
				futures[index++] = next.getChangeEventHandler().apply(event).thenAccept((remove) -> {
					if (remove) {
						synchronized (changeEvents) {
							changeEvents.remove(event);
						}
					}

				});

			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			CompletableFuture<?> finish = CompletableFuture.allOf(futures);
			// Once every handler has finished, the worker is woken to send leftover change events
			// again at once.
			finish.thenRun(() -> {
				synchronized (changeEvents) {
					if (!changeEvents.isEmpty()) {
						changeEvents.notifyAll();
					}
				}
			});

		}
	}

	/**
	 * Each queue doubles as the lock and wait/notify monitor for its worker, so all access to it
	 * and every notify happen inside synchronized on the queue itself.
	 */
	private Queue<IQuickOpenChangeEvent> changeEvents = new LinkedBlockingQueue<>();
	private Queue<QuickOpenPickEvent> pickEvents = new LinkedBlockingQueue<>();
	private Set<IQuickOpenEventSubscription<IQuickOpenChangeEvent>> changeSubscribers = ConcurrentHashMap
			.newKeySet();
	/**
	 * Served only synchronously by emmit(String, String, QuickOpenResult[]) and never through a
	 * worker.
	 */
	private Set<IQuickOpenEventSubscription<String>> subscribers = ConcurrentHashMap.newKeySet();
	private Set<IQuickOpenEventSubscription<QuickShowOptions>> contextSubscriptions = ConcurrentHashMap.newKeySet();
	/**
	 * Replaced on each setGlobalSubscription call and left untouched by unsubscribe.
	 */
	private IQuickOpenEventSubscription<QuickShowOptions> globalSubscription;

	/**
	 * Starts as CLOSE, so events emitted before the first setStatus(OPEN) wait in the queues
	 * without a notify.
	 */
	private IQuickOpenFilterDelegate.QuickOpenState state = IQuickOpenFilterDelegate.QuickOpenState.CLOSE;

	/**
	 * A one-slot array used as a mutable holder; the array object itself is the lock for reads and
	 * writes of the latest entries.
	 */
	private QuickOpenResult[][] entries = new QuickOpenResult[1][];
	private QuickOpenChangeEventWorker changeEventWorker;
	private QuickOpenPickEventWorker pickEventWorker;

	/**
	 * Each bus starts its own two jobs, and they keep running until shutdown is called.
	 */
	public QuickOpenEventBus() {
		changeEventWorker = new QuickOpenChangeEventWorker();
		changeEventWorker.schedule();
		pickEventWorker = new QuickOpenPickEventWorker();
		pickEventWorker.schedule();
	}

	@Override
	public IQuickOpenEventSubscription<String> subscribe(String id,
			IQuickOpenEventSubscription.QuickOpenShowHandler<String> fn) {
		IQuickOpenEventSubscription<String> subscription = new QuickOpenEventSubscription<String>(id, fn);
		subscribers.add(subscription);
		return subscription;
	}

	@Override
	public <T> void unsubscribe(IQuickOpenEventSubscription<T> subscription) {
		subscribers.remove(subscription);
		changeSubscribers.remove(subscription);
		contextSubscriptions.remove(subscription);
	}

	@Override
	public void emmit(String descriptorId, String initialValue, QuickOpenResult[] entries) {
		// The set is copied so handlers may change it during the loop; handler results are ignored
		// and every handler runs on the caller's thread.
		for (IQuickOpenEventSubscription<String> next : Lists.newArrayList(subscribers)) {
			next.getHandler().apply(descriptorId, initialValue, entries);
		}
	}

	@Override
	public synchronized boolean hasGlobalSubscription() {
		if (globalSubscription != null) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void setGlobalSubscription(String id,
			IQuickOpenEventSubscription.QuickOpenShowHandler<QuickShowOptions> fn) {
		this.globalSubscription = new QuickOpenEventSubscription<QuickShowOptions>(id, fn);

	}

	@Override
	public void emmit(QuickShowOptions opitons, QuickOpenResult[] entries) {
		if (hasGlobalSubscription()) {
			// Runs synchronously before the event is queued, regardless of the state.
			globalSubscription.getHandler().apply(opitons, null, entries);
		}

		synchronized (pickEvents) {
			pickEvents.add(new QuickOpenPickEvent(opitons, entries));
			// When the state is not OPEN the event stays queued until setStatus(OPEN) notifies the
			// worker.
			if (IQuickOpenFilterDelegate.QuickOpenState.OPEN.equals(state)) {
				pickEvents.notifyAll();
			}
		}

	}

	@Override
	public synchronized void emmit(IQuickOpenChangeEvent event) {
		// Null events are dropped here, so the worker never passes null to change handlers.
		if (event == null) {
			return;
		}
		synchronized (changeEvents) {
			changeEvents.add(event);
			if (IQuickOpenFilterDelegate.QuickOpenState.OPEN.equals(state)) {
				changeEvents.notifyAll();
			}
		}
	}

	@Override
	public IQuickOpenEventSubscription<IQuickOpenChangeEvent> subscribe(String id,
			Function<IQuickOpenChangeEvent, CompletableFuture<Boolean>> fn) {
		IQuickOpenEventSubscription<IQuickOpenChangeEvent> subscription = new QuickOpenEventSubscription<IQuickOpenChangeEvent>(
				id, fn);
		changeSubscribers.add(subscription);
		return subscription;
	}

	@Override
	public synchronized void setStatus(IQuickOpenFilterDelegate.QuickOpenState status) {

		// Locks are taken in the order this, changeEvents, then pickEvents;
		// emmit(IQuickOpenChangeEvent) likewise holds this before changeEvents.
		synchronized (changeEvents) {
			this.state = status;
			if (IQuickOpenFilterDelegate.QuickOpenState.OPEN.equals(status)) {
				changeEvents.notifyAll();
			}else {
				// Any state other than OPEN drops every pending event, so events queued before
				// closing are not sent after a later reopen.
				changeEvents.clear();
			}
		}
		// The state was already written above, so an emit that sees it under this lock either
		// wakes the worker or has its event cleared.
		synchronized (pickEvents) {
			if (IQuickOpenFilterDelegate.QuickOpenState.OPEN.equals(status)) {
				pickEvents.notifyAll();
			}else {
				pickEvents.clear();
			}
		}

	}

	@Override
	public IQuickOpenEventSubscription<QuickShowOptions> subcribeContext(String id,
			IQuickOpenEventSubscription.QuickOpenShowHandler<QuickShowOptions> fn) {
		QuickOpenEventSubscription<QuickShowOptions> subscription = new QuickOpenEventSubscription<QuickShowOptions>(id,
				fn);
		contextSubscriptions.add(subscription);
		return subscription;
	}

	@Override
	public void setLatestQuickOpenEntries(QuickOpenResult[] entries) {
		synchronized (this.entries) {
			this.entries[0] = entries;
		}
	}

	@Override
	public QuickOpenResult[] getLatestQuickOpenEntries() {
		synchronized (entries) {
			return entries[0];
		}
	}

	@Override
	public void shutdown() {
		// A worker blocked in wait wakes, sees the cancelled monitor in emmitAllEvents, and its
		// run loop returns CANCEL_STATUS.
		synchronized (pickEvents) {
			pickEventWorker.cancel();
			pickEvents.notifyAll();
		}
		synchronized (changeEvents) {
			changeEventWorker.cancel();
			changeEvents.notifyAll();
		}
	}

}
