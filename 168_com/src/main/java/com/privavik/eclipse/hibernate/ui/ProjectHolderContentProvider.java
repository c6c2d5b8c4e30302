package com.privavik.eclipse.hibernate.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

/**
 * Content provider that shows a ProjectHolderAdapter as the root element.
 * Arrays of projects are returned as they are; all other elements are
 * forwarded to the BaseWorkbenchContentProvider.
 */

public class ProjectHolderContentProvider extends
        BaseWorkbenchContentProvider {
	/**
	 * The root element is matched by identity, so only this exact adapter instance counts as root.
	 */
	protected ProjectHolderAdapter _projectAdapter;

	public ProjectHolderContentProvider(ProjectHolderAdapter projectAdapter) {
		_projectAdapter = projectAdapter;
	}

	public Object getParent(Object element) {
		// The adapter is the root; the adapter's project has the adapter as parent.
		if (element == _projectAdapter) {
			return null;
		}
		else
		if (element == _projectAdapter.getProject()) {
			return _projectAdapter;
		}
		else return super.getParent(element);
	}

	/**
	 * The adapter supplies the root's children. An array of projects serves as its own child list.
	 * Any other element gets its workbench children.
	 */
	public Object[] getChildren(Object element) {
		if (element == _projectAdapter) 
			return _projectAdapter.getChildren(element);
		else
		if (element instanceof IProject[])
			return (Object[])element;
		else return super.getChildren(element);
	}
	


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}
}
