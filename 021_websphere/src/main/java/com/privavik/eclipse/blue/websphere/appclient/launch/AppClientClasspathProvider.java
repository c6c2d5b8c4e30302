/*
 * Builds the unresolved runtime classpath for an application client launch configuration. With the
 * default classpath, entries come from the application client project that AppClientLaunchUtils
 * finds for the configuration: its JRE container as bootstrap classes, each library as an archive,
 * and each referenced workspace project. With a custom classpath, the stored classpath attribute
 * is recovered instead. Only this computation is overridden, so resolving the entries is left to
 * the inherited StandardClasspathProvider behaviour.
 */
package com.privavik.eclipse.blue.websphere.appclient.launch;

import com.privavik.eclipse.j2eedt.core.IAppClientProject;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.StandardClasspathProvider;

public class AppClientClasspathProvider extends StandardClasspathProvider {

    public static final String ID = "com.privavik.eclipse.blue.websphere.appclient.AppClientClasspathProvider"; //$NON-NLS-1$
    
    /**
     * If no application client project is found for the configuration, the default branch returns
     * an empty array instead of failing.
     */
    public IRuntimeClasspathEntry[] computeUnresolvedClasspath(ILaunchConfiguration conf) throws CoreException {
        boolean useDefault= conf.getAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, true);
        
        ArrayList<IRuntimeClasspathEntry> entries = new ArrayList<IRuntimeClasspathEntry>();
        if (useDefault) {
            IAppClientProject acp = AppClientLaunchUtils.getAppClientProject(conf);
            if (acp != null) {
                IJavaProject project = acp.getJavaProject();
                // JRE container, library classpath entries and referenced project entries
                IClasspathEntry[] rawClasspath = project.getRawClasspath();
                for (IClasspathEntry entry : rawClasspath) {
                    // Only a container whose first path segment is the JRE container id is added.
                    // Raw source, variable, project and other container entries are skipped, so
                    // other projects enter only through the project references below.
                    if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER &&
                            entry.getPath().segment(0).equals(JavaRuntime.JRE_CONTAINER)) {
                        // add JRE container
                        entries.add(JavaRuntime.newRuntimeContainerClasspathEntry(entry.getPath(), IRuntimeClasspathEntry.BOOTSTRAP_CLASSES, project));
                    } else if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
                        entries.add(JavaRuntime.newArchiveRuntimeClasspathEntry(entry.getPath()));
                    }
                }
                // Project references of the workspace project, not the Java build path, decide
                // which projects are added. JavaCore.create wraps each referenced project as a
                // Java project handle.
                IProject[] referencedProjects = project.getProject().getReferencedProjects();
                for (IProject p : referencedProjects) {
                    entries.add(JavaRuntime.newProjectRuntimeClasspathEntry(JavaCore.create(p)));
                }
            }
        } else {
            // With a custom classpath, the entries stored under the classpath attribute are
            // restored by the inherited helper.
            entries.addAll(Arrays.asList(recoverRuntimePath(conf, IJavaLaunchConfigurationConstants.ATTR_CLASSPATH)));
        }

        return entries.toArray(new IRuntimeClasspathEntry[entries.size()]);
    }
}
