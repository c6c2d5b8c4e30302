package com.privavik.eclipse.meexplorer.jdt.content;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.internal.core.BinaryMember;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;

/**
 * ME Explorer extended Java Default Content Provider.
 *
 *
 * This provider filters out the Java Source Elements in Java Model Tree. It is
 * specific to the Java Breadcrumb viewer. It returns null as the parent for a
 * java property. It also checks if there are any children to provide for the
 * java property.
 */
@SuppressWarnings("restriction")
public class MEBreadCrumbJDTContentProvider extends
		StandardJavaElementContentProvider {

	@Override
	public boolean hasChildren(Object element) {
		Object[] children = getChildren(element);
		// This runs the filtered getChildren, so an element whose only children are source members
		// reports no children.
		if (children == null || children.length <= 0) {
			return false;
		}
		return true;
	}

	@Override
	public Object[] getChildren(Object element) {
		List<Object> finalChildren = new ArrayList<Object>();
		// The loop assumes the superclass never returns null.
		Object[] allChildren = super.getChildren(element);
		for (Object child : allChildren) {
			if (!isInValidElement(child)) {
				finalChildren.add(child);
			}
		}
		return finalChildren.toArray();
	}

	@Override
	public Object getParent(Object element) {
		// Projects step straight to the workspace root instead of going through the Java model.
		if (element instanceof IJavaProject) {
			return ((IJavaProject) element).getProject().getParent();
		}
		if (element instanceof IProject) {
			return ((IProject) element).getParent();
		}
		// Filtered members get no parent, which matches their removal in getChildren.
		if (isInValidElement(element)) {
			return null;
		}
		return super.getParent(element);
	}

	/**
	 * Checks whether the given element is an invalid element used to remove
	 * Java Source Objects
	 *
	 * @param element
	 *            element to be checked
	 * @return true if a SourceType, IMethod, IField, BinaryMember or
	 *         IPackageDeclaration
	 */
	private boolean isInValidElement(Object element) {
		if (element instanceof SourceType || element instanceof IMethod
				|| element instanceof IField
				|| element instanceof BinaryMember
				|| element instanceof IPackageDeclaration) {
			return true;
		}
		return false;
	}
}
