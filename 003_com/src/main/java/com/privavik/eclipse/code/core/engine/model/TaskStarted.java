package com.privavik.eclipse.code.core.engine.model;

/**
 * Tells that a task's process started, and where its output goes.
 */
public class TaskStarted {

	private String taskID;
	private int outputID;
	private ViperTaskOutputType outputType;

	public String getTaskID() {
		return taskID;
	}

	public int getOutputID() {
		return outputID;
	}

	public ViperTaskOutputType getOutputType() {
		return outputType;
	}
}
