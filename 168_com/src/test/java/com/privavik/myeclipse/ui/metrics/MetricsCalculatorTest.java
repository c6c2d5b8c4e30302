package com.privavik.myeclipse.ui.metrics;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.junit.Test;

/** The Info page's Update job counts a Java project's sources and stores the counts in its preferences. */
public class MetricsCalculatorTest {

    /** Cancelled while counting: the job ends as cancelled and stores no partial counts as the project's metrics. */
    @Test
    public void aCancelledRunEndsAsCancelled() {
        IPackageFragment pkg = (IPackageFragment) Proxy.newProxyInstance(IPackageFragment.class.getClassLoader(),
                new Class<?>[] { IPackageFragment.class }, (proxy, method, args) -> null);
        IPackageFragmentRoot src = (IPackageFragmentRoot) Proxy.newProxyInstance(
                IPackageFragmentRoot.class.getClassLoader(), new Class<?>[] { IPackageFragmentRoot.class },
                (proxy, method, args) -> "getKind".equals(method.getName()) ? IPackageFragmentRoot.K_SOURCE
                        : "getChildren".equals(method.getName()) ? new IJavaElement[] { pkg } : null);
        IJavaProject project = (IJavaProject) Proxy.newProxyInstance(IJavaProject.class.getClassLoader(),
                new Class<?>[] { IJavaProject.class }, (proxy, method, args) ->
                        "getPackageFragmentRoots".equals(method.getName()) ? new IPackageFragmentRoot[] { src } : null);
        NullProgressMonitor monitor = new NullProgressMonitor();
        monitor.setCanceled(true);
        assertEquals(Status.CANCEL_STATUS, new MetricsCalculator(project, null, null).run(monitor));
    }
}
