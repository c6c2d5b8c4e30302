/*
 * Carries one JEE project change to listeners: the constructor stores the resource event, the
 * wrapper and its underlying project, the name before the change and the kind, and the getters
 * return them unchanged. The wrapper's project is read at construction, so a null wrapper fails at
 * once. toString shows "old -> current" for created, opened and renamed events, so a created event
 * with no old name prints as "PROJECT_CREATED[ null -> foo ]".
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectEvent;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;

public class JEEProjectEvent implements IJEEProjectEvent {

	private IResourceChangeEvent rce;
	private IJEEProject jeeProject;
	private IProject project;
	private String originalName;
	private EventType eventType;

	public JEEProjectEvent(IResourceChangeEvent rce, IJEEProject project,
			String originalName, EventType eventType) {
		this.rce = rce;
		this.jeeProject = project;
		this.project = project.getProject();
		this.originalName = originalName;
		this.eventType = eventType;
	}

	@Override
	public IResourceChangeEvent getResourceEvent() {
		return rce;
	}

	@Override
	public IJEEProject getJEEProject() {
		return jeeProject;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public String getOriginalProjectName() {
		return originalName;
	}

	@Override
	public EventType getType() {
		return eventType;
	}

	@Override
	public String toString() {
		switch (eventType) {
		case PROJECT_CREATED:
		case PROJECT_OPENED:
		case PROJECT_RENAMED:
			return eventType.toString() + "[ " + originalName
					+ " -> " + project.getName() + " ]";
		// Closed or deleted projects print "null" as the target instead of reading the project's
		// name.
		case PROJECT_CLOSE:
		case PROJECT_DELETE:
			return eventType.toString() + "[ " + originalName
					+ " -> " + "null" + " ]";
		default:
			return eventType.toString() + "[ " + originalName
					+ " ]";
		}
	}
}
