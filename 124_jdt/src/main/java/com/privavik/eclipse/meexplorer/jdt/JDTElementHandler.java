/*
 * Plugs JDT elements into the ME Explorer navigator through IElementHandler. It decides which Java
 * elements the filename filter considers, opens type roots and jar entries in a Java editor on
 * double-click, and adapts arbitrary input to an existing IJavaElement.
 */
package com.privavik.eclipse.meexplorer.jdt;

import com.privavik.eclipse.meexplorer.navigator.IElementHandler;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.ui.PartInitException;

/**
 * ME Explorer Element Handler for JDT elements
 */
@SuppressWarnings("restriction")
public class JDTElementHandler implements IElementHandler {

	/**
	 * Only source package fragment roots, package fragments and compilation units are accepted.
	 * Archive roots, non-Java objects and every other Java element kind return false.
	 */
	public boolean acceptElementForFilenameFilter(Object element) {
		if (!(element instanceof IJavaElement)) {
			return false;
		}

		if ((element instanceof IPackageFragmentRoot)
				&& !((IPackageFragmentRoot) element).isArchive()) {
			return true;
		}

		if (element instanceof IPackageFragment) {
			return true;
		}

		if (element instanceof ICompilationUnit) {
			return true;
		}

		return false;
	}

	/**
	 * @see IElementHandler#handleDoubleClick(Object)
	 */
	public boolean handleDoubleClick(Object data) {
		// ITypeRoot covers both compilation units and class files, so either opens in an editor.
		// Returning true tells the caller the double-click was handled.
		if (data instanceof ITypeRoot || data instanceof JarEntryFile) {
			openFileInEditor(data);
			return true;
		}
		return false;
	}

	/**
	 * Opens the appropriate java editor
	 *
	 * @param data
	 *            provided data
	 */
	private void openFileInEditor(Object data) {
		// A PartInitException is logged rather than rethrown, so handleDoubleClick still returns
		// true when the editor fails to open.
		try {
			EditorUtility.openInEditor(data);
		} catch (PartInitException ex) {
			MEExplorerJDTPlugin.getDefault().log(ex);
		}
	}

	/**
	 * Returns null both for non-adaptable input and for an adapter result that is null or no
	 * longer exists in the Java model.
	 */
	public Object getAdaptedElement(Object fInput) {
		if (fInput instanceof IAdaptable) {
			Object javaElement = ((IAdaptable) fInput)
					.getAdapter(IJavaElement.class);
			if (javaElement != null && ((IJavaElement) javaElement).exists()) {
				return javaElement;
			}
		}
		return null;
	}
}
