/*
 * Hides archive (jar or zip) package fragment roots from a viewer. Source roots and every non-root
 * element pass through unchanged.
 */
package com.privavik.eclipse.meexplorer.jdt.filters;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 *
 * Filter that removes archive package fragment roots from the viewer.
 *
 */
public class ArchiveNodeFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IPackageFragmentRoot) {
			boolean isArchive = ((IPackageFragmentRoot) element).isArchive();
			return !isArchive;
		}
		return true;
	}

}
