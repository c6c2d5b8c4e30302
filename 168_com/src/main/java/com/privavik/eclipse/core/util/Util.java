package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.ObjectPluginAction;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.osgi.framework.Bundle;

public class Util {
	private static String MAC_EXPERIMENTAL = "mac.experimental";
	/**
	 * Utility class.
	 */
	private Util() {
		// empty
	}

	/**
	 * Returns true if the given project has the specified Nature-id.
	 */
	public static boolean projectHasNature(final IProject theProject,
			final String theNatureId) {
		return ProjectUtil.projectHasNature(theProject, theNatureId);
	}

	public static String getPluginOSPathString(Plugin thePlugin) {
		return getPluginOSPathString(thePlugin, null);
	}

	public static IProject[] getProjects() {
		return ProjectUtil.getProjects();
	}

	public static IProject getProject(String theProjectName) {
		return ProjectUtil.getProject(theProjectName);
	}

	public static IFolder getFolder(IPath thePath) {
		IContainer container = getContainer(thePath);
		// A one-segment path yields a project, which is not an IFolder, so null is returned for
		// it.
		return (container instanceof IFolder) ? (IFolder) container : null;
	}

	public static IContainer getContainer(IPath thePath) {
		IContainer container = null;

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

		// A single segment names a project, and longer paths name folders. Either way this is only
		// a handle, and the resource need not exist.
		if (thePath.segmentCount() == 1) {
			container = workspaceRoot.getProject(thePath.segment(0));
		} else {
			container = workspaceRoot.getFolder(thePath);
		}

		return container;
	}

	/**
	 * Returns the resource corresponding to the passed in path. Only works
	 * inside the same Eclipse instance.
	 */
	public static IResource getResource(final IPath thePath) {
		// findMember returns null when nothing exists at the path.
		return ResourcesPlugin.getWorkspace().getRoot().findMember(thePath);
	}

	/**
	 * Returns the project corresponding to the passed in path. Only works
	 * inside the same Eclipse instance.
	 */
	public static IProject getProject(final IPath thePath) {
		return ProjectUtil.getProject(thePath);
	}

	public static IJavaProject[] getJavaProjects() {
		return JavaMetaUtils.getJavaProjects();
	}

	public static IJavaProject getJavaProject(String theProjectName) {
		return JavaMetaUtils.getJavaProject(theProjectName);
	}

	public static IJavaProject getJavaProject(IProject theProject) {
		return JavaMetaUtils.getJavaProject(theProject);
	}

	public static IJavaProject getJavaProject(IProject theProject,
			boolean useCachedVersion) {
		return JavaMetaUtils.getJavaProject(theProject, useCachedVersion);
	}

	public static IProject[] javaProjects2IProjects(IJavaProject[] theJavaProjects) {
		return JavaMetaUtils.javaProjects2IProjects(theJavaProjects);
	}

	public static IJavaProject[] getJavaProjectsWithNature(String theNature) {
		return JavaMetaUtils.getJavaProjectsWithNature(theNature);
	}

	/**
	 * Returns the path of the passed in subdir
	 */
	public static String getPluginOSPathString(Plugin thePlugin, String subDirPath) {
		IPath path = subDirPath != null ? getPluginOSPath(thePlugin, new Path(
				subDirPath)) : getPluginOSPath(thePlugin, null);
		// IPath.toString() always uses '/' as the separator, even on Windows.
		return (path != null) ? path.toString() : null;
	}

	/**
	 * Returns the passed plugins OS path.
	 * <p>
	 * This method is used whenever an OS-path is needed for a plugin. E.g. to
	 * start a java-VM with a library referenced in a plugin.
	 * <p>
	 * 
	 * @param thePlugin
	 *            The plugin class for which the OS-path of the installation
	 *            directory is requested.
	 * @return Returns the OS-path of the Plugin or null if the plugin
	 *         installation is invalid.
	 */
	public static IPath getPluginOSPath(Plugin thePlugin) {
		return getPluginOSPath(thePlugin, null);
	}

	/**
	 * Returns the path of the passed in subdir
	 */
	public static IPath getPluginOSPath(Plugin thePlugin, IPath subDirPath) {
		IPath osPath = null;
		Bundle bundle = thePlugin.getBundle();
		if (bundle == null) {
			return null;
		}

		URL installLocation = bundle.getEntry("/");
		URL local = null;

		try {

			// The bundle entry URL is converted to a file: URL so that getPath() below names a
			// real directory on disk. Any failure in this conversion or in building the URL makes
			// the method return null.
			local = Platform.asLocalURL(installLocation);

			// subDirPath is resolved as a relative URL against the bundle root. A relative value
			// such as "lib" lands inside the bundle directory, but a value starting with "/"
			// replaces the whole path of the local URL.
			URL platformContextURL = (subDirPath != null ? new URL(local,
					subDirPath.toString()) : local);

			String fullPath = new File(platformContextURL.getPath())
					.getAbsolutePath();
			osPath = new Path(fullPath);

		} catch (Exception e) {
			return null;
		}

		return osPath;
	}

