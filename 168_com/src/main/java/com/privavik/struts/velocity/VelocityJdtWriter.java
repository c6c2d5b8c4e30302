package com.privavik.struts.velocity;

import java.lang.reflect.InvocationTargetException;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableContext;

/**
 * Writes generated Java classes into the first source folder of the selected Java project (ProjectEclipseUtils),
 * creating the package as needed, as an operation of the runnable context (a workbench window or wizard).
 */
public class VelocityJdtWriter {

	private final IRunnableContext context;

	public VelocityJdtWriter(IRunnableContext theContext) {
		context = theContext;
	}

	/** Writes (or replaces) the class of the fully qualified name with the source; the compilation unit written. */
	public ICompilationUnit write(String qualifiedName, final String source) throws CoreException {
		final IPackageFragmentRoot root = getSourceRoot(ProjectEclipseUtils.getSelectedJavaProject());
		int dot = qualifiedName.lastIndexOf('.');
		final String packageName = dot < 0 ? "" : qualifiedName.substring(0, dot); //$NON-NLS-1$
		final String fileName = qualifiedName.substring(dot + 1) + ".java"; //$NON-NLS-1$
		final ICompilationUnit[] written = new ICompilationUnit[1];
		try {
			context.run(false, false, monitor -> {
				try {
					IPackageFragment pkg = root.createPackageFragment(packageName, true, monitor);
					written[0] = pkg.createCompilationUnit(fileName, source, true, monitor);
				} catch (JavaModelException e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof CoreException)
				throw (CoreException) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			return null;
		}
		return written[0];
	}

	/** The first source folder of the project. */
	static IPackageFragmentRoot getSourceRoot(IJavaProject project) throws JavaModelException {
		if (project != null)
			for (IPackageFragmentRoot root : project.getPackageFragmentRoots())
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE)
					return root;
		throw new IllegalStateException("The selected project has no Java source folder"); //$NON-NLS-1$
	}
}
