/*
 * Flattens the test tree under a TestRoot input into one depth-first list for a table.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TestSessionTableContentProvider implements IStructuredContentProvider {

	private boolean allTests;

	public TestSessionTableContentProvider() {
		this(false);
	}

	public TestSessionTableContentProvider(boolean allTests) {
		this.allTests = allTests;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		ArrayList<TestElement> all = new ArrayList<>();

		TestRoot root = (TestRoot) inputElement;
		for (TestElement next : root.getChildren()) {
			addAll(all, next);
		}

		return all.toArray();
	}

	/**
	 * Leaves are always added. An element with children is added only when allTests is set, its
	 * status is FAILED or its child list is empty, and its children follow it either way. With the
	 * default constructor, a passed parent is left out but its leaves are shown.
	 */
	private void addAll(ArrayList<TestElement> all, TestElement test) {
		if (test.hasChildren()) {
			List<TestElement> children = test.getChildren();

			if (allTests || test.getStatus() == TestElement.Status.FAILED || children.isEmpty()) {
				all.add(test);
			}

			for (TestElement element : children) {
				addAll(all, element);
			}
			return;
		}

		all.add(test);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
