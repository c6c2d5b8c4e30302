package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives a viewer the elements of its input list; before an input is set, the elements of the list it was made with.
 */
public class ListContentProvider implements IStructuredContentProvider {

	private List elements;

	public ListContentProvider(Viewer viewer, List elements) {
		this.elements = elements;
	}

	public Object[] getElements(Object input) {
		return (input instanceof List ? (List) input : elements).toArray();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof List)
			elements = (List) newInput;
	}

	public void dispose() {
	}
}
