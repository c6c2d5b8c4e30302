package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;

/**
 * Java project specific utilities
 */
public class JavaMetaUtils 
{
	/**
	 * Used as a format pattern with the entered name as its argument.
	 */
	public static String WARNING_DEFAULT_PACKAGE = Messages.JavaMetaUtils_warning_default_package;
	/**
	 * Checks if selected object is a project with Java nature
	 * @param theProject the object to checking
	 * @return true if project has Java nature
	 */
	static public boolean isJavaIProject( IResource theProject)
	{
		boolean result = false;
		if( theProject != null && theProject.getType() == IResource.PROJECT)
		{
			try
			{
				IProject prj = (IProject)theProject;
				// Any failure from hasNature() is swallowed, so such a project is reported as not
				// Java.
				result = prj.hasNature( JavaCore.NATURE_ID);
			}
			catch( Exception e){}
		}
		return result;
	}//end of method isJavaIProject

	/**
	 * Validate method name
	 * @param name name to validate
	 * @return true if name is valid or false if it isn't
	 */
	public static boolean validateMethodName( String name) {
		return JavaConventions.validateMethodName( name).isOK();
	}

	/**
	 * Validate java type name
	 * @param name name to validate
	 * @return true if name is valid or false if it isn't
	 */
	public static boolean validateJavaTypeName( String name) {
		return JavaConventions.validateJavaTypeName( name).isOK();
	}
	
	/**
	 * Validate package name
	 * @param name name to validate
	 * @return true if name is valid or false if it isn't
	 */
	public static boolean validatePackageName( String name) {
		return JavaConventions.validatePackageName( name).isOK();
	}
	
	/**
	 * Validate field name
	 * @param name name to validate
	 * @return true if name is valid or false if it isn't
	 */
	public static boolean validateFieldName( String name) {
		return JavaConventions.validateFieldName( name).isOK();
	}
	
	public static IStatus validateNewClassName(String trimmedName) {
		String currTypeName= null;
		// full package name entered
		IStatus packStatus;
		// The input is split at the last dot: "com.acme.Foo" gives package "com.acme" and type
		// "Foo". "com." gives an empty type name, which fails validation.
		int packageNameEnd= trimmedName.lastIndexOf('.');
		if (packageNameEnd == -1) {
			currTypeName= trimmedName;
			// No dot means the default package. That is a warning, not an error, so the name is
			// still accepted.
			packStatus= new StatusInfo(IStatus.WARNING, Util.format( WARNING_DEFAULT_PACKAGE, trimmedName));
		} else {
			packStatus= JavaConventions.validatePackageName(trimmedName.substring(0, packageNameEnd));
			currTypeName= trimmedName.substring(packageNameEnd + 1);
		}
		IStatus typeStatus= JavaConventions.validateJavaTypeName(currTypeName);
		// The more severe of the package and type statuses is returned. The package warning is
		// lost when the type name is invalid.
		return StatusUtil.getMoreSevere(packStatus, typeStatus);
	}
	
	/**
	 * Given a JavaIProject string, return a JavaCore Project reference
	 * @param theProjectName
	 * @return a JavaCore Project reference, null if can't find a match
	 */
	public static IJavaProject getJavaProject( String theProjectName)
	{
		IProject project = ProjectUtil.getProject( theProjectName);
		return getJavaProject( project);
	}//end getJavaProject( String)


	/**
	 * Given a IProject reference, return a JavaCore Project reference
	 * @param theProject a IProject reference
	 * @return An IJavaProject, null if can't find a match
	 */
	public static IJavaProject getJavaProject( IProject theProject)
	{
		return getJavaProject(theProject, false); //not using cache
	}//end method getJavaProject