	/**
	 * Converts backslashes in path to forward slashes (for MAC & Linux)
	 * 
	 * @param thePath
	 * @return
	 * @CODE_CHECK
	 */
	public static String flipPathSeparatorsForward(final String thePath) {
		String result = thePath;

		if (thePath != null && thePath.length() != 0) {
			// The string is normalised by IPath parsing. Null and empty input are returned
			// unchanged.
			result = new Path(thePath).toString();
		}

		return result;
	}

	/**
	 * <p>
	 * Converts a fully-qualified Java classname into a path. Supports only the
	 * "super-.-separator" categorization. Do <strong>not </strong> supply
	 * nested class names.
	 * </p>
	 * 
	 * @param theJavaClassname
	 *            java classname
	 * @return path
	 */
	public static String convertClassname2FilePath(final String theJavaClassname) {
		return convertClassname2FilePath(theJavaClassname, true);
	}

	/**
	 * <p>
	 * Converts a fully-qualified Java classname into a path. Supports only the
	 * "super-.-separator" categorization. Do <strong>not </strong> supply
	 * nested class names.
	 * </p>
	 * 
	 * @param theJavaClassname
	 *            java classname
	 * @param keepExtension
	 *            true if fulle class name is requested
	 * @return path
	 */
	public static String convertClassname2FilePath(
			final String theJavaClassname, boolean keepExtension) {
		StringBuffer buf = new StringBuffer(theJavaClassname.length() + 10);
		int extSeparatorIdx = theJavaClassname.lastIndexOf('.');
		char[] chars = theJavaClassname.toCharArray();

		// get rid of file extension -- if any (if this flag is set)
		int endCharIdx = -1;

		if (keepExtension) {
			endCharIdx = theJavaClassname.length();
		} else {
			// With keepExtension false the name must contain a dot. Otherwise endCharIdx is -1 and
			// String.valueOf throws.
			endCharIdx = extSeparatorIdx;
		}

		// replace the dots in front of the extension separator
		char ch;
		// The dots before the last one become '/'. The last dot is treated as the extension
		// separator. "com.foo.Bar.java" becomes "com/foo/Bar.java", or "com/foo/Bar" when
		// keepExtension is false.
		for (int i = 0; i < extSeparatorIdx - 1; i++) {
			// replace dots by forward slashes
			ch = chars[i];

			if (ch == '.') {
				chars[i] = '/';
			}
		}

		return String.valueOf(chars, 0, endCharIdx);
	}

	/**
	 * <p>
	 * Returns the VM installation location of the specified JDK. Determining
	 * the suitable VM name is passed to the responsibility of the caller. May
	 * return <code>null</code> in case the JDK is unknown.
	 * 
	 * @param theJDKName
	 *            fully qualified name of the JDK
	 * @return VM installation location or <code>null</code>
	 */
	public static String getJavaVMLocation(final String theJDKName) {
		String result = null;
		File jvmLoc = JavaVMUtility.getVMInstallLocation(theJDKName);
		try {
			if (jvmLoc != null) {
				// The canonical form resolves symbolic links and "..". If it cannot be computed,
				// null is returned.
				result = jvmLoc.getCanonicalPath();
			}
		} catch (IOException e) {
			//wrong JDK location, the result won't be set
		}
		return result;
	}

	/**
	 * <p>
	 * Helper method to create a list of strings using the specified delimiter.
	 * </p>
	 * <p>
	 * <strong>example </strong> <code>createList({ "jdk1.3", "jre1.3" }, ';')</code>
	 * returns <code>"jdk1.3;jre1.3"</code>
	 * </p>
	 * 
	 * @param theStrings
	 *            list
	 * @param theDelimiter
	 *            delimiter
	 */
	public static String createList(final String[] theStrings,
			final char theDelimiter) {
		StringBuffer buf = new StringBuffer();
		// An empty array yields "". A null element is appended as the text "null".
		int l = theStrings.length;

		for (int i = 0; i < l; i++) {
			buf.append(theStrings[i]);

			if (i < l - 1) {
				buf.append(theDelimiter);
			}
		}

		return buf.toString();
	}

