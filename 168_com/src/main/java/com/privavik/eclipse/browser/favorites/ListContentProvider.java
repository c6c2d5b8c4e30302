package com.privavik.eclipse.browser.favorites;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives a viewer the elements of its input, a java.util.List, in order.
 */
public class ListContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object input) {
		return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
