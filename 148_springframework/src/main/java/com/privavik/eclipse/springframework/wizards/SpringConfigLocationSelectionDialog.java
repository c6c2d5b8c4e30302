package com.privavik.eclipse.springframework.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

/**
 * Config location selection dialog. Shows the contents of java projects that
 * are not configured with Spring nature.
 */
public class SpringConfigLocationSelectionDialog extends
		ElementTreeSelectionDialog {

	private boolean fileSelector;
	
	/**
	 * Uses the default Java element labels and the standard Java element tree.
	 */
	public SpringConfigLocationSelectionDialog(Shell parent, boolean fileSelector) {
		this(parent, new JavaElementLabelProvider(
				JavaElementLabelProvider.SHOW_DEFAULT),
				new StandardJavaElementContentProvider(), fileSelector);
	}

	/**
	 * Creates a dialog.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param labelProvider
	 *            the label provider for displaying elements
	 * @param contentProvider
	 *            the content provider for drilling into elements
	 */
	public SpringConfigLocationSelectionDialog(Shell parent,
			ILabelProvider labelProvider, ITreeContentProvider contentProvider, boolean fileSelector) {
		super(parent, labelProvider, contentProvider);
		this.fileSelector = fileSelector;
		setSorter(new JavaElementSorter());
		// The overload chosen sets the accepted classes. File mode also admits IJavaElement and
		// IFile, so types and plain files can be picked.
		if (fileSelector) {
			addFilter(new SpringTypedViewerFilter(fileSelector));
		} else {
			addFilter(new SpringTypedViewerFilter());
		}
	}
	

	@Override
	protected void okPressed() {
		if (fileSelector){
			super.okPressed();
			return;
		}		
		computeResult();
		Object result = getFirstResult();
		if (result instanceof IJavaElement) {
			result = ((IJavaElement) result).getResource();
			setResult(0, result);
		}
		setReturnCode(OK);
		close();
	}

	private class SpringTypedViewerFilter extends TypedViewerFilter {
		
		public SpringTypedViewerFilter() {
			super(new Class[] { IPackageFragmentRoot.class,
					IPackageFragment.class, IJavaProject.class, IFolder.class });				
		}
		
		public SpringTypedViewerFilter(boolean theFileSelector){
			
			super(new Class[] { IPackageFragmentRoot.class,
					IPackageFragment.class, IJavaProject.class, IJavaElement.class, IFolder.class, IFile.class });				
		}
		
		@Override
		public boolean select(Viewer viewer, Object parent, Object element) {
			try {
				// Projects that already have Spring nature are hidden.
				if (element instanceof IJavaProject) {
					return !SpringCoreUtils.isSpringProject(((IJavaProject) element).getProject());
				} else if (element instanceof IPackageFragmentRoot) {
					IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) element;
					try {
						// Filer to only include IPackageFragmentRoot.K_SOURCE root
						if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
							return true;
						} else {
							return false;
						}
					} catch (JavaModelException e) {
						// A root whose kind cannot be read is hidden.
						return false;
					}
				} else if (element instanceof IJavaElement) {
					IJavaElement jElement	= (IJavaElement) element;
					// Filter to only include IJavaElement.TYPE. Packages and compilation units, which
					// hold the types, go on to the typed check below.

					if (jElement.getElementType() == IJavaElement.TYPE) {
						return true;
					}else if (!(jElement instanceof IPackageFragment || jElement instanceof ICompilationUnit)) {
						return false;
					}					
				}
			} catch (Exception e) {
				// ignore, just fallback to default select check below
			}
			// Folders, plain files, packages, compilation units and elements whose check threw fall
			// through to here. The typed filter keeps them only if they are instances of the listed
			// classes.
			return super.select(viewer, parent, element);
		}
	}
}
