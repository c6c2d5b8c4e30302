package com.privavik.eclipse.lsp4e.operations.implementation;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Flat content for the implementations popup: the input's locations (a collection, an array or a
 * single one), none of which has children.
 */
class LSOpenImplementationContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		return inputElement == null ? EMPTY : new Object[] { inputElement };
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return EMPTY;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}
}
