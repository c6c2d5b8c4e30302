package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.hibernate.eclipse.nature.HibernateNature;

/**
 * Utility class that can install our hibernate libs and tools into a project.
 * Supports different versions of Hibernate.
 */
public class HibernateProjectInstaller extends HibernateInstallerSupport
{
	/**
	 * Nature id defined by the Hibernate Tools plugin, used for both install and removal.
	 */
	public static final String HIBERNATE_TOOLS_NATURE_ID = HibernateNature.ID;
	/**
	 * Read once from the plugin preferences when the class is initialized. Later preference
	 * changes only apply if this field is assigned again.
	 */
	public static boolean DEFAULT_INSTALL_HIBTOOLS_NATURE = Boolean.valueOf( HibernateCore.getDefault().getPluginPreferences().getBoolean( "com.privavik.eclipse.hibernate.installHTNature" ) ).booleanValue();

	/**
	 * Means to add the Hibernate Mapper Nature to the requested
	 * project.
	 * 
	 * @param theProject
	 * @param theProgressMonitor
	 * 
	 * @return The install status.
	 */
	
	public static IStatus installNature( IProject theProject, IProgressMonitor theProgressMonitor ) {
		// Whether the Hibernate Tools nature is added depends on DEFAULT_INSTALL_HIBTOOLS_NATURE.
		return installNature( theProject, DEFAULT_INSTALL_HIBTOOLS_NATURE, theProgressMonitor );
	}

	
	/**
	 * Means to add the Hibernate Mapper Nature (and possibly Hibernate Toolz Nature)
	 * to the requested project.
	 * 
	 * @param theProject
	 * @param includeHibernateToolsNature
	 * @param theProgressMonitor
	 * @return The install status.
	 */
	public static IStatus installNature( IProject theProject, boolean includeHibernateToolsNature, IProgressMonitor theProgressMonitor ) {
		// The mapper nature always goes first. The tools nature is only attempted when that did
		// not fail, and its status then becomes the returned status.
		IStatus status = basicInstallNature( theProject, "com.privavik.eclipse.hibernate.hibernatenature", theProgressMonitor ); //$NON-NLS-1$
		if( includeHibernateToolsNature && status != null && status.getSeverity() != IStatus.ERROR )		
			status = installHibernateToolsNature( theProject, theProgressMonitor );
		return status;		
	}
	
	/**
	 * If the Project does not already have a Hibernate Toolz Nature,
	 * add the nature to the Project.
	 * 
	 * @param theProject
	 * @param theProgressMonitor
	 * 
	 * @return The install status.
	 */
	public static IStatus installHibernateToolsNature( IProject theProject, IProgressMonitor theProgressMonitor ) {
		IStatus status = null;
		boolean hasHTNature = false;		
		
		// A CoreException, such as from a closed or missing project, counts as not having the
		// nature, so an add is attempted.
		try {
			hasHTNature = theProject.hasNature( HIBERNATE_TOOLS_NATURE_ID );
		} catch( CoreException ce ) {
		}
		
		if( !hasHTNature ) {
			status = basicInstallNature( theProject, HIBERNATE_TOOLS_NATURE_ID, theProgressMonitor );
		} else {
			status = Util.getOKStatus();
		}
		
		return status;
	}
	
	/**
	 * This method adds the indicated nature to the requested Project.
	 * 
	 * @param theProject Project to add the nature to.
	 * @param theNature Nature to add.
	 * @param theProgressMonitor
	 * 
	 * @return The status of the add request.
	 */
	static IStatus basicInstallNature( IProject theProject, String theNature, IProgressMonitor theProgressMonitor ) {
		// Only a CoreException from addNatures gives an error status. Anything else thrown
		// propagates to the caller.
		IStatus status = Util.getOKStatus();
		
		try {
			J2EEProjectUtil.addNatures( new String[] { theNature }, theProject, theProgressMonitor );
		} catch( CoreException ce ) {
			status = new Status( IStatus.ERROR, 
								 "com.privavik.eclipse.j2eedt.core", //$NON-NLS-1$
								 0, 
								 MessageFormat.format( Messages.HibernateProjectInstaller_error_adding_nature_to_project, 
									     				new Object[] { theNature, theProject.getName() } ), ce );
		}
		
		return status;
	}	
	