	public static IJavaProject getJavaProject( IProject theProject, boolean useCachedVersion)
	{
		IJavaProject result = null;
		if( theProject == null)
		{
			result = null;
		}//end if
		else if (useCachedVersion)
		{
			// This takes the model's handle for the project without listing the Java projects.
			result = JavaModelManager.getJavaModelManager().getJavaModel().getJavaProject(theProject); //this is from the cache
		}
		else//search the Java projects of the model
		{	
			try
			{
				// Scans the model's current Java projects. The result is null when none wraps
				// theProject or the model cannot be read.
				IJavaProject[] javaProjects = JavaModelManager.getJavaModelManager().getJavaModel().getJavaProjects();
				int len = javaProjects.length;
				for( int i=0; i < len; i++)
				{
					IJavaProject javaProject = javaProjects[i];
					if( theProject.equals( javaProject.getProject()))
					{
						result = javaProject;
						break;
					}//end if
				}//end for
			}
			catch( JavaModelException e){} // return null
		}//end else
		return result;
	}//end method getJavaProject( IProject, boolean)	


	/**
	 * Returns the <code>IJavaProject</code>s of the workspace.
	 * @return the Java projects, an empty array if none are found
	 */
	public static IJavaProject[] getJavaProjects()
	{
		IJavaProject[] projects = (IJavaProject[])null;

		try
		{
			// get workspace
			IWorkspace workspace = Util.getWorkspace();

			// get model
			IJavaModel javaModel = JavaCore.create( workspace.getRoot());

			// get java projects
			projects = javaModel.getJavaProjects();
		}//end try
		catch( JavaModelException e)
		{
		}

		// Never null. A model failure yields an empty array, as does a workspace without Java
		// projects.
		return projects != null ? projects : new IJavaProject[0];
	}//end of method getJavaProjects


	/**
	 * Returns the number of <code>IJavaProject</code>s in the workspace.
	 * @return The number of <code>IJavaProject</code>s in the workspace.
	 */
	public static int getJavaProjectCount()
	{
		return getJavaProjects().length;
	}//end of method getJavaProjectCount


	/**
	 * Returns <code>true</code> if there is at least one <code>IJavaProject</code> in
	 * the workspace.
	 * @return <code>true</code> if there is at least one <code>IJavaProject</code> in
	 *  		  the workspace, otherwise <code>false</code>
	 */
	public static boolean hasJavaProjects()
	{
		if( getJavaProjectCount() > 0)
			return true;
		return false;
	}//end of method hasJavaProjects


	/**
	 * Returns <code>IJavaProject</code>s containing the specified nature.
	 * @param theNatureId The associated nature id.
	 * @return <code>IProject</code>s The associated <code>IProject</code>s, 
	 * 		   empty array if none was found.
	 */
	public static IJavaProject[] getJavaProjectsWithNature( String theNatureId)
	{
		return getJavaProjectsWithNatureFilter( theNatureId, true);
	}//end method getJavaProjectsWithNature


	/**
	 * Returns <code>IJavaProject</code>s without the specified nature.
	 * @param theNatureId The associated nature id.
	 * @return <code>IProject</code>s The associated <code>IProject</code>s, 
	 * 		   empty array if none was found.
	 */
	public static IJavaProject[] getJavaProjectsWithoutNature( String theNatureId)
	{
		return getJavaProjectsWithNatureFilter( theNatureId, false);
	}//end method getJavaProjectsWithoutNature


	public static IJavaProject[] getJavaProjectsWithNatureFilter( String theNatureId, boolean includeNature)
	{
		IJavaProject[] projects = getJavaProjects();

		if( projects.length == 0)
		{
			return projects;
		}//end of if

		List list = new ArrayList( projects.length);
		for( int i=0; i < projects.length; i++)
		{
			try
			{
				// A project whose nature check throws is left out of both the "with" and the
				// "without" results.
				boolean hasNature = projects[i].getProject().hasNature( theNatureId);
				if( includeNature && hasNature)
				{
					list.add( projects[i]);
				}//end if
				else if( !includeNature && !hasNature)
				{
					list.add( projects[i]);
				}//end else
			}
			catch( CoreException e){}
		}//end of for

		return list.isEmpty() ? new IJavaProject[0] : (IJavaProject[])list.toArray( new IJavaProject[list.size()]);
	}//end method getJavaProjectsWithNatureFilter(String, boolean)


