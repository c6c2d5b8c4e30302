package com.privavik.eclipse.code.core.engine.model;

/**
 * A task (build, watch, lint...) that the engine offers for a project: its id and label, the
 * project folder it belongs to, the file extensions it validates, when it runs and what must be
 * ready before it starts.
 */
public class TaskDefinition {
	private String id;
	private String label;
	private String project;
	private String[] validatedExtensions;
	private Lifecycle lifecycle;
	private ReadyCheck[] readyChecks;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getProject() {
		return project;
	}

	public String[] getValidatedExtensions() {
		return validatedExtensions;
	}

	public Lifecycle getLifecycle() {
		return lifecycle;
	}

	public ReadyCheck[] getReadyChecks() {
		return readyChecks;
	}
}
