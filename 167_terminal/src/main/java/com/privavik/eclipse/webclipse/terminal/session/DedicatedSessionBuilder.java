/*
 * Fluent builder for a dedicated terminal session bound to a project. build requires a project and
 * falls back to the active workbench page's terminal view when none was set. When reuse is on and
 * both an identifier and a view exist, it returns a free session with that identifier from the
 * project's page. Otherwise it constructs a new DedicatedSession, whose identifier or view may be
 * null.
 */
package com.privavik.eclipse.webclipse.terminal.session;

import com.privavik.eclipse.webclipse.terminal.internal.session.DedicatedSession;
import com.privavik.eclipse.webclipse.terminal.ui.ITerminalView;
import com.privavik.eclipse.webclipse.terminal.ui.TerminalViewsManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;

public class DedicatedSessionBuilder {

	private IProject project;
	private ITerminalView view;
	private String identifier;
	private boolean reuse;

	public DedicatedSessionBuilder setProject(IProject project) {
		this.project = project;
		return this;
	}

	public IProject getProject() {
		return project;
	}

	public DedicatedSessionBuilder setTerminalView(ITerminalView view) {
		this.view = view;
		return this;
	}

	public ITerminalView getTerminalView() {
		return view;
	}

	public DedicatedSessionBuilder setIdentifier(String identifier) {
		this.identifier = identifier;
		return this;
	}

	public String getIdentifier() {
		return identifier;
	}

	public DedicatedSessionBuilder setReuse(boolean reuse) {
		this.reuse = reuse;
		return this;
	}

	public boolean isReuse() {
		return reuse;
	}

	public IDedicatedSession build() {
		Assert.isNotNull(project, "project must be specified");
		// The fallback view is stored in the field, so later build calls and getTerminalView
		// return it.
		if (view == null) {
			view = TerminalViewsManager.getActiveWorkbenchPageTerminalView(false);
		}
		if (reuse) {
			// Reuse is skipped without notice when the identifier or the view is null, and a new
			// session is built instead.
			if (identifier != null && view != null) {
				IDedicatedSession session = view.getPage(project).findFreeDedicatedSession(identifier);
				if (session != null) {
					return session;
				}
			}
		}
		return new DedicatedSession(project, identifier, view);
	}

}
