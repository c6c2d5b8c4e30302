/*
 * Hides viewer elements whose workspace path has no link to any path in a sorted result set.
 * select maps each element to a resource: working sets through the members that adapt to a
 * resource, Java elements through their underlying resource. hasFilteredChildren then looks up
 * that path in the set. While no set has been given, every element is shown.
 */
package com.privavik.eclipse.meexplorer.navigator.filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IWorkingSet;

public class MEFileNameFilter extends ViewerFilter {

	/**
	 * Sorted path strings; the ordering lets a prefix search use tailSet and lower against the
	 * resource path plus a trailing separator.
	 */
	private TreeSet<String> resultSet;
	private boolean isFolderExcludeFilter;

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (resultSet == null) {
			return true;
		}

		// A working set stays visible if any member that adapts to a resource has a match; members
		// that do not adapt are skipped.
		if (element instanceof IWorkingSet) {
			IResource[] projects = getProjects(element);
			for (int i = 0; i < projects.length; i++) {
				if (hasFilteredChildren(projects[i])) {
					return true;
				}
			}
			return false;
		}

		IResource resource = getResource(element);
		if (resource != null) {
			if (hasFilteredChildren(resource)) {
				return true;
			} else {
				return false;
			}
		}

		// Anything that maps to no resource, such as an archive root, is hidden.
		return false;
	}

	private IResource[] getProjects(Object element) {
		IAdaptable[] projects = ((IWorkingSet) element).getElements();
		List<IResource> resources = new ArrayList<IResource>(projects.length);
		for (int i = 0; i < projects.length; i++) {
			IResource resource = projects[i]
					.getAdapter(IResource.class);
			if (resource != null) {
				resources.add(resource);
			}
		}
		return resources.toArray(new IResource[resources.size()]);
	}

	private IResource getResource(Object element) {
		if (accept(element)) {
			if (element instanceof IJavaElement) {
				return ((IJavaElement) element).getResource();
			} else {
				return (IResource) element;
			}
		}
		return null;
	}

	private boolean accept(Object element) {
		if (!(element instanceof IResource)) {
			if (element instanceof IJavaElement) {
				// only source folders, packages and compilation units
				if ((element instanceof IPackageFragmentRoot
						&& !((IPackageFragmentRoot) element).isArchive())
						|| element instanceof IPackageFragment
						|| element instanceof ICompilationUnit) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private boolean hasFilteredChildren(IResource element) {
		String resourcePath = element.getFullPath().toOSString()
				+ File.separatorChar;
		// If the smallest entry at or above the path starts with it, an entry lies beneath this
		// resource, e.g. entry /p/src/A.java under path /p/src/.
		SortedSet<String> subSet = resultSet.tailSet(resourcePath);
		if (subSet.size() > 0) {
			String firstElement = subSet.first();
			if (firstElement.startsWith(resourcePath)) {
				return true;
			}
		}
		if (!isFolderExcludeFilter) {
			// The greatest entry below the path; if it is a prefix, this resource lies under it,
			// e.g. entry /p/ for path /p/src/.
			String prevElement = resultSet.lower(resourcePath);
			if (prevElement != null && resourcePath.startsWith(prevElement)) {
				return true;
			}
		}
		return false;
	}

	public void setResultSet(TreeSet<String> resultSet) {
		this.resultSet = resultSet;
	}

	public void setFolderExcludeFilterState(boolean isFolderExcludeFilter) {
		this.isFolderExcludeFilter = isFolderExcludeFilter;
	}

}