	/**
	 * Returns an array of <code>IProject</code> that are associated to an array 
	 * of <code>IJavaProject</code>.
	 * @param jprojects An array of java projects to transform.
	 * @return <code>IProject</code> that are associated to a specific 
	 * 		   array of <code>IJavaProject</code>s.
	 */
	public static IProject[] javaProjects2IProjects( IJavaProject[] jprojects)
	{
		// A null input yields an empty array. Null members of the input are not allowed.
		IProject[] result = new IProject[jprojects != null ? jprojects.length : 0];
		for( int i=0; i < result.length; i++)
		{
			result[i] = jprojects[i].getProject();
		}//end of for

		return result;
	}//end method javaProjects2IProjects

	/**
	 * Gets the class name without package
	 * @param qualifiedClassname the full-qualified class name
	 * @return the base class name without package info
	 */
	public static String getBaseClassname( String qualifiedClassname)
	{
		// "java.util.Map" gives "Map". A name without a dot is returned unchanged.
		int i = qualifiedClassname.lastIndexOf( '.');
		if( i == -1)
		{
			return qualifiedClassname;
		}
		else
		{
			return qualifiedClassname.substring( i + 1);
		}
	}//end of method getBaseClassname
	
	/**
     * <p>
     * Returns the package name from the given string. 
     * </p>
     * @param qualifiedClassname the qualified class name. this cannot be null
     * @return the java package name.
     */
    public static String getPackageName( String qualifiedClassname)
    {
        int i = qualifiedClassname.lastIndexOf( '.');
        // A name without a dot belongs to the default package and gives "". "a.b.C" gives "a.b".
        String result ="";
        
        if( i != -1)
        {
            result = qualifiedClassname.substring( 0, i );
        }
        
        return result;
    }
    
	/**
	 * Return the library path for a specific global library, e.g.
	 * org.eclipse.jdt.USER_LIBRARY/HTClient
	 * @param theLibraryName
	 * @return A global library path for Java projects.
	 */
	public static IClasspathEntry[] getCleanCPEntries( List theEntries, IJavaProject theJavaProject)
	{
		// An entry whose kind and path an earlier one already has is dropped, e.g. a user library
		// added again; the first keeps its place.
		List result = new ArrayList();
		for( int i=0; i < theEntries.size(); i++)
		{
			IClasspathEntry entry = (IClasspathEntry) theEntries.get( i);
			boolean seen = false;
			for( int j=0; j < result.size() && !seen; j++)
			{
				IClasspathEntry kept = (IClasspathEntry) result.get( j);
				seen = kept.getEntryKind() == entry.getEntryKind() && kept.getPath().equals( entry.getPath());
			}
			if( !seen)
			{
				result.add( entry);
			}
		}
		return (IClasspathEntry[]) result.toArray( new IClasspathEntry[ result.size()]);
	}//end method getCleanCPEntries

	public static IPath getUserLibraryPath( String theLibraryName)
	{
		// "HTClient" gives the container path "org.eclipse.jdt.USER_LIBRARY/HTClient".
		return new Path( "org.eclipse.jdt.USER_LIBRARY").append( theLibraryName); //$NON-NLS-1$
	}//end method getUserLibraryPath


	/**
	 * Returns source package fragments roots.
	 * @param theJavaProject An Java project reference to
	 *        retrieve source package fragment roots from.
	 * @return An empty array if none found.
	 */
	public static IPackageFragmentRoot[] getSourcePackageFragmentRoots( IJavaProject theJavaProject)
	{
		// theJavaProject must not be null. A model failure yields an empty array instead of
		// throwing.
		List rootList = new ArrayList();
		try
		{
			IPackageFragmentRoot[] roots = theJavaProject.getPackageFragmentRoots();
			for( int i=0; i < roots.length; i++)
			{
				IPackageFragmentRoot root = roots[i];
				if( root.getKind() == IPackageFragmentRoot.K_SOURCE)
				{
					rootList.add( root);
				}//end of if
			}//end of for
		}
		catch( JavaModelException e){}

		return (IPackageFragmentRoot[])rootList.toArray( new IPackageFragmentRoot[rootList.size()]);
	}//end method getSourcePackageFragmentRoots

