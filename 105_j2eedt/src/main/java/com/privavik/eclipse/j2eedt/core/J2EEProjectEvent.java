package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;

/**
 * A change to a workspace project that J2EECore hands to its IJ2EEProjectListeners. The type is
 * 1 (added or opened), 2 (closed), 4 (renamed) or 5 (deleted), as J2EECore.projectChanged reads it.
 */
public class J2EEProjectEvent {

	private final int type;
	private final IProject project;
	private final IJ2EEProject j2eeProject;

	public J2EEProjectEvent(int type, IProject project, IJ2EEProject j2eeProject) {
		this.type = type;
		this.project = project;
		this.j2eeProject = j2eeProject;
	}

	public int getJ2EEProjectEventType() {
		return type;
	}

	/** The workspace project the event is about. */
	public IProject getProject() {
		return project;
	}

	/** The cached model project, or null when the project was not yet in the model. */
	public IJ2EEProject getJ2EEProject() {
		return j2eeProject;
	}
}
