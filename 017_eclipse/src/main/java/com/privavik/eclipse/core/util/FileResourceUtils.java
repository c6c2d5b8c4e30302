/*
 * Static helpers for workspace and file-system checks and for extracting a zip archive into a
 * local folder. Most failures are logged through CommonUI and turned into false or null rather
 * than thrown. getInitialJavaElement is the one instance method and picks a Java element through a
 * chain of fallbacks.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;

public class FileResourceUtils {

	/**
	 * Returns only the first source entry on the raw classpath, as IPath text; null when there is
	 * none or reading the classpath fails.
	 */
	public static String getSrcPath(IJavaProject theJavaProject){
		try{
			List cp = Arrays.asList(theJavaProject.getRawClasspath());
			Iterator i = cp.iterator();
			while(i.hasNext()){
				IClasspathEntry c = (IClasspathEntry)i.next();
				if(c.getEntryKind() == IClasspathEntry.CPE_SOURCE)
					return c.getPath().toString();
			}			
		}
		catch(Exception e){
			CommonUI.getDefault().log("Error", e);
		}
		return null;
	}

	/**
	 * findType needs a fully qualified name; a null or empty name, no match, or any exception all
	 * give false, the exception also logged.
	 */
	public static boolean classExist(IJavaProject theJavaProject, String typeName){
		boolean result = false;
		try{
			if (Util.isNullOrEmpty(typeName))
				return false;
			IType clazz = theJavaProject.findType(typeName);
			result = clazz!=null;
		}
		catch(Exception e){
			CommonUI.getDefault().log("Error", e);
		}
		return result;
	}
	
	public static boolean fileExist(Object oProject, Object oFile){
		if (oFile==null) return false;
		// A null file is answered with false before the project is checked; otherwise wrong
		// argument types throw IllegalArgumentException.
		if (!(oProject instanceof org.eclipse.core.resources.IProject))
			throw new java.lang.IllegalArgumentException("Project must be an instance of org.eclipse.core.resources.IProject");
		if (!(oFile instanceof org.eclipse.core.runtime.IPath))
			throw new java.lang.IllegalArgumentException("File must be an instance of org.eclipse.core.runtime.IPath");
		org.eclipse.core.resources.IProject project = (org.eclipse.core.resources.IProject)oProject;
		org.eclipse.core.runtime.IPath file = (org.eclipse.core.runtime.IPath)oFile;
		// An absolute path such as /src/A.java is prefixed with ./ so it is taken as relative and
		// looked up inside the project.
		if (file.isAbsolute()) file = new Path("./" + file);
		return project.exists(file);
	}
	
	public static boolean fileExist(String osPath){
		if (osPath==null) return false;
		File temp = new File(osPath);
		if (temp!=null && temp.exists())
			return true;
		return false;
	}
	
	/**
	 * Fallback order: first selected item adapted to a Java element, the nearest ancestor resource
	 * that adapts, that project as a Java project, the active editor's Java input, then the first
	 * workspace project.
	 */
	protected IJavaElement getInitialJavaElement(IStructuredSelection selection) {
		IJavaElement jelem= null;
		if (selection != null && !selection.isEmpty()) {
			Object selectedElement= selection.getFirstElement();
			if (selectedElement instanceof IAdaptable) {
				IAdaptable adaptable= (IAdaptable) selectedElement;

				jelem= adaptable.getAdapter(IJavaElement.class);
				if (jelem == null) {
					IResource resource= adaptable.getAdapter(IResource.class);
					// The root is skipped because the walk climbs parents until it reaches a
					// project, and the root lies above every project.
					if (resource != null && resource.getType() != IResource.ROOT) {
						while (jelem == null && resource.getType() != IResource.PROJECT) {
							resource= resource.getParent();
							jelem= resource.getAdapter(IJavaElement.class);
						}
						if (jelem == null) {
							jelem= JavaCore.create(resource); // java project
						}
					}
				}
			}
		}
		if (jelem== null) {
			jelem= EditorUtility.getActiveEditorJavaInput();
		}
		if (jelem== null) {
			IProject[] projects= ResourcesPlugin.getWorkspace().getRoot().getProjects();
			if (projects.length > 0) {
				jelem= JavaCore.create(projects[0]);
			}
		}
		return jelem;
	}
	
	/**
	 * read contents of file and check if it exists.
	 * 
	 * @param input
	 * @param coreException
	 * @return true if the file does not exist or cannot be read
	 */
	public static boolean fileDoesNotExist(IFileEditorInput input,
			Throwable[] coreException) {
		// coreException needs at least one slot; it receives the CoreException when the contents
		// cannot be opened.
		boolean result = false;
		InputStream inStream = null;
		if ((input.exists()) && (input.getFile().exists())) {
			try {
				// The stream is opened only to prove the file is readable and is closed at once in
				// the finally block.
				inStream = input.getFile().getContents(true);
			} catch (CoreException e) {
				result = true;
				coreException[0] = e;
			} finally {
				try {
					if (input != null) {
						if (inStream != null) {
							inStream.close();
						}
					}
				} catch (IOException e) {
					CommonUI.getDefault().log(e);
				}
			}
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Size of the buffer each entry copy uses: 8 KB.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Unzips a file into a folder on the local file system
	 */
	public static boolean unZip(File input, File outputFolder) {
		// Returns false after logging when the archive cannot be read or any entry fails,
		// including one outside outputFolder; files already written stay on disk.
		ZipFile zFile = null;
		ZipLeveledStructureProvider structureProvider = null;
		try {
			zFile = new ZipFile(input);
			structureProvider = new ZipLeveledStructureProvider(zFile);
			Object root = structureProvider.getRoot();
			unZip(structureProvider, root, outputFolder);
		} catch (IOException e) {
			CommonUI.getDefault().log("Could not unzip file", e);
			return false;
		} finally {
			// Both the provider and the zip file are closed whatever the outcome, and a failure
			// closing the zip is ignored.
			if (structureProvider != null) {
				structureProvider.closeArchive();
			}
			if (zFile != null) {
				try {
					zFile.close();
				} catch (IOException e1) {
					//ignored
				}
			}
		}
		return true;
	}

	private static void unZip(ZipLeveledStructureProvider sProvider,
			Object root, File parent) throws IOException {
		List children = sProvider.getChildren(root);
		if (children == null)
			return;
		Iterator iter = children.iterator();
		// Canonical paths resolve .. segments, and the trailing separator stops a sibling folder
		// from passing: with base /tmp/out, entry ../out2/x resolves to /tmp/out2/x, which lacks
		// the prefix /tmp/out/ and throws.
		String basePath = parent.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		while (iter.hasNext()) {
			ZipEntry entry = (ZipEntry) iter.next();
			File output = new File(parent, entry.getName());
			String outputPath = output.getCanonicalPath();
			if (!outputPath.equals(basePath) && !outputPath.startsWith(basePrefix)) {
				throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
			}
			if (entry.isDirectory() == false) {
				byte[] buffer = new byte[BUFFER_SIZE];
				InputStream stream = sProvider.getContents(entry);
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(output), buffer.length);
					try {
						int count;
						while ((count = stream.read(buffer)) != -1)
							bos.write(buffer, 0, count);
						bos.flush();
					} finally {
						bos.close();
					}
				} finally {
					stream.close();
				}
			} else {
				if (!output.exists())
					output.mkdir();
				// Recurses with the directory entry as root but the same parent, because zip entry
				// names already hold the full path from the archive root.
				unZip(sProvider, entry, parent);
			}
		}
	}
	
	/**
	 * Checks whether an existing resource variant of the project
	 * path /projectName is found in the workspace.
	 */
	public static boolean checkProjectVariantExists( String projectName )
	{
		// The cast to the internal Resource class is what gives access to
		// findExistingResourceVariant.
		org.eclipse.core.internal.resources.Resource container = (org.eclipse.core.internal.resources.Resource)Util.getWorkspaceRoot();
                
                // The name becomes a top-level workspace path, e.g. demo becomes /demo.
                Path virtualFile = new Path( '/' + projectName );
        
		IResource project = container.findExistingResourceVariant( virtualFile );
		if( project != null )
			return true;
		else
			return false;
	}

}
