/*
 * Provides the copy, classpath and collision helpers that the installers build on. installLibrary
 * copies one jar from the local disk into a project folder and reports the outcome as a path, a
 * warning status or null. installClassPathEntry then puts the copied paths on the Java build path,
 * and findPathCollisions applies the same target-naming rule to list files that already exist.
 */
package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.FileCreateUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.j2eedt.core.builder.WebClasspathBuilder;

import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class HibernateInstallerSupport
{
    /**
     * @param project 
     * @param libPath
     * @param theProjectTargetPath
     * @param overwriteExisting
     * @param theProgressMonitor 
     * @return null, the full path of the created file, or a warning IStatus
     */
    protected static Object installLibrary(final IProject project, final IPath libPath,
            final IPath theProjectTargetPath, final boolean overwriteExisting,
            final IProgressMonitor theProgressMonitor)
    {
        // The target keeps the source file name, so /opt/db/driver.jar with target lib becomes
        // lib/driver.jar in the project; an existing target is left alone, and null is returned
        // unless overwriteExisting is set.
        String libFilename = libPath.lastSegment();
        IPath tgtPath = theProjectTargetPath.append(libFilename);
        IFile targetFile = project.getFile(tgtPath);
        if (!overwriteExisting && targetFile.exists())
            return null;

        FileInputStream srcContentStream = null;
        try
        {
            // FileCreateUtil gets the workspace folder path, which is the project full path plus
            // the target folder, along with the file name; a null from createNewFile is turned
            // into a warning, not an error.
            IPath folderPath = project.getFullPath().append( theProjectTargetPath );
            srcContentStream = new FileInputStream(libPath.toOSString());
            FileCreateUtil jarCreator = new FileCreateUtil(folderPath.toString(), targetFile
                    .getName(), srcContentStream, Util.getActiveWorkbench());

            if (jarCreator.createNewFile() != null)
            {
                return targetFile.getFullPath();
            } else {
                return new Status(Status.WARNING, "com.privavik.eclipse.hibernate", 0,
                        MessageFormat.format( Messages.HibernateInstallerSupport_error_creating_file, new Object[] {  //$NON-NLS-1$
                                targetFile.getName()
                        }), null);
            }

        } catch (Exception e)
        {
            // Any exception, such as a missing source file, is also returned as a warning, so the
            // caller goes on with the remaining libraries.
            return new Status(Status.WARNING, "com.privavik.eclipse.j2eedt.core", 0,
                    MessageFormat.format( Messages.HibernateInstallerSupport_error_creating_file, new Object[] {  //$NON-NLS-1$
                            targetFile.getName()
                    }), e);
        } finally
        {
            // The source stream is closed on every path, and a failure while closing is ignored.
            if (srcContentStream != null)
            {
                try
                {
                    srcContentStream.close();
                } catch(Exception e) {}
            }
        }
    }

    /**
     * Adds the installed jars to the project classpath if requested.
     * 
     * @param project
     * @param addedJarPaths
     * @param updateClasspath 
     * @param theProgressMonitor 
     */
    protected static void installClassPathEntry(final IProject project, final ArrayList addedJarPaths, final boolean updateClasspath, final IProgressMonitor theProgressMonitor )
    {
        // Nothing happens unless classpath updates are requested and at least one jar was copied.
        if( updateClasspath && !addedJarPaths.isEmpty() ) {
            // The sub-monitor covers as many parent units as there are jars and divides them
            // internally into 10 units.
            SubProgressMonitor submonitor = new SubProgressMonitor( theProgressMonitor, addedJarPaths.size() );
                submonitor.beginTask( "", 10 );
            IPath[] paths = (IPath[]) addedJarPaths.toArray( new IPath[ addedJarPaths.size() ] );
            try
            {
                // A CoreException from the classpath update is only logged, so callers get no
                // status for it.
                WebClasspathBuilder.addJar2ProjectClasspath( Util.getJavaProject(project), paths, submonitor );
                submonitor.worked( 1 );
            } catch ( CoreException e )
            {
               HibernateCore.error(  "Unable to add Hibernate Jars to project classpath.", e ); //$NON-NLS-1$
            }finally{
                submonitor.done();
            }
        }
    }
    
    /**
     * Takes an array of source jar paths and a relative project target
     * directory and checks if the files of same filename already exist on the
     * project.
     * 
     * @param theProject
     * @param theProjectTargetPath
     * @param srcPaths
     * @return the already existing target files
     */
    protected static IFile [] findPathCollisions(IProject theProject, IPath theProjectTargetPath, IPath [] srcPaths) {
        ArrayList collisions = new ArrayList();
        for ( int i = 0; i < srcPaths.length; i++ ) {
            IPath srcLibPath = srcPaths[i];
            // only do if the source file exists
            if( srcLibPath.toFile().exists() ) {
                String srcBaseLibFilepath = srcLibPath.lastSegment();
                IPath tgtPath = theProjectTargetPath.append(srcBaseLibFilepath);
                // This uses the same target rule as installLibrary: the project file named by the
                // target folder plus the source's last segment.
                IFile targetFile = theProject.getFile(tgtPath);
                if (targetFile.exists()) {
                    collisions.add(targetFile);
                }
            }
        }
        return (IFile []) collisions.toArray(new IFile [ collisions.size() ]);
    }
    
}
