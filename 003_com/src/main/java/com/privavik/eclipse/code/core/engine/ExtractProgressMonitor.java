package com.privavik.eclipse.code.core.engine;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Progress of unpacking the engine; remembers the task and how much of it is done.
 */
public class ExtractProgressMonitor extends NullProgressMonitor {

	private String taskName;
	private int totalWork;
	private int worked;

	@Override
	public void beginTask(String name, int totalWork) {
		this.taskName = name;
		this.totalWork = totalWork;
		this.worked = 0;
	}

	@Override
	public void worked(int work) {
		worked += work;
	}

	public String getTaskName() {
		return taskName;
	}

	public int getTotalWork() {
		return totalWork;
	}

	public int getWorked() {
		return worked;
	}
}
