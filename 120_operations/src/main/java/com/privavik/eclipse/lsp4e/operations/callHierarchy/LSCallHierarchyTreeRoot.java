/*
 * Holds the top-level elements shown in the call tree. EMPTY_ROOT is a separate marker object that
 * the content provider reports as having no children.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LSCallHierarchyTreeRoot {

	public static final Object EMPTY_ROOT = new Object();
	private LSCallHierarchyElement[] fRoots;

	public LSCallHierarchyTreeRoot(LSCallHierarchyElement[] roots) {
		fRoots = roots;
	}

	LSCallHierarchyElement[] getRoots() {
		return fRoots;
	}

	void addRoots(LSCallHierarchyElement[] roots) {
		// Builds a new array of the old roots followed by the added ones, leaving arrays already
		// returned by getRoots unchanged.
		final List<LSCallHierarchyElement> newRoots = new ArrayList<>(Arrays.asList(fRoots));

		newRoots.addAll(Arrays.asList(roots));
		this.fRoots = newRoots.toArray(new LSCallHierarchyElement[newRoots.size()]);
	}

}
