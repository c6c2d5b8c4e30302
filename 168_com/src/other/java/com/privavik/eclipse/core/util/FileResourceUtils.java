package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IFileEditorInput;

/**
 * Tool to manage Java Elements
 */
public class FileResourceUtils 
{
	/**
	 * Returns the source folder from a project
	 * @param theJavaProject the project to look for the source folder
	 * @return the full path of the source code folder
	 */
	static public String getSrcPath( IJavaProject theJavaProject)
	{
		// Only the first source entry of the raw classpath is returned, as a workspace path such
		// as "/MyProj/src". Null means there is no source entry or the classpath could not be
		// read; in the latter case the error is logged.
		try
		{
			List cp = Arrays.asList( theJavaProject.getRawClasspath());
			Iterator i = cp.iterator();
			while( i.hasNext())
			{
				IClasspathEntry c = (IClasspathEntry)i.next();
				if( c.getEntryKind() == IClasspathEntry.CPE_SOURCE)
				{
					return c.getPath().toString();
				}
			}
		}
		catch( Exception e)
		{
			CommonCore.getDefault().log( "Error", e);  //$NON-NLS-1$
		}
		return null;
	}//end of method getSrcPath

	/**
	 * Returns <code>true</code> if <code>typeName</code> class already exists in 
	 * <code>theJavaProject</code>
	 * @param theJavaProject the java project to analyze
	 * @param typeName the name of a type in this project
	 * @return <code>true</code> if <code>typeName</code> class already exists in 
	 * <code>theJavaProject</code>, otherwise <code>false</code>
	 */
	static public boolean classExist( IJavaProject theJavaProject, String typeName)
	{
		boolean result = false;
		try
		{
			// A null or empty name short-circuits to false without asking the model. A lookup
			// failure is logged and also yields false.
			result = Util.isNullOrEmpty( typeName) ? false : theJavaProject.findType( typeName) != null;
		}
		catch( Exception e)
		{
			CommonCore.getDefault().log( "Error", e);  //$NON-NLS-1$
		}
		return result;
	}//end of method classExist

	/**
	 * Returns <code>true</code> if the specified file exists within the given project.
	 * 
	 * @param oProject an instance of org.eclipse.core.resources.IProject
	 * @param oFile an instance of org.eclipse.core.runtime.IPath used to specify
	 * project relative paths
	 * @return <code>true</code> If the specified file exists. <code>oProject</code>
	 * or <code>oFile</code>  cannot be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException if either oProject or oFile are of an
	 * an unexpected type.
	 */
	public static boolean fileExist(Object oProject, Object oFile)
	{
		// A null file returns false before the project type is checked. A null project with a
		// non-null file fails the instanceof test and throws.
		if( oFile == null)
		{
			return false;
		}//end of if
		else if( !( oProject instanceof IProject ))
		{
			throw new IllegalArgumentException( "Project must be an instance of org.eclipse.core.resources.IProject" ); //$NON-NLS-1$
		}//end of else
		else if( !( oFile instanceof IPath ))
		{
			throw new IllegalArgumentException( "File must be an instance of org.eclipse.core.runtime.IPath" ); //$NON-NLS-1$
		}//end of else

		IProject project = (IProject)oProject;
		IPath file = (IPath)oFile;

		// The "./" prefix stops the path from starting with a separator, so project.exists()
		// resolves it against the project.
		if( file.isAbsolute())
		{
			file = new Path( new StringBuffer( "./" ).append( file ).toString()); //$NON-NLS-1$
		}//end of if
			
		return project.exists( file );
	}
	
	/**
	 * Determines the Java element to start from: the selection, then the
	 * active editor input, then the first project of the workspace.
	 */
    protected IJavaElement getInitialJavaElement( IStructuredSelection selection) 
    {
        // Fallback order: the selection's adapter, then the nearest enclosing resource that
        // adapts, then the active editor input, then the first workspace project. The result is
        // null only when all of these fail, e.g. an empty workspace.
        IJavaElement jelem= null;
        if (selection != null && !selection.isEmpty()) 
        {
            Object selectedElement= selection.getFirstElement();
            if (selectedElement instanceof IAdaptable) 
            {
                IAdaptable adaptable= (IAdaptable) selectedElement;
                
                jelem= (IJavaElement) adaptable.getAdapter(IJavaElement.class);
                
                if (jelem == null) 
                {
                    IResource resource= (IResource) adaptable.getAdapter(IResource.class);
                    // The workspace root is excluded because the upward walk below stops only at a
                    // project, and the root has no enclosing project.
                    if (resource != null && resource.getType() != IResource.ROOT) 
                    {
                        while (jelem == null && resource.getType() != IResource.PROJECT) 
                        {
                            resource= resource.getParent();
                            jelem= (IJavaElement) resource.getAdapter(IJavaElement.class);
                        }
                        if (jelem == null) 
                        {
                            // The walk reached the project without finding an adapter, so a handle
                            // is built for that project directly.
                            jelem= JavaCore.create(resource); // java project
                        }
                    }                 
                }
            }
        }
        if (jelem == null) 
        {
            jelem= EditorUtility.getActiveEditorJavaInput();
        }
        if (jelem == null) 
        {
            IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
            IProject[] projects= root.getProjects();
            
	        if (projects.length > 0) 
	        {
	        	jelem= JavaCore.create( projects[0]); // java project
	        } 
        }
        return jelem;
    }
  
    /**
     * Returns <code>true</code> if the file of the editor input does not exist
     * or its contents cannot be read.
     * 
     * @param input the editor input to check
     * @param coreException receives the exception thrown while reading the contents
     * @return <code>true</code> if the file does not exist or cannot be read
     */
	public static boolean fileDoesNotExist( IFileEditorInput input, Throwable[] coreException )
    {
        boolean result = false;
        InputStream inStream = null;
        // Both the editor input and its file must exist. Otherwise the file counts as missing and
        // coreException is left untouched.
        if( input.exists() && input.getFile().exists())
        {
            try
            {
            	// The stream is opened only to prove the contents are readable. Passing true
            	// forces the read even if the file is out of sync with the file system. The stream
            	// is closed right away.
            	inStream = input.getFile().getContents(true);
            }
            catch ( CoreException exception )
            {
            	result = true;
            	// coreException must have at least one slot. The caller gets the failure through
            	// it.
            	coreException[0] = exception;
            }
            finally
            {
            	try 
            	{
					if(( input != null ) && ( inStream != null ))
					{
						inStream.close();
					}//end of if
				}
            	catch (IOException ignore) 
            	{
            		CommonCore.getDefault().log( ignore);            		
				}
            	
            }//end of finally
        }//end of if
        else
        {
            result = true;
        }
        return result;
    }	
}//end of class FileResourceUtils
