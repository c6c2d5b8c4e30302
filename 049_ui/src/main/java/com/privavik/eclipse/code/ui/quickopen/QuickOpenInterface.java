/*
 * A quick-open popup that fills its results table from search providers as the user types, lists
 * recent files when the filter is empty, and accepts filter text and ready-made entries pushed by
 * an engine-side filter delegate. onFilterTextModified cancels the previous search round and
 * reschedules FilterApplyJob after a short delay. The job waits for the previous round to end,
 * starts one future per provider, and merges their results into one shared sorted set that backs
 * the table. The fields lastFutures and lastFinish are shared by the job, the text handler, the
 * content provider and the context subscription, so each can cancel or detect an unfinished round.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenEventSubscription;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenFilterDelegate;
import com.privavik.eclipse.code.core.engine.model.IQuickOpenChangeEvent;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.QuickShowOptions;
import com.privavik.eclipse.code.core.quickopen.QuickOpenDelegateFactory;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.EditorHistory;
import org.eclipse.ui.internal.EditorHistoryItem;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.FileEditorInput;

public class QuickOpenInterface extends AbstractQuickInterface {
	private static final String FILTER_MESSAGE = "Type '?' to get help on the actions you can take from here";

	/**
	 * A single instance of this job is reused, rescheduled and cancelled by onFilterTextModified;
	 * setSystem(true) keeps it out of the progress UI.
	 */
	public class FilterApplyJob extends Job {
		public FilterApplyJob() {
			super("Apply Quick Open filter");
			setSystem(true);
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			// Snapshots the filter text so the whole round searches one string even while typing
			// continues.
			final String text = currentText;

			// Provider callbacks may add results concurrently, hence the synchronized wrapper; the
			// TreeSet keeps actions in their natural order and drops ones that compare equal.
			final Set<QuickOpenAction> actions = Collections.synchronizedSortedSet(new TreeSet<>());

			try {

				// Waits for the previous round so two rounds never fill the table at once; a
				// cancelled or failed round throws from join and is ignored.
				if (lastFinish != null && !lastFinish.isDone()) {
					lastFinish.join();
				}

			} catch (final Exception e) {
			}
			// A newer keystroke may have cancelled this job while it waited.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;

			final List<AbstractQuickOpenProvider> providers = provider.getProvidersFor(text);

			final CompletableFuture<?>[] futures = new CompletableFuture<?>[providers.size()];
			for (int i = 0; i < providers.size(); i++) {
				final CompletableFuture<List<QuickOpenAction>> next = providers.get(i).startSearch(text, window);
				next.thenAccept(result -> {
					try {
						actions.addAll(result);

						doIfNotDisposed(() -> {
							if (resultsViewer.getTable().isDisposed()) {
								return;
							}
							if (!(next.isCancelled() || actions.isEmpty())) {

								final int sizeBefore = resultsViewer.getTable().getItemCount();
								// The first callback makes the shared set the table input; later
								// callbacks only refresh, because the input is already that same
								// set.
								if (resultsViewer.getInput() != actions) {
									resultsViewer.setInput(actions);
								} else {
									resultsViewer.refresh();
								}

								resultsViewer.getTable().setSelection(0);
								if (!actions.isEmpty()) {
									final QuickOpenAction firstAction;
									// Iterating a synchronized set requires holding its lock.
									synchronized (actions) {
										firstAction = actions.iterator().next();
									}
									// Same non-empty descriptor test as doSendFocusEvent, so the
									// engine is only told about entries it can identify.
									if (firstAction.getAction().getDescriptorId() != null
											&& !"".equals(firstAction.getAction().getDescriptorId())) {
										sendFocusEvent();
									}
								}
								// Example: going from 10 rows to 20 changes min(15, n) from 10 to
								// 15 and repositions; going from 20 to 30 leaves it at 15, so
								// nothing moves.
								final int sizeNow = resultsViewer.getTable().getItemCount();
								// reposition only when the number of visible rows (at most 15) changes
								if (Math.min(15, sizeBefore) != Math.min(15, sizeNow)) {
									adjustPositioning();
								}

							}
						});
					} catch (final Exception ex) {
						CodeUI.getDefault().log(ex);
					}

				});
				futures[i] = next;
			}
			// Published so canceling() and onFilterTextModified can cancel this round's provider
			// futures.
			lastFutures = futures;
			// allOf completes normally only when every provider future does; if any is cancelled
			// or fails, thenRun below is skipped.
			final CompletableFuture<?> finish = CompletableFuture.allOf(futures);
			finish.thenRun(() -> {
				if (finish.isCancelled()) {
					return;
				}
				doIfNotDisposed(() -> {
					if (resultsViewer.getTable().isDisposed()) {
						return;
					}
					if (actions.isEmpty()) {
						setMessage("No results found");
					} else {
						resultsViewer.getTable().setSelection(0);
					}
				});

			});
			// The job returns without waiting: the next run joins lastFinish, and the content
			// provider shows a working row until it is done.
			lastFinish = finish;
			return Status.OK_STATUS;
		}

		@Override
		protected void canceling() {
			super.canceling();
			if (lastFutures != null) {
				for (final CompletableFuture<?> next : lastFutures) {
					next.cancel(true);
				}
			}

		}
	}

	protected CompletableFuture<?>[] lastFutures = null;
	protected CompletableFuture<?> lastFinish = null;
	private QuickOpenProviderService provider;
	/**
	 * Only the most recently constructed live instance; both subscription callbacks do nothing
	 * while it is null.
	 */
	protected static QuickOpenInterface opened = null;
	private IQuickOpenEventSubscription<IQuickOpenChangeEvent> quickOpenChangeEvent;
	private IQuickOpenEventSubscription<QuickShowOptions> subcribeContext;
	/**
	 * Engine-side delegate that pushes filter text and entries and is told when the popup opens
	 * and closes.
	 */
	private final IQuickOpenFilterDelegate filterDelegate;
	private final FilterApplyJob applyJob = new FilterApplyJob();

	public QuickOpenInterface(IWorkbenchWindow window, QuickOpenOption option) {
		this(window, option, FILTER_MESSAGE);
	}

	@Override
	protected void doSendFocusEvent(Object firstElement) {
		if (firstElement != null && firstElement instanceof QuickOpenAction) {
			QuickOpenAction action = ((QuickOpenAction) firstElement);
			if (action.getAction().getDescriptorId() != null && !"".equals(action.getAction().getDescriptorId())) {
				EngineService.getEngine().quickOpenServiceResultFocused(action.getAction());
			}

		}

	}

	public QuickOpenInterface(IWorkbenchWindow window, QuickOpenOption option, String message) {
		super(window);
		this.placeholderMessage = message;
		CodeService.getService().isCodeMixActiveEditor(window);
		this.filterDelegate = QuickOpenDelegateFactory.getInstance().getFilterDelegate(IQuickOpenFilterDelegate.class);
		this.provider = new QuickOpenProviderService(this);
		// The widgets are created before subscribing because both callbacks use filterText and
		// resultsViewer.
		createContents(option);
		this.quickOpenChangeEvent = this.filterDelegate.subscribe(String.valueOf(System.currentTimeMillis()),
				changeEvent -> {
					if (opened != null) {
						// Engine text replaces the filter only while the user has typed nothing,
						// meaning the text is blank or equals the placeholder message.
						if (currentText.trim().equals(message) || currentText.trim().length() == 0) {
							if (filterText.isDisposed()) {
								return CompletableFuture.completedFuture(false);
							}

							final CompletableFuture<Boolean> result = new CompletableFuture<>();
							// Widgets are touched only on the display thread; the returned future
							// completes false if the text field was disposed by then and true
							// otherwise.
							filterText.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (filterText.isDisposed()) {
										result.complete(false);
										return;
									}
									if (changeEvent.getChangeValue() != null && changeEvent.getChangeValue().getValue() != null
											&& !changeEvent.getChangeValue().getValue().equals(changeValueText)) {
										final String value = changeEvent.getChangeValue().getValue();
										// Recorded before setText so that onFilterTextModified
										// recognizes engine-set text and skips scheduling a search
										// for it; an equal value is never reapplied.
										changeValueText = value;
										filterText.setText(value);
										// Puts the caret after the inserted text.
										filterText.setSelection(value.length());
									}
									// A change with a null value but a placeholder only swaps the
									// placeholder message.
									if (changeEvent.getChangeValue() != null && changeEvent.getChangeValue().getValue() == null
											&& changeEvent.getPlaceholder() != null) {
										placeholderMessage = changeEvent.getPlaceholder();
									}

									result.complete(true);
								}
							});
							return result;
						}
					}
					return CompletableFuture.completedFuture(true);
				});

		// Lets the engine replace the table with entries it picked for a picker identified by the
		// options' descriptor id.
		this.subcribeContext = this.filterDelegate.subcribeContext(String.valueOf(System.currentTimeMillis()),
				(options, status, entries) -> {
					if (opened == null) {
						return CompletableFuture.completedFuture(true);
					}
					if (!resultsViewer.getTable().isDisposed()) {
						final CompletableFuture<Boolean> result = new CompletableFuture<>();
						resultsViewer.getTable().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!resultsViewer.getTable().isDisposed()) {
									if (lastFinish != null) {
										// Stops the running round so its completion step no longer
										// selects a row or shows "No results found" over the
										// pushed entries.
										lastFinish.cancel(true);
									}
									setInput(options.getDescriptorId(), entries);
									result.complete(true);
								} else {
									result.complete(false);
								}
							}
						});
						return result;
					}
					return CompletableFuture.completedFuture(false);
				});
		// Set last, so events arriving during the two subscribe calls are ignored.
		opened = this;
		filterDelegate.setStatus(IQuickOpenFilterDelegate.QuickOpenState.OPEN);
	}

	private EditorHistory getHistory() {
		// Editor history is only reachable through the internal Workbench class; null otherwise,
		// and onFilterTextModified then reports no file history.
		IWorkbench workbench = window.getWorkbench();
		if (workbench instanceof Workbench) {
			return ((Workbench) workbench).getEditorHistory();
		} else {
			return null;
		}
	}

	@Override
	protected void onShellDisposed() {
		// Undoes the constructor: both subscriptions are dropped, opened is cleared and the
		// delegate learns the popup closed.
		super.onShellDisposed();
		quickOpenChangeEvent.unsubscribe();
		subcribeContext.unsubscribe();
		opened = null;
		filterDelegate.setStatus(IQuickOpenFilterDelegate.QuickOpenState.CLOSE);
	}

	@Override
	protected void onDidTriggerItemButton(int order, int buttonIndex) {
	}

	@Override
	public void onFilterTextModified() {
		super.onFilterTextModified();
		// Either placeholder text counts as an empty filter.
		if (currentText.equals(QuickOpenOption.ALL.getMessage())) {
			currentText = "";
		}
		if (FILTER_MESSAGE.equals(currentText)) {
			currentText = "";
		}
		// The engine receives the raw widget text, not the normalized currentText.
		EngineService.getEngine().quickOpenServiceInputChanged(filterText.getText());
		if (currentText.length() == 0) {
			// file history
			EditorHistory history = getHistory();
			EditorHistoryItem[] items = history != null ? history.getItems() : null;
			if (history != null && items.length > 0) {
				// History items are restored lazily; only restored file inputs whose project is
				// open are kept.
				EditorHistoryItem[] validItems = Arrays.stream(items).filter(item -> {
					if (!item.isRestored())
						item.restoreState();
					if (!item.isRestored())
						return false;
					if (!(item.getInput() instanceof FileEditorInput))
						return false;
					return ((FileEditorInput) item.getInput()).getFile().getProject().isOpen();
				}).toArray(EditorHistoryItem[]::new);

				resultsViewer.setInput(validItems);
				adjustPositioning();
			} else {
				setMessage("No file history.");
			}

			return;
		} else {
			this.filterText.setForeground(foregroundColor);
			// Any unfinished round is cancelled before a new one is scheduled, so stale results
			// cannot land in the table.
			if (this.lastFutures != null) {
				for (final CompletableFuture<?> next : lastFutures) {
					next.cancel(true);
				}
				if (this.lastFinish != null) {
					this.lastFinish.cancel(true);
				}
				this.lastFutures = null;
			}
			// A ':' prefix schedules no search at all.
			if (currentText.startsWith(":")) {
				this.applyJob.cancel();
			} else if (currentText.startsWith("#")) {
				// "#" alone only shows the types hint; longer "#" queries wait 300 ms.
				if (currentText.length() == 1) {
					setMessage(QuickOpenOption.TYPES.getMessage());
				} else {
					this.applyJob.cancel();
					if (changeValueText != null && changeValueText.equals(currentText)) {
						return;
					}
					this.applyJob.schedule(300);
				}
			} else {
				// Cancel then schedule acts as a debounce: typing "abc" quickly restarts the 60 ms
				// delay on each key, so only one search runs, for "abc".
				this.applyJob.cancel();
				if (changeValueText != null && changeValueText.equals(currentText)) {
					return;
				}
				this.applyJob.schedule(60);
			}
		}
	}

	@Override
	protected CellLabelProvider createLabelProvider() {
		return new QuickOpenLabelProvider(false);
	}

	@Override
	protected ArrayContentProvider createContentProvider() {
		return new ArrayContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// While a round is still pending, a "Still working..." string row is prepended, so
				// three actions yield four elements with the string at index 0.
				if (lastFinish != null && !lastFinish.isDone()) {
					final Object[] data = super.getElements(inputElement);
					final Object[] result = new Object[data.length + 1];
					result[0] = "Still working...";
					System.arraycopy(data, 0, result, 1, data.length);

					return result;
				}

				return super.getElements(inputElement);
			}
		};
	}

	private void doSetInput(Stream<QuickOpenResult> filtered, String descriptorId) {
		// Each engine result is wrapped as an action with its list position; indexOf returns the
		// first equal element, so equal results share an index.
		CodeCommandQuickOpenProvider codeProvider = new CodeCommandQuickOpenProvider(this.getFilter());
		List<QuickOpenResult> results = filtered.collect(Collectors.toList());
		List<QuickOpenAction> actions = results.stream()
				.map(element -> codeProvider.wrapResult(element, element.getLabel(), results.indexOf(element), descriptorId))
				.collect(Collectors.toList());
		this.resultsViewer.setInput(actions);
	}

	/**
	 * Shows the entries that the engine picked for the options' picker.
	 */
	protected void setInput(QuickShowOptions options, QuickOpenResult[] entries) {
		setInput(options.getDescriptorId(), entries);
	}

	protected void setInput(String descriptorId, QuickOpenResult[] entries) {
		// Replaces the table contents with the engine's entries, then lets the base class resize
		// and reposition for them.
		final Stream<QuickOpenResult> filtered = Arrays.stream(entries);
		doSetInput(filtered, descriptorId);
		adjustEverythingForNewContent();
	}

}
