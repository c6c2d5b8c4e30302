/*
 * Lets content assist show a placeholder proposal while Tern results are late, or while the plugin
 * reports itself unavailable, and then reopens the popup once real proposals can be shown.
 * processProposals and getProposals pass the collector's outcome to processState. That method
 * picks a State, may schedule this job, and returns either the original proposals or a single
 * placeholder. When the job runs, runInUIThread acts on the State, mostly by hiding the popup
 * through reflection and asking the viewer to run content assist again. A completion listener
 * shares the State and resets it to NONE when an assist session ends.
 */
package com.privavik.eclipse.javascript.tern.contentassist;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.progress.UIJob;

import tern.eclipse.ide.jsdt.internal.ui.contentassist.JSDTTernCompletionCollector;
import tern.server.protocol.ITernResultsAsyncCollector;

public class AsyncCompletionProposalsAssistant extends UIJob {
	/**
	 * Reflected handle to SourceViewer's private content-assistant field. It stays null if the
	 * static lookup fails, and then processProposals returns proposals unchanged.
	 */
	private static Field fContentAssistant;

	private static Method hide;

	static {
		// Failures are only logged, so either reflected member may remain null.
		try {
			fContentAssistant = SourceViewer.class
					.getDeclaredField("fContentAssistant");
			fContentAssistant.setAccessible(true);

			hide = ContentAssistant.class
					.getDeclaredMethod("hide");
			hide.setAccessible(true);

		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}
	}

	/**
	 * WAITING_PREV_JOB means the collector timed out because an earlier operation was still
	 * running. WAITING_PROPOSALS means it timed out waiting for the current results.
	 */
	private enum State {
		NONE, WAITING_LICENSE, WAITING_PREV_JOB, WAITING_PROPOSALS
	}

	/**
	 * Milliseconds before the popup is reopened after the unavailable placeholder; this matches
	 * the five seconds in LicenseExpiredProposal's label.
	 */
	private int LICENSE_DELAY = 5000;

	private State state;

	private Object stateSync = new Object();

	private ITextOperationTarget viewer;

	private MyEclipseCompletionProposalComputer computer;

	private ContentAssistant contentAssistant;

	private JSDTTernCompletionCollector collector;

	/**
	 * Opaque invocation context, kept so that WAITING_PREV_JOB can rerun the computation with it.
	 */
	private Object context;

	private List<ICompletionProposal> originalProposals;

	public AsyncCompletionProposalsAssistant(
			MyEclipseCompletionProposalComputer computer, SourceViewer viewer) {
		super("Refresh proposals");
		setSystem(true);
		this.state = State.NONE;
		this.computer = computer;
		this.viewer = viewer;

		try {
			// If this cast or read fails, contentAssistant stays null and no listener is
			// registered.
			this.contentAssistant = (ContentAssistant) fContentAssistant
					.get(viewer);

			this.contentAssistant
					.addCompletionListener(new ICompletionListener() {

						public void selectionChanged(ICompletionProposal proposal,
								boolean smartToggle) {
						}

						public void assistSessionStarted(ContentAssistEvent event) {
						}

						// Resets the state so that a later invocation starts fresh instead of
						// continuing an earlier wait.
						public void assistSessionEnded(ContentAssistEvent event) {
							synchronized (stateSync) {
								state = State.NONE;
							}
						}
					});

		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}
	}

	public List<ICompletionProposal> processProposals(
			List<ICompletionProposal> proposals,
			JSDTTernCompletionCollector collector, Object context) {
		// Drops any pending run scheduled for an earlier request before the new results are
		// judged.
		cancel();
		if (contentAssistant == null || hide == null)
			return proposals;

		this.collector = collector;
		this.originalProposals = proposals;
		this.context = context;
		return processState();
	}

	/**
	 * Example: the plugin is unavailable and the collector is done, so the state becomes
	 * WAITING_LICENSE, a run is scheduled in 5000 ms and only the license placeholder is returned.
	 * If the plugin is available and the collector is done, the original proposals are returned.
	 */
	private List<ICompletionProposal> processState() {
		synchronized (stateSync) {
			switch (state) {
			case NONE:
				if (!JSPlugin.isAvailable()) {
					if (collector.isTimedOut() || collector.isDone()) {
						state = State.WAITING_LICENSE;
						schedule(LICENSE_DELAY);
						return singleton(new LicenseExpiredProposal());
					}
				}
			}
			// Non-NONE states, and NONE cases not handled above, land here; results that are
			// finished or never timed out need no wait.
			if (collector.isDone() || !collector.isTimedOut()) {
				state = State.NONE;
				return originalProposals;
			}
			// The timeout reason picks the next state, and the job then polls every 250 ms.
			if (collector.getTimedOutReason() == ITernResultsAsyncCollector.TimeoutReason.PREV_OPERATION_NOT_FINISHED)
				state = State.WAITING_PREV_JOB;
			else
				state = State.WAITING_PROPOSALS;
			schedule(250);
			return singleton(new WaitingForResultsProposal(0,
					collector.getTimedOutReason()));
		}
	}

	/**
	 * Returns a new mutable list holding just the placeholder.
	 */
	private List<ICompletionProposal> singleton(ICompletionProposal proposal) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		result.add(proposal);
		return result;
	}

	private void refresh() {
		try {
			// The state is saved across hide and restored in finally, so a reset to NONE by the
			// session-ended listener cannot reach the reopened assist.
			State state = this.state;
			try {
				hide.invoke(contentAssistant);
			} finally {
				this.state = state;
			}
			// Opens content assist again, which computes proposals anew with the waiting state
			// still in place.
			viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}
	}

	public IStatus runInUIThread(IProgressMonitor monitor) {
		synchronized (stateSync) {
			switch (state) {
			case WAITING_LICENSE:
				refresh();
				break;
			case WAITING_PREV_JOB:
				// This call may change state. NONE is turned into WAITING_PROPOSALS so the popup
				// reopens; any other state skips the refresh here.
				computer.computeCompletionProposals(context);
				if (state == State.NONE)
					state = State.WAITING_PROPOSALS;
				if (state == State.WAITING_PROPOSALS) {
					refresh();
				}
				break;
			case WAITING_PROPOSALS:
				// Polls every 250 ms until the collector is done, then reopens the popup.
				if (collector.isDone()) {
					refresh();
				} else {
					schedule(250);
				}
				break;
			default:
				// NONE
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Reads state without taking stateSync; it is true only in the two waiting states that reopen
	 * the popup.
	 */
	public boolean hasProposals() {
		if (state == State.WAITING_LICENSE || state == State.WAITING_PROPOSALS)
			return true;
		else
			return false;
	}

	/**
	 * Re-evaluates the collector from the last processProposals call, which must have set it
	 * first.
	 */
	public List<ICompletionProposal> getProposals() {
		return processState();
	}
}
