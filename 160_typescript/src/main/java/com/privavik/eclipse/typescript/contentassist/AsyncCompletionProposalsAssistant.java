/*
 * Serves TypeScript completions to Eclipse content assist without blocking for long.
 * getCompletions starts a background job for the last position and prefix and waits briefly. If
 * the result is late, it returns null and lets this UI job poll until the job is done, then hides
 * and reopens the proposal popup. A three-value state, guarded by one monitor, links the caller,
 * the job's done listener and the poller.
 */
package com.privavik.eclipse.typescript.contentassist;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.language.CompletionInfoEx;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.progress.UIJob;

public class AsyncCompletionProposalsAssistant extends UIJob {
	private enum State {
		NONE,
		WAITING,
		FINISHED
	}
	
	
	/**
	 * Private members reached by reflection; if the lookup fails it is logged and they stay null.
	 */
	private static Field fContentAssistant;
	private static Method hide;

	static {
		try {
			fContentAssistant = SourceViewer.class.getDeclaredField("fContentAssistant");
			fContentAssistant.setAccessible(true);
			hide = ContentAssistant.class.getDeclaredMethod("hide");
			hide.setAccessible(true);
		} catch (Exception e) {
			TypeScriptPlugin.getDefault().log(e);
		}
	}

	private State state;
	
	/**
	 * Guards state and is the monitor the caller waits on and the done listener notifies;
	 * completionsLock keeps reads of the result apart from its computation.
	 */
	private Object stateSync = new Object();
	private Object completionsLock = new Object();

	private ITextOperationTarget viewer;
	private FileLanguageService languageService;
	private ContentAssistant contentAssistant;
	private int position;
	private String prefix;
	private ComputeCompletionsJob completionsJob;

	public AsyncCompletionProposalsAssistant(TypeScriptEditor editor, SourceViewer viewer) {
		super("Refresh proposals");
		setSystem(true);

		state = State.NONE;
		this.languageService = editor.getLanguageService();
		this.viewer = viewer;
		try {
			contentAssistant = (ContentAssistant) fContentAssistant.get(viewer);
		} catch (Exception e) {
			TypeScriptPlugin.getDefault().log(e);
		}
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		// Keep polling while the completions are computed, then reopen the
		// proposal popup once they are available.
		synchronized (stateSync) {
			switch (state) {
				case WAITING:
					// Result still being computed: check again in 100 ms.
					schedule(100);
					break;
	
				case FINISHED:
					// refresh runs while state is still FINISHED, so any getCompletions call it
					// triggers skips a new computation and returns the stored result.
					refresh();
					state = State.NONE;
					break;
	
				default:
					// NOOP
			}
		}
		return Status.OK_STATUS;
	}

	public void assistSessionEnded() {
		synchronized (stateSync) {
			state = State.NONE;
		}
	}
	
	public CompletionInfoEx getCompletions() {
		cancel();

		synchronized (stateSync) {
			// Only a fresh session starts a computation; in WAITING or FINISHED the current job's
			// result is returned as is.
			if (state == State.NONE) {
				state = State.WAITING;
				initCompletionJob();

				try {
					synchronized (stateSync) {
						// wait releases the monitor so the done listener can set FINISHED and
						// notify; a job done in 150 ms returns its result now, one taking 600 ms
						// yields null here and arrives later through polling.
						stateSync.wait(400);
					}
				}
				catch (Exception e) {
					// ignore
				}
				if (state != State.FINISHED) {
					// not ready yet, scheduling another round
					schedule();

					return null;
				} else {
					state = State.NONE;
				}
			}
		}
		
		synchronized (completionsLock) {
			return completionsJob.getCompletions();			
		}
	}

	public void updatePosition(int position, String prefix) {
		// Read when the next job is created, so call this before getCompletions; the job keeps its
		// own copies.
		this.position = position;
		this.prefix = prefix;
	}

	private void initCompletionJob() {
		completionsJob = new ComputeCompletionsJob(languageService, position, prefix);
		completionsJob.addJobChangeListener(new JobChangeAdapter() {
			@SuppressWarnings("cast")
			@Override
			public void done(IJobChangeEvent event) {
				synchronized (stateSync) {
					// Only a job awaited in WAITING moves the state on; after assistSessionEnded
					// resets it to NONE, a finished result is not announced.
					if (state == State.WAITING) {
						state = State.FINISHED;
						stateSync.notify();
					}
				}
			}
		});
		completionsJob.schedule();
	}

	private void refresh() {
		try {
			// Keeps the state across hide, so whatever hiding changes is undone.
			State state = this.state;
			try {
				hide.invoke(contentAssistant);
			} finally {
				this.state = state;
			}

			viewer.doOperation(SourceViewer.CONTENTASSIST_PROPOSALS);
		} catch (Exception e) {
			TypeScriptPlugin.getDefault().log(e);
		}
	}

	private class ComputeCompletionsJob extends Job {
		private CompletionInfoEx completions;
		private FileLanguageService languageService;
		private int position;
		private String prefix;

		public ComputeCompletionsJob(FileLanguageService languageService, int position, String prefix) {
			super("Compute TypeScript Proposals");

			this.position = position;
			this.prefix = prefix;
			this.languageService = languageService;
			setSystem(true);
		}

		@SuppressWarnings("cast")
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Holds completionsLock for the whole computation, so getCompletions blocks rather
			// than see a half-built result.
			synchronized (completionsLock) {
				completions = languageService.getCompletionsAtPosition(position, prefix);
				if (completions == null) {
					// A null answer becomes an empty result, so callers get a non-null value once
					// the job has run.
					completions = new CompletionInfoEx(new ArrayList<>(), 
						false, false, false, true);
				}
			}

			return Status.OK_STATUS;
		}

		public CompletionInfoEx getCompletions() {
			return completions;
		}
	}
}
