/*
 * Polls a task's readiness checks every 250 ms and, once every check passes, asks the engine to
 * run the task by its definition id. The checkers are built from the task's ReadyCheck values in
 * the constructor. stop cancels any pending run and sets a flag, so any later run returns at once
 * without rescheduling.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ReadyCheck;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class WaitReadyJob extends Job {

	private IProject project;
	private Task task;
	IReadyChecker[] readyCheckers;
	private boolean stopped;

	public WaitReadyJob(IProject project, Task task) {
		super("Waiting for Task to be executable");
		this.project = project;
		this.task = task;
		setSystem(true);
		initCheckers();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (stopped) {
			return Status.OK_STATUS;
		}
		if (this.isReady()) {
			EngineService.getEngine().runTask(task.getDefinition().getId());
		} else {
			schedule(250);
		}
		return Status.OK_STATUS;
	}

	public boolean isReady() {
		// All checkers are queried, with no early exit.
		boolean ready = true;
		for (IReadyChecker checker : readyCheckers) {
			if (!checker.isReady()) {
				ready = false;
			}
		}
		return ready;
	}

	/**
	 * Returns the message of the first checker that is not ready, in ReadyCheck order, or null
	 * when all are ready.
	 */
	public String getWaitingMessageIfAny() {
		for (IReadyChecker checker : readyCheckers) {
			if (!checker.isReady()) {
				return checker.getWaitingMessage();
			}
		}
		return null;
	}

	private void initCheckers() {

		ReadyCheck[] readyChecks = task.getReadyChecks();
		readyCheckers = new IReadyChecker[readyChecks.length];
		for (int i = 0; i < readyChecks.length; i++) {
			// The checker goes into the slot at the same index as its ReadyCheck.
			if (ReadyCheck.node_modules_ready == readyChecks[i]) {
				IReadyChecker nodeCheck = new NodeReadyChecker(project);
				readyCheckers[i] = nodeCheck;
			}
		}
	}

	public void stop() {
		cancel();
		stopped = true;
	}
}
