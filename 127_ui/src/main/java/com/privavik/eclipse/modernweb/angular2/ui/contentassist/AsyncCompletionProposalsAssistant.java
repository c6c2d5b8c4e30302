/*
 * Drives asynchronous content assist: getCompletions starts a background ComputeCompletionsJob and
 * waits up to 400 ms for it, then either returns its completions or returns null and schedules
 * this UI job. The shared state (NONE, WAITING, FINISHED), guarded by stateSync, links the three
 * threads: the job's done listener moves WAITING to FINISHED and wakes the waiter, and
 * runInUIThread polls every 100 ms until FINISHED, then reopens the proposal popup.
 * assistSessionEnded must be called when the assist session closes so the next request starts a
 * fresh job.
 */
package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.language.Completion;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.progress.UIJob;

public class AsyncCompletionProposalsAssistant extends UIJob {
	/**
	 * Looked up once by reflection on private SourceViewer and ContentAssistant members; if the
	 * lookup fails the error is logged and both stay null.
	 */
	static private Field fContentAssistant;
	static private Method hide;
	
	static {
		try {
			fContentAssistant = SourceViewer.class.getDeclaredField("fContentAssistant");
			fContentAssistant.setAccessible(true);
			hide = ContentAssistant.class.getDeclaredMethod("hide");
			hide.setAccessible(true);
		} catch (Exception e) {
			Angular2UIPlugin.getDefault().log(e);
		}
	}
	
	private enum State {
		NONE,
		WAITING,
		FINISHED
	}
	
	/**
	 * Read and written only while holding stateSync, except inside refresh, which already runs
	 * under that lock from runInUIThread.
	 */
	private State state = State.NONE;
	private Object stateSync = new Object();
	
	/**
	 * Guards the completions list written by the background job and the completionsJob reads in
	 * getCompletions and getLastContext.
	 */
	private Object completionsLock = new Object();
	
	private ITextOperationTarget viewer;
	private ContentAssistant contentAssistant;
	
	private CompletionsContext context;
	private ComputeCompletionsJob completionsJob;
	
	public AsyncCompletionProposalsAssistant(ITextViewer viewer, CompletionsContext context) {
		super("Refresh proposals");
		setSystem(true);
		state = State.NONE;
		this.viewer = (ITextOperationTarget) viewer;
		this.context = context;
        try {
			contentAssistant = (ContentAssistant) fContentAssistant.get(viewer);
		} catch (Exception e) {
			Angular2UIPlugin.getDefault().log(e);
		}
	}
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		synchronized (stateSync) {
			switch (state) {
				case WAITING :
					schedule(100);
					break;
				case FINISHED :
					refresh();
					state = State.NONE;
					break;
			}
		}		
		return Status.OK_STATUS;
	}

	// call this on assistSessionEnded()
	public void assistSessionEnded() {
		synchronized (stateSync) {
			state = State.NONE;				
		}
	}
	
	public List<Completion> getCompletions() {
		// Cancels a pending refresh so a poll scheduled for an earlier request does not reopen the
		// popup.
		cancel();
		synchronized (stateSync) {
			if (state == State.NONE) {
				state = State.WAITING;
				initCompletionJob();
				try {
					synchronized (stateSync) {
						// Waiting releases stateSync, which lets the job's done listener take the
						// lock and notify; the 400 ms timeout bounds how long the caller blocks.
						stateSync.wait(400L);
					}
				} catch (Exception e) {}
				if (state == State.FINISHED) 
					state = State.NONE;
				else {
					schedule();
					return null;
				}
			} else if (state == State.WAITING) {
				schedule();
				return null;
			}
		}
        // Reached when the job finished within the wait, or when state is already FINISHED, as
        // during a refresh, so the stored list is returned without starting another job.
        synchronized (completionsLock) {
        	return completionsJob.getCompletions();
        }
	}
	
	/**
	 * Returns the context the latest job was built from, which can differ from one set later
	 * through updateContext.
	 */
	public CompletionsContext getLastContext() {
		synchronized (completionsLock) {
			return completionsJob.context;        	
		}
	}
	
	public void updateContext(CompletionsContext context) {
		this.context = context;
	}

	private void initCompletionJob() {
		completionsJob = new ComputeCompletionsJob(context);
		completionsJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				synchronized (stateSync) {
					// Ignores completions from a job that an earlier request started and a newer
					// one has replaced.
					if (completionsJob != event.getJob())
						return;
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
			// hide ends the assist session, which may reset state through assistSessionEnded;
			// restoring the saved value keeps FINISHED so the reopened popup reads the stored
			// completions instead of starting a new job.
			State state = this.state;
			try {
				hide.invoke(this.contentAssistant);
			} finally {
				this.state = state;
			}
			viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
		} catch (Exception e) {
			Angular2UIPlugin.getDefault().log(e);
		}
	}
	
	private class ComputeCompletionsJob extends Job {
		private List<Completion> completions;
		private CompletionsContext context;
		public ComputeCompletionsJob(CompletionsContext context) {
			super("Compute Angular2 Template Proposals");
			this.context = context;
			setSystem(true);
		}
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			List<Completion> completions = null;
			completions = Angular2CorePlugin.getAngular2LanguageEditorEndpoint()
					.getCompletionsAtPosition(context.getProject(), context.getFile(), context.getContents(),
							context.getInvocationOffset());
			// A null result becomes an empty list, so a finished job always leaves a non-null
			// list.
			if (completions == null)
				completions = new ArrayList<Completion>();
			synchronized (completionsLock) {
				this.completions = completions;
			}
			return Status.OK_STATUS;
		}
		
		public List<Completion> getCompletions() {
			return completions;
		}
		
	}
	
}
