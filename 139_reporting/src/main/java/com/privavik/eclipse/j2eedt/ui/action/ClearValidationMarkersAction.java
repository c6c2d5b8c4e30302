package com.privavik.eclipse.j2eedt.ui.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

/**
 * Removes the validation problem markers (org.eclipse.wst.validation.problemmarker and its
 * subtypes) from the selected resources and everything below them.
 */
public class ClearValidationMarkersAction implements IActionDelegate {

	public static final String PROBLEM_MARKER = "org.eclipse.wst.validation.problemmarker"; //$NON-NLS-1$

	private final List resources = new ArrayList();

	public void selectionChanged(IAction action, ISelection selection) {
		resources.clear();
		if (selection instanceof IStructuredSelection) {
			for (Iterator it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
				Object element = it.next();
				IResource resource = element instanceof IResource ? (IResource) element
						: element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IResource.class) : null;
				if (resource != null) {
					resources.add(resource);
				}
			}
		}
		if (action != null) {
			action.setEnabled(!resources.isEmpty());
		}
	}

	public void run(IAction action) {
		for (Iterator it = resources.iterator(); it.hasNext();) {
			IResource resource = (IResource) it.next();
			try {
				if (resource.exists()) {
					resource.deleteMarkers(PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
				}
			} catch (CoreException e) {
				// a resource whose markers cannot be removed keeps them
			}
		}
	}
}
