package com.privavik.eclipse.core.property;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.junit.Test;

/**
 * The metrics job as runTest starts it: with no page to show the counts on.
 */
public class MetricsCalculatorTest {

	@Test
	public void withoutAPageAModelErrorEndsTheJobWithItsStatus() {
		IStatus error = new Status(IStatus.ERROR, "com.privavik.eclipse.core", "no such project"); //$NON-NLS-1$ //$NON-NLS-2$
		IJavaProject project = (IJavaProject) Proxy.newProxyInstance(IJavaProject.class.getClassLoader(),
				new Class<?>[] { IJavaProject.class }, (proxy, method, args) -> {
					if ("getPackageFragmentRoots".equals(method.getName())) { //$NON-NLS-1$
						throw new JavaModelException(new org.eclipse.core.runtime.CoreException(error));
					}
					return "getElementType".equals(method.getName()) ? IJavaElement.JAVA_PROJECT : null; //$NON-NLS-1$
				});
		IStatus status = new MetricsCalculator(project, null, new WorkingCopyManager()).run(new NullProgressMonitor());
		assertEquals("no such project", status.getMessage()); //$NON-NLS-1$
	}
}