	/**
	 * <p>
	 * Parses the specified string and splits it up into fields separated by the
	 * delimiter.
	 * </p>
	 * <p>
	 * <strong>example </strong> <code>parseString("jdk1.3;jre1.3", ';')</code>
	 * returns an array of Strings <code>{ "jdk1.3", "jre1.3" }</code>
	 * </p>
	 * 
	 * @param theString
	 * @param theDelimiter
	 *            delimiter
	 * @return array of fields
	 */
	public static String[] parseString(String theString, char theDelimiter) {
		// special handling for null/empty Strings
		if (isNullOrEmpty(theString)) {
			return new String[0];
		}

		// special handling for not existing delimiters
		if (theString.indexOf(theDelimiter) == -1) {
			// The string is returned exactly as given, including any surrounding whitespace.
			return new String[] { theString };
		}

		// StringTokenizer never returns empty fields, so "a;;b", ";a;b;" and "a;b" all give { "a",
		// "b" }. Fields are not trimmed.
		StringTokenizer toker = new StringTokenizer(theString, String
				.valueOf(theDelimiter));
		ArrayList v = new ArrayList();

		while (toker.hasMoreElements()) {
			v.add(toker.nextElement());
		}

		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * <p>
	 * Copies a file from the source file to the destination file.
	 * </p>
	 * <p>
	 * This method is syntax sugar, doing the copy is the same as transferring
	 * two streams into one another, which have been opened up on the files.
	 * </p>
	 * 
	 * @param sourceFile
	 *            source file
	 * @param destinationFile
	 *            destination file
	 */
	public static void copyFile(File sourceFile, File destinationFile)
			throws IOException {
		// A null or missing source is a silent no-op, and the destination is then neither created
		// nor truncated.
		if (sourceFile == null || !sourceFile.exists()) {
			return;
		}

		InputStream source = new BufferedInputStream(new FileInputStream(
				sourceFile));

		OutputStream destination;
		try {
			destination = new BufferedOutputStream(
					new FileOutputStream(destinationFile));
		} catch (IOException e) {
			source.close();
			throw e;
		}

		// copy and close
		transferStreams(source, destination);
	}

	/**
	 * Creates (or replaces) the passed in File Handle with the passed in
	 * InputStream.
	 * 
	 * @CODE_CHECK
	 */
	public static void createFile(IFile fileHandle, InputStream contents,
			IProgressMonitor monitor) throws CoreException {
		try {
			// delete existing file first
			try {
				fileHandle.delete(true, monitor);
			} catch (Exception ex) {
				// ignored
			}

			// force=true makes create overwrite a file that already exists on disk but that the
			// workspace does not know yet. If the delete above failed for another reason, the
			// create error is rethrown.
			fileHandle.create(contents, true, monitor);
		} catch (CoreException ex) {
			// status code 374: the file already exists, refresh so the
			// workspace is aware of it
			if ((ex.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED)) {
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw ex;
			}
		}

		// Cancellation is checked only after the file has been created, so a cancelled call still
		// leaves the new file in place.
		if ((monitor != null) && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * <p>
	 * Transfers all data from the specified source stream to the specified
	 * destination stream. The streams are closed after the transfer (or by an
	 * exception).
	 * </p>
	 * 
	 * @param source
	 *            source stream
	 * @param destination
	 *            destination stream
	 */
	public static void transferStreams(InputStream source,
			OutputStream destination) throws IOException {
		// If either stream is null, nothing is closed, including the non-null one.
		if (source == null || destination == null) {
			return;
		}

		try {
			byte[] buffer = new byte[8192];

			while (true) {
				int bytesRead = source.read(buffer);

				if (bytesRead == -1) {
					break;
				}

				destination.write(buffer, 0, bytesRead);
			}
		} finally {
			try {
				source.close();
			} catch (IOException ioe) {
			}

			try {
				destination.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Reads and returns the passed in Files contents as String object.
	 * 
	 * @param theFile
	 *            file
	 * @return file contents
	 * @CODE_CHECK
	 */
	public static String readFile(final File theFile) {
		InputStreamReader fileInputStream = null;
		StringBuffer buffer = new StringBuffer(3096);

		if ((theFile != null) && theFile.exists()) {

			try {
				fileInputStream = new InputStreamReader(new FileInputStream(
						theFile));

				int i;

				for (i = fileInputStream.read(); i != -1; i = fileInputStream
						.read()) {
					buffer.append((char) i);
				}
			} catch (Exception ex) {
				CommonCore.getDefault().log("Error reading "
						+ theFile.getAbsolutePath(), ex);
			} finally {
				if (fileInputStream != null) {

					try {
						fileInputStream.close();
					} catch (IOException io) {
						// nothing could happen that we could change here
					}
				}
			}

			return buffer.toString();
		}

		return "";
	}

	/**
	 * Writes the passed in string to file.
	 * 
	 * @CODE_CHECK
	 */
	public static void writeFile(final File theFile, final String theContents) {
		if (theFile == null) {
			return;
		}

		FileWriter fw = null;

		try {
			// The file is written with the platform default charset and replaces any existing
			// content. Errors are logged, never thrown.
			fw = new FileWriter(theFile);

			fw.write(theContents);
			fw.flush();
			fw.close();
		} catch (Exception ex) {
			CommonCore.getDefault().log("Error writing "
					+ theFile.getAbsolutePath(), ex);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ioe) {
					// ignore exception
				}
			}
		}
	}

	public static Shell getActiveShell() {
		return UIUtil.getActiveShell();
	}

	public static IWorkbenchPage getActivePage() {
		return UIUtil.getActivePage();
	}

	public static IWorkbenchPart getActivePart() {
		return UIUtil.getActivePart();
	}

	public static IEditorPart getActiveEditor() {
		return EditorUtil.getActiveEditor();
	}

	/**
	 * Returns the currently active window, if any
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return UIUtil.getActiveWorkbenchWindow();
	}

	/**
	 * Returns the current workbench
	 * 
	 * @return the current workbench
	 */
	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * Returns the current workbench
	 * 
	 * @return the current workbench
	 */
	public static IWorkbench getActiveWorkbench() {
		return getWorkbench();
	}

	/**
	 * Return the global Workspace.
	 * 
	 * @return the workspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return getWorkspace().getRoot();
	}

	/**
	 * Extracts an <code>IResource</code> from a selection object.
	 * 
	 * @param sel
	 *            the selection to examine
	 * @return the <code>IResource</code> associated with the selection or
	 *         <code>null</code> if no such object can be extracted
	 */
	public static IResource extractSelection(ISelection sel) {
		if (sel == null)
			return null;
		if (!(sel instanceof IStructuredSelection)) {
			return null;
		}
		IStructuredSelection ss = (IStructuredSelection) sel;
		// Only the first element of a multi-selection is considered. A non-resource element is
		// tried through its IResource adapter.
		Object element = ss.getFirstElement();
		if (element instanceof IResource) {
			return (IResource) element;
		}
		if (!(element instanceof IAdaptable)) {
			return null;
		}
		IAdaptable adaptable = (IAdaptable) element;
		Object adapter = adaptable.getAdapter(IResource.class);
		return (IResource) adapter;
	}

	/**
	 * Returns the currently selected project
	 * 
	 * @return active IProject instance
	 */
	public static IProject getActiveProject() {
		IResource resource = getActiveResource();
		return (resource != null) ? resource.getProject() : null;
	}

	/**
	 * Returns the currently selected resource.
	 */
	public static IResource getActiveResource() {
		ISelection selection = getCurrentSelection();
		return (selection != null) ? extractSelection(selection) : null;
	}

	/**
	 * Returns the current project selection (if any)
	 * 
	 * @return ISelection for the project selection (may be actually several
	 *         selected projects)
	 */
	public static ISelection getCurrentSelection() {
		IWorkbenchPage page = getActivePage();
		return (page != null) ? page.getSelection() : null;
	}

	/**
	 * Checks whether every resource in the selected resources is subclass of
	 * <code>resourceMask</code> resources (e.g. IResource for
	 * areSelectedResourcesOfType(selection, IFile))
	 * 
	 * @param selection
	 *            currently selected resources
	 * @param resourceMask
	 *            mask on concreate IResources (e.g. IFile)
	 * @return true if the selection contains ONLY resources of given type
	 */
	public static boolean areSelectedResourcesOfType(
			IStructuredSelection selection, Class resourceMask) {
		// An empty selection yields true. Iteration stops at the first element that is not an
		// instance of resourceMask.
		boolean result = true;

		for (Iterator resources = selection.iterator(); result
				&& resources.hasNext();) {
			Object next = resources.next();

			if (!resourceMask.isInstance(next)) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Initializes the provided ProgressMonitor with a {@link NullProgressMonitor}
	 * if the provided Monitor is &lt;code&gt;null&lt;/code&gt;.
	 * 
	 * @param theMonitor
	 *            ProgressMonitor to initialize
	 * @return the fully initialized progress monitor
	 * @CODE_CHECK
	 */
	public static IProgressMonitor initProgressMonitorIfNull(
			final IProgressMonitor theMonitor) {
		return ((theMonitor == null) ? new NullProgressMonitor() : theMonitor);
	}

	/**
	 * Helper method to determine whether a string is either <code>null</code>
	 * or empty (i.e. length = 0 after trimming).
	 * 
	 * @param theString
	 *            String to be tested
	 * @return <code>true</code> if theString is null or just empty
	 * @CODE_CHECK
	 */
	public static boolean isNullOrEmpty(final String theString) {
		// Whitespace-only strings count as empty.
		return ((theString == null) || (theString.trim().length() == 0)) ? true
				: false;
	}

	/**
	 * Helper method to determine whether an array is either <code>null</code>
	 * or empty (i.e. length = 0).
	 * 
	 * @param theArray
	 * @return <code>true</code> if theArray is null or just empty
	 * @CODE_CHECK
	 */
	public static boolean isNullOrEmpty(Object[] theArray) {
		return ((theArray == null) || (theArray.length == 0)) ? true : false;
	}

	/**
	 * Whether a collection is either <code>null</code> or empty.
	 */
	public static boolean isNullOrEmpty(java.util.Collection<?> theCollection) {
		return theCollection == null || theCollection.isEmpty();
	}

	/**
	 * Trims a string without throwing a {@link java.lang.NullPointerException}.
	 * In fact <code>trimString(null)</code> will return <code>""</code>.
	 * 
	 * @param theString
	 * @return
	 * @CODE_CHECK
	 */
	public static String trimString(final String theString) {
		return ((theString != null) ? theString.trim() : "");
	}

	/**
	 * returns an empty String if <code>string</code> is <code>null</code>
	 * or blank. Otherwise the <code>string</code> is returned.
	 * 
	 * @param string
	 * @return
	 * @CODE_CHECK
	 */
	public static String emptyIfNull(String string) {
		// A non-blank string is returned untrimmed.
		return ((string == null) || (string.trim().length() == 0)) ? ""
				: string;
	}

	/**
	 * Tries to determine the editor what would be selected for the specified
	 * file. May return <code>null</code> if there is no appropriate editor
	 * available for the file.
	 * 
	 * @param file
	 *            to determine the suitable editor for
	 * @return the fully qualified class name of the editor
	 * @CODE_CHECK
	 */
	public static String getEditorId(IFile file) {
		return EditorUtil.getEditorId(file);
	}

	/**
	 * Tries to determine the editor what would be selected for the specified
	 * file. Normally returns <code>null</code> if there is no name mapping to
	 * the content type or no editor was declared for a suitable content type
	 * (see {@link org.eclipse.core.runtime.content.IContentTypeManager}). The
	 * parameter <code>refDefaultTextIfNoEditor</code> is used, in order to
	 * fallback to the default text editor.
	 * 
	 * @param file
	 *            to determine the suitable editor for
	 * @return the fully qualified class name of the editor
	 * @CODE_CHECK
	 */
	public static String getEditorId(IFile file,
			boolean refDefaultTextIfNoEditor) {
		return EditorUtil.getEditorId(file, refDefaultTextIfNoEditor);
	}

	/**
	 * Opens the specified file with the specified editor.
	 * 
	 * @param theFile
	 *            file to be opened
	 * @param theEditorId
	 *            id of the editor to be used
	 * @CODE_CHECK
	 */
	public static void openEditor(IFile theFile, String theEditorId) {
		EditorUtil.openEditor(theFile, theEditorId);
	}

	/**
	 * Opens the specified file with the default editor.
	 * 
	 * @param theFile
	 *            file to be opened
	 * @CODE_CHECK
	 */
	public static void openDefaultEditor(IFile theFile) {
		EditorUtil.openDefaultEditor(theFile);
	}

	/**
	 * Returns the shared OK status.
	 * 
	 * @return the ok status
	 */
	public static IStatus getOKStatus() {
		return StatusInfo.OK_STATUS;
	}

	/**
	 * Return the most severe of the two given status objects. Severity is
	 * defined as by IStatus.getSeverity(). If the two items have the same
	 * severity, statusA is returned.
	 * 
	 * @param statusA
	 *            the first status object to compare
	 * @param statusB
	 *            the second status object to compare
	 * @return the most severe status, or statusA if they are equally severe
	 */
	public static IStatus mostSevere(IStatus statusA, IStatus statusB) {
		// Severities are compared numerically. On a tie statusA wins.
		if (statusA.getSeverity() > statusB.getSeverity()) {
			return statusA;
		} else if (statusB.getSeverity() > statusA.getSeverity()) {
			return statusB;
		} else {
			return statusA;
		}
	}

	/**
	 * Iterates the status array and returns the most severe.
	 * 
	 * @param statuses
	 *            an array of status objects
	 * @return the first most severe status, or the OK status if there is none
	 *         more severe
	 */
	public static IStatus findMostSevere(IStatus[] statuses) {
		IStatus mostSevere = Util.getOKStatus();
		if ((statuses == null) || (statuses.length == 0)) {
			return mostSevere;
		}

		for (int i = 0; i < statuses.length; i++) {
			// The strict comparison keeps the earliest status among several of equal severity. If
			// all statuses are OK, the shared OK status is returned.
			if (statuses[i].getSeverity() > mostSevere.getSeverity()) {
				mostSevere = statuses[i];
			}
		}

		return mostSevere;
	}

	/**
	 * Returns a <code>FilenameFilter</code> that filter jar and zip files.
	 */
	public static FilenameFilter getJarZipFilenameFilter() {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File theDir, String theName) {
				// The check is case-insensitive and only looks at the name's ending, so any name
				// ending in "jar" or "zip" passes, with or without a preceding dot.
				if (!theName.toLowerCase().endsWith("jar")
						&& !theName.toLowerCase().endsWith("zip")) {
					return false;
				}

				return true;
			}
		};

		return filter;
	}

	/**
	 * Returns a <code>FilenameFilter</code> that filter .tld (tag libararies).
	 */
	public static FilenameFilter getTldFilenameFilter() {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File theDir, String theName) {
				return theName.toLowerCase().endsWith("tld");
			}
		};

		return filter;
	}

	/**
	 * Checks whether or not the project has the specified builder. If either
	 * one is <code>null</code> an empty string <code>false</code> will be
	 * returned.
	 * 
	 * @param theProject
	 *            to check for the specified builder
	 * @param theBuilderId
	 *            to check the project for
	 * @return <code>true</code> if the project has the specified builder,
	 *         otherwise <code>false</code>
	 * @CODE_CHECK
	 */
	public static boolean hasBuilder(final IProject theProject,
			final String theBuilderId) {
		if ((theProject == null) || isNullOrEmpty(theBuilderId)) {
			return false;
		}

		boolean result = false;

		try {
			// getDescription throws for a missing or closed project, which is reported as false.
			result = hasBuilder(theProject.getDescription(), theBuilderId);
		} catch (CoreException ex) {

			// project doesnt exist
		}

		return result;
	}

	/**
	 * Checks whether or not the project has the specified builder. If either
	 * one is <code>null</code> an empty string false will be returned.
	 * 
	 * @param theProjectDescription
	 *            to check for the specified builder
	 * @param theBuilderId
	 *            to check the project for
	 * @return <code>true</code> if the project has the specified builder,
	 *         otherwise <code>false</code>
	 * @CODE_CHECK
	 */
	public static boolean hasBuilder(
			final IProjectDescription theProjectDescription,
			final String theBuilderId) {
		if ((theProjectDescription == null) || isNullOrEmpty(theBuilderId)) {
			return false;
		}

		boolean result = false;
		ICommand[] commands = theProjectDescription.getBuildSpec();

		// The loop stops at the first builder whose name matches exactly, which is case-sensitive.
		for (int i = 0; (i < commands.length) && !result; i++) {
			ICommand command = commands[i];

			result = command.getBuilderName().equals(theBuilderId);
		}

		return result;
	}

	/**
	 * Converts an <code>RGB</code> color representation into a system
	 * resource.
	 * 
	 * @param rgb
	 *            the <code>RGB</code> representation of the color
	 * @return an <code>SWT Color</code> resource
	 */
	public static Color getColor(RGB rgb) {
		if (rgb == null) {
			return null;
		}

		// Colors are cached in the shared JFace registry under the RGB's toString() key, so equal
		// RGBs share one Color. The registry owns the Color, so callers must not dispose it.
		Color color = JFaceResources.getColorRegistry().get(rgb.toString());

		if (color == null) {
			JFaceResources.getColorRegistry().put(rgb.toString(), rgb);
			color = JFaceResources.getColorRegistry().get(rgb.toString());
		}

		return color;
	}

	/**
	 * Sleeps the current thread for the given time, ignoring interruption.
	 */
	public static void sleep(long delay) {
		try {
			// The interrupt is swallowed, and the thread's interrupted flag stays cleared after an
			// early wake-up.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	/**
	 * Checks whether or not the resource is either derived or team private.
	 * This also traverses the containment hierarchy and returns
	 * <code>true</code> if any part is marked as derived/team private.
	 * 
	 * @param theResource
	 *            to be checked
	 * @return <code>true</code> if the resource is derived or team private
	 * @CODE_CHECK
	 */
	public static boolean isDerivedOrTeamPrivate(final IResource theResource) {
		boolean skipIt = theResource.isDerived()
				|| theResource.isTeamPrivateMember();

		if (!skipIt) {
			IResource parent = theResource.getParent();

			// The loop walks up to the workspace root, whose parent is null. It stops at the first
			// derived or team-private ancestor.
			while (!skipIt && (parent != null)) {
				skipIt = parent.isDerived() || parent.isTeamPrivateMember();
				parent = parent.getParent();
			}
		}

		return skipIt;
	}

	public static boolean openLink(String url) {
		if (isWindowsPlatform() || isMacPlatform()) {
			return Program.launch(url);
		} else { // other platforms: launch mozilla
			try {
				// On platforms other than Windows and Mac, true only means that the "mozilla"
				// process could be started, not that the page opened.
				Runtime.getRuntime().exec("mozilla " + url);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * Opens the view with the given id on the display thread.
	 * 
	 * @param theViewId
	 *            id of the view to open
	 */
	public static void openView(final String theViewId) {
		SWTUtil.invokeOnDisplayThread(new Runnable() {
			public void run() {
				// A missing active page surfaces as an exception here and is logged, not thrown to
				// the caller.
				try {
					IWorkbenchPage page = getActivePage();

					page.showView(theViewId);
				} catch (Exception ex) {
					CommonCore.getDefault().log(
							"Unable to open view " + theViewId, ex);
				}
			}
		});
	}

	/**
	 * Opens the WorkbenchView identified by it's identifier
	 * (org.eclipse.ui.views.PropertySheet).
	 */
	public static void openPropertiesView() {
		openView("org.eclipse.ui.views.PropertySheet");
	}

	/**
	 * Returns the ImageDescriptor as known to the Workbenches EditorRegistry.
	 * 
	 * @param theFilename
	 * @return the associated image descriptor. May return
	 *         <code>null</code>.
	 */
	public static ImageDescriptor getEditorImageDescriptor(String theFilename) {
		if (isNullOrEmpty(theFilename)) {
			return null;
		}

		// The editor registry lookup is by file name. The name is trimmed first.
		ImageDescriptor imgDescriptor = getWorkbench().getEditorRegistry()
				.getImageDescriptor(theFilename.trim());

		return imgDescriptor;
	}

	/**
	 * Shows a single-node preference dialog with a single page: the specified
	 * preference page.
	 */
	public static boolean showPreferencePage(Shell shell, final String id,
			final IPreferencePage page) {
		final IPreferenceNode targetNode = new PreferenceNode(id, page);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(targetNode);
		final PreferenceDialog dialog = new PreferenceDialog(shell, manager);
		// The one-element array lets the anonymous Runnable hand the dialog result back. showWhile
		// runs the runnable before it returns, so result[0] is set by the time it is read.
		final boolean[] result = new boolean[1];
		BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
			public void run() {
				dialog.create();
				dialog.setMessage(targetNode.getLabelText());
				result[0] = dialog.open() == Window.OK;
			}
		});
		return result[0];
	}

	/**
	 * Tries to reselect the project in the ProjectExplorer.
	 * <p>
	 * <strong>Code example: </strong>
	 * 
	 * <pre>
	 * public void selectionChanged(final IAction theAction, final ISelection theSelection) {
	 * 	fCurrentAction = theAction;
	 * 	fCurrentSelection = theSelection;
	 * }
	 * 
	 * public void run(final IAction action) {
	 * Util.reselectProject(fTargetPart, fCurrentAction, fCurrentSelection);
	 * }
	 * </pre>
	 * 
	 * @param selection
	 *            the currently selected project
	 */
	public static void reselectProject(IWorkbenchPart part, IAction action,
			ISelection selection) {
		// The selection is re-revealed only for object contribution actions on parts that can take
		// a selection. Anything else is a no-op.
		if ((action instanceof ObjectPluginAction)
				&& (part instanceof ISetSelectionTarget) && (selection != null)) {

			((ISetSelectionTarget) part).selectReveal(selection);
		}
	}

	/**
	 * Application is running on a win32 platform environment.
	 * 
	 * @return <code>true</code> if this application is running on a win32
	 *         platform environment, otherwise <code>false</code>
	 */
	public static boolean isWindowsPlatform() {
		return Platform.getOS().equals(Platform.OS_WIN32);
	}

	/**
	 * Application is running on a Mac platform environment.
	 * 
	 * @return <code>true</code> if this application is running on a Mac
	 *         platform environment, otherwise <code>false</code>
	 */
	public static boolean isMacPlatform() {
		return Platform.getOS().equals(Platform.OS_MACOSX);
	}

	/**
	 * This system property serves as a global value to enable/disable some
	 * experimental features for Mac OS.
	 * 
	 * @return <code>true</code> if the system property is set to
	 *         <code>true</code>, otherwise <code>false</code>
	 */
	public static boolean isMacExperimentalDefined() {
		String experimental = System.getProperty(MAC_EXPERIMENTAL);

		// The system property "mac.experimental" is matched case-insensitively, so only "true" in
		// any case enables it.
		if (experimental != null && "true".equalsIgnoreCase(experimental)) {
			return true;
		}

		return false;
	}

	/**
	 * Application is running on a Linux platform environment.
	 * 
	 * @return <code>true</code> if this application is running on a Linux
	 *         platform environment, otherwise <code>false</code>
	 */
	public static boolean isLinuxPlatform() {
		return Platform.getOS().equals(Platform.OS_LINUX);
	}

	/**
	 * Returns the corresponding console for the launch. Only the first
	 * process of the launch is used.
	 * 
	 * @param theLaunch
	 * @return the launched processes console
	 */
	public static IConsole getConsole(ILaunch theLaunch) {
		// The launch must have at least one process, otherwise the array access throws. Further
		// processes are ignored.
		return DebugUITools.getConsole(theLaunch.getProcesses()[0]);
	}

	/**
	 * Appends the string to the console
	 * 
	 * @param theDebugElement
	 *            the launch whose console is used
	 * @param theMessage
	 *            message to show on console
	 */
	public static void appendToConsole(ILaunch theDebugElement,
			String theMessage) {
		if ((theMessage == null) || (theMessage.length() == 0)) {
			return;
		}

		IConsole console = getConsole(theDebugElement);

		if (console != null && console instanceof TextConsole) {
			final IDocument consoleDoc = ((TextConsole) console).getDocument();

			if (consoleDoc != null) {
				// The insertion offset is read when the replace runs on the display thread, so the
				// message lands after any text appended in between.
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							final int length = consoleDoc.getLength();
							consoleDoc.replace(length, 0, theMessage);
						} catch (BadLocationException e) {
							CommonCore.getDefault().log("Appending to console",
									e);
						}
					}
				};

				// The runnable is posted to the display queue, so this method returns before the
				// text appears.
				SWTUtil.postOnDisplayQueue(runnable);
			}
		}
	}

	/**
	 * Returns the local location of the windows system32 folder.
	 * 
	 * @return String
	 * @CODE_CHECK
	 */
	public static String getWindowsSystem32Path() {
		String path = null;

		// Try to get the System directory from the Environment Variables
		try {
			// Failure to read the environment is tolerated by catching any Throwable. The code
			// then falls back to fixed locations.
			String windir = System.getenv("WinDir");
			if (windir != null && windir.length() > 0) {
				path = windir + "\\system32";
			}
		} catch (Throwable e) {
			// environment not accessible, fall back below
		}

		// Could not get it from the Environment Variables so let's make
		// a couple of assumptions.
		if (path == null) {
			// It should be at C:\windows\system32
			path = "C:\\windows\\system32";
			File windowsFolder = new File(path);
			// Only the C:\windows location is checked for existence. The C:\winnt path is returned
			// without checking.
			if (!windowsFolder.exists()) {
				// Appears that it's not, so it could be at C:\winnt\system32
				path = "C:\\winnt\\system32";
			}
		}
		return path;
	}

	/**
	 * <p>
	 * Helper method to check the JRE version.
	 * </p>
	 * 
	 * @param majorJvmVersion
	 * @param minorJvmVersion
	 * @param serviceJvmVersion
	 * @return <code>true</code> is the currently installed (or the default)
	 *         JVM version is equal or above the passed in JVM version
	 * @CODE_CHECK
	 */
	public static boolean testJreVersion(int majorJvmVersion,
			int minorJvmVersion, int serviceJvmVersion) {
		String vmVersion = System.getProperty("java.version");
		StringTokenizer tokenizer = new StringTokenizer(vmVersion, " ._");
		// The version string is split on spaces, dots and underscores, so "1.6.0_20" yields the
		// tokens 1, 6, 0, 20. Only the first three are compared, and a missing or non-numeric
		// token counts as passing. For example, testJreVersion(1, 5, 0) on "1.6.0_20" is true
		// because the minor 6 exceeds 5, while testJreVersion(1, 6, 1) is false because the
		// service 0 is below 1.
		try {
			// always be optimistic (i.e. if we fail, we say it's ok.)
			if (!tokenizer.hasMoreTokens()) {
				return true;
			}
			int major = Integer.parseInt(tokenizer.nextToken());
			if (major != majorJvmVersion) {
				if (major > majorJvmVersion) {
					return true;
				} else {
					return false;
				}
			}
			if (!tokenizer.hasMoreTokens()) {
				return true;
			}

			int minor = Integer.parseInt(tokenizer.nextToken());
			if (minor != minorJvmVersion) {
				if (minor > minorJvmVersion) {
					return true;
				} else {
					return false;
				}
			}

			// When the version has only major and minor parts, it passes only if no service level
			// was asked for. "1.6" meets (1, 6, 0) but not (1, 6, 1).
			if (!tokenizer.hasMoreTokens()) {
				// no service version given
				if (serviceJvmVersion == 0) {
					return true;
				}
				return false;
			}

			int service = Integer.parseInt(tokenizer.nextToken());

			if (service >= serviceJvmVersion) {
				return true;
			} else {
				return false;
			}
		} catch (SecurityException ex) {
			return true;
		} catch (NumberFormatException ex) {
			return true;
		}

	}

	/**
	 * Returns the compiler level for the given project.
	 * 
	 * @param project
	 *            the JDT project
	 * @return the compiler level
	 */

	public static String getCompilerLevel(IProject project) {
		IScopeContext context = new ProjectScope(project);
		IEclipsePreferences prefs = context.getNode(JavaCore.PLUGIN_ID);
		String level = prefs.get(JavaCore.COMPILER_COMPLIANCE, null);
		if (level == null) {
			// The lookup order is the project-specific setting, then the workspace (instance)
			// setting, then JDT's built-in default. The first non-null value wins.
			context = new InstanceScope();
			prefs = context.getNode(JavaCore.PLUGIN_ID);
			level = prefs.get(JavaCore.COMPILER_COMPLIANCE, null);
		}
		if (level == null) {
			Hashtable defaults = JavaCore.getDefaultOptions();
			level = (String) defaults.get(JavaCore.COMPILER_COMPLIANCE);
		}
		return level;
	}

	public static String format(String pattern, String arg1) {
		// The pattern uses MessageFormat syntax, so format("Copy {0}", "a") gives "Copy a". Single
		// quotes in the pattern act as escapes and are not copied literally.
		return MessageFormat.format(pattern, new String[] { arg1 });
	}

	public static String format(String pattern, String arg1, String arg2) {
		return MessageFormat.format(pattern, new String[] { arg1, arg2 });
	}

	public static String format(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}

	public static List iteratorToList(Iterator it) {
		List elements = new LinkedList();
		// This consumes the iterator, which is left exhausted.
		while (it.hasNext()) {
			elements.add(it.next());
		}
		return elements;
	}

	/**
	 * Utility method to convert a RGB into its hex representation
	 * 
	 * @param theRGB
	 * @return hex representation of given RGB
	 * @CODE_CHECK
	 */
	public static String convertRGB2HexString(RGB theRGB) {
		// (re)calculate hex value
		int val = (theRGB.red << 16) + (theRGB.green << 8) + theRGB.blue;
		String result = Integer.toHexString(val);
		String answer = "000000";
		answer = answer.substring(0, 6 - result.length()) + result;

		return answer;
	}

	/**
	 * Converts a given hex string to a RGB
	 * 
	 * @param colorText
	 *            hex string describing color
	 * @return <code>RGB</code> representation of the hex string
	 * @CODE_CHECK
	 */
	public static RGB convertHexString2RGB(String colorText) {
		RGB color = null;

		if (!isNullOrEmpty(colorText)) {
			try {
				// The text must be bare hex digits, so a leading "#" or a value above 7fffffff
				// raises NumberFormatException and null is returned. "0080ff" parses to 0x80FF and
				// yields RGB(0, 128, 255). Any bits above the low 24 are dropped by the masks.
				int colorValue = Integer.parseInt(colorText, 16);
				int r = (colorValue >> 16) & 0xFF;
				int g = (colorValue >> 8) & 0xFF;
				int b = colorValue & 0xFF;
				color = new RGB(r, g, b);
			} catch (NumberFormatException ex) {
				// wrong format color won't be set
			}
		}

		return color;
	}

	/**
	 * Creates an image descriptor for the image file at the given plug-in
	 * relative path.
	 * 
	 * @param bundle
	 *            bundle containing file
	 * @param path
	 *            absolute path to file within bundle
	 * @return the image descriptor
	 * 
	 * @CODE_CHECK
	 */
	public static ImageDescriptor createImageDescriptor(Bundle bundle,
			IPath path) {
		URL url = FileLocator.find(bundle, path, null);
		// Null is returned when the path does not exist inside the bundle.
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		return null;
	}

	/**
	 * Check if the content type id of given file is equal to <code>id</code>.
	 * 
	 * @param file
	 * @return true if the content type id of given file is equal to <code>id</code>.
	 * 
	 * @CODE_CHECK
	 */
	public static boolean isContentType(IFile file, String id) {
		IContentDescription description = null;
		IContentType contentType = null;

		try {
			description = file.getContentDescription();
		} catch (CoreException e) {
			//content description is not found or file doesn't exist
		}
		if (description != null) {
			contentType = description.getContentType();
			if (contentType != null) {
				// id must not be null once a content type is found. A file with no content
				// description yields false.
				if (id.equals(contentType.getId())) {
					return true;
				}
			}
		}
		return false;
	}
}