	public static IPath[] getSourcePackageFragmentRootPaths( IJavaProject theJavaProject)
	{
		IPackageFragmentRoot[] roots = getSourcePackageFragmentRoots( theJavaProject);
		if(( roots == null) || ( roots.length == 0))
		{
			return new IPath[0];
		}//end of if
		else
		{
			IPath[] result = new IPath[roots.length];
			for( int i=0; i < roots.length; i++)
			{
				// Paths are project-relative, e.g. "src", unlike the full paths returned below.
				result[i] = (roots[i]).getResource().getProjectRelativePath();
			}//end of for
			return result;
		}//end of else
	}//end method getSourcePackageFragmentRootPaths


	/**
	 * Returns the full paths of the source package fragment roots of the
	 * specified project.
	 * @param theJavaProject Java project to retrieve paths from.
	 * @return An empty array if none were found.
	 */
	public static IPath[] getSourcePackageFragmentRootFullPaths( IJavaProject theJavaProject)
	{
		IPackageFragmentRoot[] roots = getSourcePackageFragmentRoots( theJavaProject);
		if(( roots == null) || ( roots.length == 0))
		{
			return new IPath[0];
		}//end of if
		else
		{
			IPath[] result = new IPath[roots.length];
			for( int i=0; i < roots.length; i++)
			{
				// Full workspace paths, e.g. "/MyProj/src". These can be prefix-compared with
				// other resource full paths.
				result[i] = (roots[i]).getResource().getFullPath();
			}//end of for
			return result;
		}//end of else
	}//end method getSourcePackageFragmentRootFullPaths


	/**
	 * Returns the names of the various source package fragment root for 
	 * a specified project.
	 * @param theJavaProject A Java project reference.
	 * @return An empty array if none fund that is sorted alphabetically
	 * 		   from the root name.
	 */
	public static String[] getSourcePackageFragmentRootNames( IJavaProject theJavaProject)
	{
		IPackageFragmentRoot[] roots = getSourcePackageFragmentRoots( theJavaProject);
		if(( roots == null) || ( roots.length == 0))
		{
			return new String[0];
		}//end of if
		else
		{
			String[] result = new String[roots.length];
			for( int i=0; i < roots.length; i++)
			{
				result[i] = (roots[i]).getElementName();
			}//end of for
			// Sorted by name, so the order can differ from the classpath order.
			Arrays.sort( result);
			return result;
		}//end of else
	}//end method getSourcePackageFragmentRootNames


	/**
	 * Checks if resource is a source package fragment root
	 * @param theJavaProject A Java project to check against
	 * @param srcPath Resource path relative to the project
	 * @return <code>true</code> if the resource is a source package
	 * 		   fragment root, otherwise any other case will return <code>false</code>
	 */
	public static boolean isSourcePackageFragmentRoot( IJavaProject theJavaProject, IPath srcPath)
	{
		if( srcPath == null)
		{
			return false;
		}//end of if
		boolean result = false;
		IPath[] paths = getSourcePackageFragmentRootPaths( theJavaProject);
		for( int i=0; i < paths.length && !result; i++)
		{
			IPath path = paths[i];
			// srcPath must be project-relative to match: "src" matches, "/MyProj/src" never does.
			result = srcPath.equals( path);
		}//end of for
		return result;
	}//end method isSourcePackageFragmentRoot


