package com.privavik.eclipse.sqlexplorer.utils;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Lists connection profiles (with their drivers) for export and import: the input is the array
 * of profiles, each shown by its name.
 */
public class DriverListProvider extends LabelProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	public String getText(Object element) {
		if (element instanceof IConnectionProfile) {
			return ((IConnectionProfile) element).getName();
		}
		return super.getText(element);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
