/*
 * Exposes the test tree to a JFace tree viewer: the TestRoot input gives the top-level elements,
 * and any TestBase gives its children as a new array.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TestSessionTreeContentProvider implements ITreeContentProvider {

	private final Object[] NO_CHILDREN = new Object[0];

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TestBase) {
			TestBase item = (TestBase) parentElement;
			return item.hasChildren() ? item.getChildren().toArray() : NO_CHILDREN;
		}

		return NO_CHILDREN;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return ((TestRoot) inputElement).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof TestElement) {
			return ((TestElement) element).getParent();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object element) {
		// The root is always reported as expandable, even when it holds no tests yet; objects that
		// are neither root nor test element have no children.
		if (element instanceof TestRoot) {
			return true;
		} else if (element instanceof TestElement) {
			return ((TestElement) element).hasChildren();
		} else {
			return false;
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