	/**
	 * Check to confirm that the <code>theResourcePath</code> is on the classpath.  If the
	 * Java nature has been added, then it simply checks the location of whether the 
	 * resource falls under the source directory.
	 * @param thePrj The resource project
	 * @param theResourcePath The resource path
	 * @return <code>true</code> if the path is a source, otherwise <code>false</code>
	 */
	public static boolean isOnClasspath( IProject thePrj, IPath theResourcePath)
	{	
		if( thePrj == null)
		{
			return false;
		}//end of if
		else if( theResourcePath == null)
		{
			return false;
		}//end of else if
		
		IJavaProject javaPrj = Util.getJavaProject( thePrj);
		if( javaPrj == null)
		{
			/* No java nature */
			return false;
		}//end of if
		
		IPath prjFullPath = thePrj.getFullPath();
		// theResourcePath must be a full workspace path, like the source root paths it is compared
		// with.
		if( !prjFullPath.isPrefixOf( theResourcePath))
		{
			/* The given path might not be in the given project at all. */
			return false;
		}//end of if
		
		
		IPath[] srcPaths = getSourcePackageFragmentRootFullPaths( javaPrj);
		boolean result = false;
		// Only the project path itself counts here. A file under a Java project without source
		// roots is reported as off the classpath.
		if(( srcPaths.length == 0) && (( theResourcePath.segmentCount() - prjFullPath.segmentCount()) == 0))
		{
			/* Set result to true if given path equals the project 
			 * Project has a java nature but no source folder 
			 */
			result = true;
		}//end of if
		
		for( int i=0; i < srcPaths.length && !result; i++)
		{
			/* Set result to true if it finds as prefix in the source path. */
			IPath srcPath = srcPaths[i];
			// Prefix match: source root "/P/src" covers "/P/src/a/B.java" and any depth below it.
			result = srcPath.isPrefixOf( theResourcePath);
		}//end of for
		
		return result;
	}//end method isOnClasspath


