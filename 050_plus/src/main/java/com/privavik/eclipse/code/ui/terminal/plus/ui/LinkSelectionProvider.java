package com.privavik.eclipse.code.ui.terminal.plus.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ShowInContext;

/**
 * Links the Terminal+ view to the workbench selection: while linking is on, selecting a resource
 * shows the page of its project. "Show In" shows it whether linking is on or not.
 */
public class LinkSelectionProvider implements ISelectionListener {

	private final ITerminalView view;
	private final ISelectionService selectionService;
	private boolean reactOnSelection;

	public LinkSelectionProvider(ITerminalView view) {
		this.view = view;
		this.selectionService = view.getSite().getWorkbenchWindow().getSelectionService();
		selectionService.addPostSelectionListener(this);
	}

	public boolean getReactOnSelection() {
		return reactOnSelection;
	}

	public void setReactOnSelection(boolean reactOnSelection) {
		this.reactOnSelection = reactOnSelection;
		if (reactOnSelection) {
			showProjectOf(selectionService.getSelection());
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (reactOnSelection && part != view) {
			showProjectOf(selection);
		}
	}

	public boolean show(ShowInContext context) {
		if (showProjectOf(context.getSelection())) {
			return true;
		}
		return showProject(projectOf(context.getInput()));
	}

	private boolean showProjectOf(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			return showProject(projectOf(((IStructuredSelection) selection).getFirstElement()));
		}
		return false;
	}

	/**
	 * The project of a resource or of an element that adapts to one; null otherwise.
	 */
	static IProject projectOf(Object element) {
		IResource resource = element == null ? null : Adapters.adapt(element, IResource.class);
		return resource == null ? null : resource.getProject();
	}

	private boolean showProject(IProject project) {
		if (project == null || !project.isOpen()) {
			return false;
		}
		view.setActivePage(project);
		return true;
	}

	public void dispose() {
		selectionService.removePostSelectionListener(this);
	}
}