	/**
	 * Uninstalls the hibernate natures from the project.
	 * @param theProject IProject
	 */
	public static void uninstallNature( IProject theProject )
	{
		// Removes both the mapper nature and the Hibernate Tools nature, with no progress monitor.
		J2EEProjectUtil.removeNature( "com.privavik.eclipse.hibernate.hibernatenature", theProject, null ); //$NON-NLS-1$
		J2EEProjectUtil.removeNature( HibernateNature.ID, theProject, null );
	}

	
	/**
	 * Installs the libraries listed for the project (from prefs) into the project for the
	 * specified hibernate library target version (from prefs e.g. 3.0 or 2.1) into the selected
	 * project path.
	 * @param theProject IProject
	 * @param theVersion Hibernate Library Version string
	 * @param theProjectTargetPath Project path where project
	 * library JARs are installed.
	 * @param updateClasspath If true, classpath is updated with new libs.
	 * @param overwriteExisting If true, will overwrite existing JARs.
	 * @param theProgressMonitor IProgressMonitor monitor
	 * @return Returns status.
	 */
	public static IStatus installLibs( IProject theProject, String theVersion, IPath theProjectTargetPath, boolean overwriteExisting, boolean updateClasspath, IProgressMonitor theProgressMonitor )
	{
		// overwriteExisting comes before updateClasspath in the parameter list. Each library
		// failure is recorded, and the remaining libraries are still installed.
		IStatus result = null;
		ArrayList statuses = new ArrayList(  );
		ArrayList addedJarPaths = new ArrayList(  );
		IProject project = theProject;
		IPath[] srcLibPaths = getHibernateJarLibraryPaths( theVersion );
		// One unit per library plus 10 for the classpath step. For example, 4 jars gives 14 units.
		int workTotal = srcLibPaths.length + 10;
		theProgressMonitor.beginTask( Messages.HibernateProjectInstaller_taskname_installing, workTotal );
		try
		{
			for( int i = 0; i < srcLibPaths.length; i++ )
			{
				IPath srcLibPath = srcLibPaths[i];
				theProgressMonitor.subTask( Util.format( Messages.HibernateProjectInstaller_taskname_installing, srcLibPath.lastSegment() ) );
				// The result is an IPath for a jar that was installed, an IStatus for a failure
				// such as an overwrite collision, or null with nothing to record.
				Object pathOrStatus = installLibrary( project, srcLibPath, theProjectTargetPath, overwriteExisting, theProgressMonitor );
				theProgressMonitor.worked( 1 );
				if( null != pathOrStatus )
				{
					// if we have a path in result object, add to classpath
					if( pathOrStatus instanceof IPath )
					{
						IPath resultPath = (IPath)pathOrStatus;
						addedJarPaths.add( resultPath );
					}
					else
					{
						// its an error status, could be overwrite collision, etc.
						statuses.add( pathOrStatus );
					}
				}
			}
			// add to classpath if option set
			installClassPathEntry(project, addedJarPaths, updateClasspath, theProgressMonitor);
			// installClassPathEntry only gets jars installed by this call, not ones that were
			// already present.
			theProgressMonitor.worked( 10 );
		}
		finally
		{
			// done() runs even when installation throws. In that case the exception propagates and
			// no status is returned.
			theProgressMonitor.done();
		}
		if( statuses.isEmpty() )
		{
			result = Util.getOKStatus();
		}
		else
		{
			// Every per-library error is wrapped under one summary message.
			result = new MultiStatus( "com.privavik.eclipse.hibernate", 0, (IStatus [])statuses.toArray( new IStatus[statuses.size()] ), Messages.HibernateProjectInstaller_error_unable_populate_libraries, null ); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Finds the libraries that might "collide" with libraries that already exist.
	 * Returns any files that already exist with the same path as a library that
	 * will be installed.
	 * @param theProject IProject
	 * @param theVersion Hibernate version string
	 * @param theProjectTargetPath Project library installation path.
	 * @return Returns a list of colliding files.
	 */
	public static IFile[] findLibCollisions( IProject theProject, String theVersion, IPath theProjectTargetPath )
	{
		// Uses the same version mapping to preference key as installLibs, so it reports the exact
		// target paths that installLibs would write.
		IPath[] srcLibPaths = getHibernateJarLibraryPaths( theVersion );
		return findPathCollisions( theProject, theProjectTargetPath, srcLibPaths );
	}


	/**
	 * Returns an IPath[] array of all of the expanded library
	 * paths for the selected hibernate version.
	 * @param version Hibernate version string
	 * @return Returns array of library paths.
	 */
	public static IPath[] getHibernateJarLibraryPaths( String version )
	{
		IPath[] result = (IPath[])null;
		String prefKey;
		// Only "2.1" and "3.0" are matched exactly. Any other value, including null, uses the
		// me.libpath31 preference.
		if( "2.1".equals( version ) ) //$NON-NLS-1$
			prefKey = "me.libpath"; //$NON-NLS-1$
		else if( "3.0".equals( version ) ) //$NON-NLS-1$
			prefKey = "me.libpath3"; //$NON-NLS-1$
		else
			prefKey = "me.libpath31"; //$NON-NLS-1$
		String[] pathStrings = HibernateCore.getDefault().getExpandedSystemDataStrings( 
				HibernateCore.getDefault().getPreferenceStore().getString( prefKey ) );
		// A null or empty preference gives a zero-length array, never null, so callers can loop
		// without checks.
		if( !Util.isNullOrEmpty( pathStrings ) )
		{
			result = new Path[pathStrings.length];
			for( int i = 0; i < pathStrings.length; i++ )
			{
				result[i] = new Path( pathStrings[i] );
			}
			return result;
		}
		result = new Path[0];
		return result;
	}
	
}