	/**
	 * Checks whether the classpath container with the given id is on the raw classpath.
	 * @param theProject The Java project
	 * @param theContainerId The container id
	 * @return <code>true</code> if the container is on the classpath, otherwise <code>false</code>
	 */ 
	public static boolean isContainerOnClasspath( IJavaProject theProject, String theContainerId)
	{
		IPath containerId = new Path( theContainerId);
		try
		{
			IClasspathEntry[] cpEntries = theProject.getRawClasspath();
			for( int i=0; i < cpEntries.length; i++)
			{
				IClasspathEntry entry = cpEntries[i];
				if( entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
				{
					IPath path = entry.getPath();
					// The whole path is compared, so id "org.eclipse.jdt.USER_LIBRARY" does not
					// match an entry "org.eclipse.jdt.USER_LIBRARY/HTClient". Only container
					// entries of the raw classpath are checked.
					if( path.equals( containerId))
					{
						return true;
					}
				}//end if
			}//end for
		}//end try
		catch( JavaModelException ex)
		{
			PrivavikPlugin.getLocalDefault().log( ex);
			// Return false if Java exception.
		}//end catch
		return false;
	}//end method isContainerOnClasspath


	public static boolean isOutputFolder( IProject thePrj, IPath theResourcePath)
	{	
		if( thePrj == null)
		{
			return false;
		}//end of if
		else if( theResourcePath == null)
		{
			return false;
		}//end of else if
		
		IJavaProject javaPrj = Util.getJavaProject( thePrj);
		
		if( javaPrj == null)
		{
			/* No java nature */
			return false;
		}//end of if
		
		// Output paths are full workspace paths, e.g. "/P/bin". Any resource below one of them
		// counts, not only the folder itself.
		IPath[] paths = getOutputDirectoryPaths( javaPrj);
		for( int i=0; i < paths.length; i++)
		{
			IPath path = paths[i];
			if( path.isPrefixOf( theResourcePath))
			{
				return true;
			}
		}//end for
		return false;
	}//end method isOutputFolder


	/**
	 * Compiles a list of output directory paths within a project.
	 * @return An array of <code>IPath</code>s.
	 */
	public static IPath[] getOutputDirectoryPaths( IJavaProject theJavaProject)
	{
		List outpaths = new ArrayList();
		try
		{
			// The project's default output comes first, then any per-entry output locations.
			// Duplicates are possible. On failure, the paths collected so far are still returned.
			IPath outpath = theJavaProject.getOutputLocation();
			outpaths.add( outpath);

			IClasspathEntry[] classpaths = theJavaProject.getRawClasspath();
			if( classpaths.length > 0)
			{
				for( int i=0; i < classpaths.length; i++)
				{
					IClasspathEntry classpath = classpaths[i];
					IPath outpath2 = classpath.getOutputLocation();
					if( outpath2 != null)
					{
						outpaths.add( outpath2);
					}
				}//end for
			}//end if
		}
		catch( Exception e)
		{
			CommonCore.getDefault().log( "Error collecting output paths", e);
		}//end catch

		return (IPath[])outpaths.toArray( new IPath[outpaths.size()]);
	}//end method getOutputDirectoryPaths

	/**
	 * Makes a path that is relative to the source code folder
	 * @param thePrj the resource project
	 * @param theResourcePath the resource path
	 * @return the relative path, or <code>theResourcePath</code> if it is not on the classpath
	 */
	public static IPath makeClasspathRelative( IProject thePrj, IPath theResourcePath)
	{
		// This returns the input unchanged when the project is null, has no Java project, or the
		// path lies outside its source roots.
		if( !isOnClasspath( thePrj, theResourcePath))
		{
			return theResourcePath;
		}
		
		IJavaProject javaPrj = Util.getJavaProject( thePrj);
		IPath prjFullPath = thePrj.getFullPath();
		IPath[] srcPaths = getSourcePackageFragmentRootFullPaths( javaPrj);
		if(( srcPaths.length == 0) && (( theResourcePath.segmentCount() - prjFullPath.segmentCount()) > 0))
		{
			/* Project has a java nature but no source folder */
			return theResourcePath.removeFirstSegments( prjFullPath.segmentCount());
		}//end of if
		
		// The first source root that prefixes the path wins: "/P/src/a/B.java" under "/P/src"
		// gives "a/B.java".
		for( int i=0; i < srcPaths.length; i++)
		{
			IPath srcPath = srcPaths[i];
			if( srcPath.isPrefixOf( theResourcePath))
			{
				return theResourcePath.removeFirstSegments( srcPath.segmentCount());
			}
		}//end for
		return theResourcePath;
	}//end method makeClasspathRelative

	
	/**
	 * Find Java type in a project.
	 * @param theProject The Java project to look for the type.
	 * @param theFullQualifiedTypeName The full qualified class name.
	 * @return <code>IJavaElement</code> is a compilation unit, <code>null</code> if not found
	 * or unable to determine if it is a compilation unit.
	 */
	public static IJavaElement getCompilationUnit( IJavaProject theProject, String theFullQualifiedTypeName)
	{
		// A null project or a model failure yields null.
		if( theProject == null)
		{
			return null;
		}//end if
		
		IJavaElement javaElement = null;
		try
		{
			IType type = theProject.findType( theFullQualifiedTypeName);
			javaElement = type != null ? type.getCompilationUnit() : null;
			if( javaElement != null && javaElement.getElementType() != IJavaElement.COMPILATION_UNIT)
				javaElement = null;
		}
		catch( JavaModelException e){}
		
		return javaElement;
	}//end of method getCompilationUnit
	
	
	/**
	 * Checks whether a compilation unit for the type can be found in the project.
	 * @param theProject The Java project to look for the type.
	 * @param theFullQualifiedTypeName The full qualified class name.
	 * @return <code>true</code> if the compilation unit can be found in the project,
	 * otherwise <code>false</code>.
	 */
	public static boolean hasCompilationUnit( IJavaProject theProject, String theFullQualifiedTypeName)
	{
		IJavaElement javaElement = getCompilationUnit( theProject, theFullQualifiedTypeName);
		if( javaElement != null)
		{
			return true;
		}
		return false;
	}//end method hasCompilationUnit
	
	

	/**
	 * The compiler compliance level of the project, as Util.getCompilerLevel reads it.
	 */
	public static String getCompilerLevel(IProject theProject) {
		return Util.getCompilerLevel(theProject);
	}

	/**
	 * Whether the project compiles at Java 5 or a later level (annotations, generics).
	 */
	public static boolean isJava5OrHigher(IProject theProject) {
		String level = getCompilerLevel(theProject);
		return level != null && JavaCore.compareJavaVersions(level, JavaCore.VERSION_1_5) >= 0;
	}

	/**
	 * Sets the project's own compliance, source and class file levels to the given level.
	 */
	public static void setCompilerLevel(IProject theProject, String theCompilerLevel) throws CoreException {
		IJavaProject javaProject = JavaCore.create(theProject);
		java.util.Map<String, String> options = javaProject.getOptions(false);
		org.eclipse.jdt.core.JavaCore.setComplianceOptions(theCompilerLevel, options);
		javaProject.setOptions(options);
	}
}//end class JavaMetaUtils
