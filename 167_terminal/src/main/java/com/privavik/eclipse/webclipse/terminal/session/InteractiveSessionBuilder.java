/*
 * Fluent builder that opens or reuses an interactive terminal session for a project. build
 * requires a project and gets default connector settings from BashConnectorService. It overrides
 * the title, project and working directory in those settings and marks them interactive. It then
 * resolves the terminal view, falling back to the active workbench page's view. With reuse on, an
 * explicit working directory and a view, it returns a free interactive session on that directory
 * from the project's page; otherwise it creates a new InteractiveSession.
 */
package com.privavik.eclipse.webclipse.terminal.session;

import com.privavik.eclipse.webclipse.terminal.internal.connector.BashConnectorService;
import com.privavik.eclipse.webclipse.terminal.internal.connector.ConnectorSettings;
import com.privavik.eclipse.webclipse.terminal.internal.session.InteractiveSession;
import com.privavik.eclipse.webclipse.terminal.ui.ITerminalView;
import com.privavik.eclipse.webclipse.terminal.ui.TerminalViewsManager;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class InteractiveSessionBuilder {

	private IProject project;
	private ITerminalView view;
	private File workingDir;
	private String title;
	private boolean reuse;

	public InteractiveSessionBuilder setProject(IProject project) {
		this.project = project;
		return this;
	}

	public IProject getProject() {
		return project;
	}

	public InteractiveSessionBuilder setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
		return this;
	}

	public File getWorkingDir() {
		return workingDir;
	}

	public InteractiveSessionBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public InteractiveSessionBuilder setTerminalView(ITerminalView view) {
		this.view = view;
		return this;
	}

	public ITerminalView getTerminalView() {
		return view;
	}

	public InteractiveSessionBuilder setReuse(boolean reuse) {
		this.reuse = reuse;
		return this;
	}

	public boolean isReuse() {
		return reuse;
	}

	public IInteractiveSession build(IProgressMonitor monitor) throws CoreException {
		Assert.isNotNull(project, "project must be specified");
		// Progress is split into 20 of 100 units for creating the settings and 80 for starting the
		// session. The settings are built even when a session is later reused, leaving the 80
		// units unused.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		ConnectorSettings settings = BashConnectorService.getInstance().newDefaultSettings(project,
				subMonitor.newChild(20));
		settings.setTitle(title);
		settings.setProject(project);
		// Without an explicit working directory, the project's location in OS path form is used.
		settings.setWorkingDir(workingDir != null ? workingDir.toString() : project.getLocation().toOSString());
		settings.setInteractive(true);
		if (view == null) {
			// The fallback view is stored in the field, so getTerminalView reports it after build.
			view = TerminalViewsManager.getActiveWorkbenchPageTerminalView(false);
		}
		if (reuse) {
			// Reuse matches only an explicitly set working directory; the project-location default
			// is never used for the lookup.
			if (workingDir != null && view != null) {
				IInteractiveSession session = view.getPage(project).findFreeInteractiveSession(workingDir);
				if (session != null) {
					return session;
				}
			}
		}
		return new InteractiveSession(view, project, settings, subMonitor.newChild(80));
	}

}
