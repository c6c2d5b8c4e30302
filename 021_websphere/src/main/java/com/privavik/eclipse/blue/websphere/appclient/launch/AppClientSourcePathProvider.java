/*
 * Builds the source lookup path for an app client launch configuration. When the configuration
 * uses the default source path, it walks the app client project's raw classpath and keeps JRE
 * containers as bootstrap entries and libraries as archive entries. It then appends the server's
 * app client classpath jars and the workspace projects the project references. When the default is
 * off, it restores the path stored in the configuration instead.
 */
package com.privavik.eclipse.blue.websphere.appclient.launch;

import com.privavik.eclipse.blue.websphere.appclient.IAppClientServer;
import com.privavik.eclipse.j2eedt.core.IAppClientProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.StandardSourcePathProvider;
import org.eclipse.wst.server.core.IServer;

public class AppClientSourcePathProvider extends StandardSourcePathProvider {

	public static final String ID = "com.privavik.eclipse.blue.websphere.appclient.AppClientSourcePathProvider";

    public IRuntimeClasspathEntry[] computeUnresolvedClasspath( 
            ILaunchConfiguration configuration ) throws CoreException {
        // The default of true means a configuration that never stored this attribute gets the
        // computed path.
        boolean useDefault = configuration.getAttribute( 
                IJavaLaunchConfigurationConstants.ATTR_DEFAULT_SOURCE_PATH, 
                true );
        List<IRuntimeClasspathEntry> entries = new ArrayList<IRuntimeClasspathEntry>();
        if( useDefault ) {
            IAppClientProject acp = AppClientLaunchUtils.getAppClientProject( configuration );
            // Without an app client project nothing is added, so an empty array is returned.
            if( acp != null ) {
                IJavaProject project = acp.getJavaProject();
                IServer server = AppClientLaunchUtils.getServer( configuration );
                // The adapter may be null, which is checked before the server classpath is read.
                IAppClientServer acpServer = ( IAppClientServer )server.loadAdapter( 
                        IAppClientServer.class, null );
                IClasspathEntry[] rawClasspath = project.getRawClasspath();
                for( IClasspathEntry entry: rawClasspath ) {
                    // The JRE container is recognised by its first path segment and added as
                    // bootstrap classes. Source, variable and project entries are skipped by this
                    // loop; referenced projects are added further down from the workspace project
                    // references.
                    if( entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
                             && entry.getPath().segment( 0 ).equals( JavaRuntime.JRE_CONTAINER )) {
                        // JRE container -> add it.
                        entries.add( JavaRuntime.newRuntimeContainerClasspathEntry( 
                                entry.getPath(), IRuntimeClasspathEntry.BOOTSTRAP_CLASSES, project ));
                    } else if( entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY ) {
                        // Library -> add it.
                        entries.add( JavaRuntime.newArchiveRuntimeClasspathEntry( entry.getPath() ));
                    }
                }
                if( acpServer != null ) {
                    // Add the server's app client classpath
                    String[] classpathEntries = acpServer.getAppClientClasspath();
                    // Each server classpath string becomes an archive entry, placed after the
                    // project's own libraries and before the referenced projects.
                    for( String cpe: classpathEntries ) {
                        entries.add( 
                                JavaRuntime.newArchiveRuntimeClasspathEntry( new Path( cpe )));
                    }
                }
                // These are the project references of the underlying workspace project, not
                // project entries from the raw classpath.
                IProject[] referencedProjects = project.getProject().getReferencedProjects();
                for( IProject p: referencedProjects ) {
                    entries.add( JavaRuntime.newProjectRuntimeClasspathEntry( JavaCore.create( p )));
                }
            }
        } else {
            // Restores the entries the user edited and saved under the source path attribute.
            entries.addAll( Arrays.asList( recoverRuntimePath( configuration, 
                    IJavaLaunchConfigurationConstants.ATTR_SOURCE_PATH ) ) );
        }
		return entries.toArray( new IRuntimeClasspathEntry[entries.size()] );
    }
}
