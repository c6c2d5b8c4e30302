/*
 * Locates a Django manage.py in an Eclipse project by a breadth-first walk of its resources. Both
 * public methods share the same walk: derived resources and anything named node_modules are
 * skipped, the first file named manage.py ends the search, and folders are expanded only while
 * shouldVisit allows it. isDjango then checks that script's text, while getManageScriptFile
 * returns its file-system location; failures are logged and give false or null.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class PythonWebUtil {

	public static boolean isDjango(IFile file) {
		if (file != null && file.getProject() != null && file.getProject().getLocation() != null) {
			try {
				IProject project = file.getProject();
				IResource[] members = project.members();
				if (members != null && members.length > 0) {
					Queue<IResource> bfs = new LinkedList<>();
					bfs.addAll(Arrays.asList(members));
					// breadth-first search for manage.py
					while (!bfs.isEmpty()) {
						// Breadth-first order means a manage.py nearer the project root is found
						// before a deeper one, and only the first one found is examined.
						IResource next = bfs.poll();
						if (next.isDerived() || next.getName().equals("node_modules"))
							continue;
						if (next instanceof IFile && next.getName().equals("manage.py")) {
							// found manage.py
							IFile nextFile = (IFile) next;
							// The search stops here even if this script lacks the marker, so a
							// second manage.py elsewhere is never checked.
							return readManageScript(nextFile);
						}
						if (!(next instanceof IFolder) || !shouldVisit((IFolder)next))
							continue;
						IFolder nextFolder = (IFolder) next;
						members = nextFolder.members();
						if (members != null && members.length > 0)
							bfs.addAll(Arrays.asList(members));
					}
					return false;
				}
			} catch (Throwable t) {
				CodeUI.getDefault().log(t);
				return false;
			}
		}
		return false;
	}
	
	public static File getManageScriptFile(IFile file) {
		if (file != null && file.getLocation() != null) {
			try {
				IProject project = file.getProject();
				IResource[] members = project.members();
				if (members != null && members.length > 0) {
					Queue<IResource> bfs = new LinkedList<>();
					bfs.addAll(Arrays.asList(members));
					// breadth-first search for manage.py
					while (!bfs.isEmpty()) {
						IResource next = bfs.poll();
						if (next.isDerived() || next.getName().equals("node_modules"))
							continue;
						if (next instanceof IFile && next.getName().equals("manage.py")) {
							// found manage.py
							IFile nextFile = (IFile) next;
							return nextFile.getLocation().toFile();
						}
						if (!(next instanceof IFolder) || !shouldVisit((IFolder)next))
							continue;
						IFolder nextFolder = (IFolder) next;
						members = nextFolder.members();
						if (members != null && members.length > 0)
							bfs.addAll(Arrays.asList(members));
					}
					return null;
				}
			} catch (Throwable t) {
				CodeUI.getDefault().log(t);
				return null;
			}
		}
		return null;
	}

	/**
	 * Usually the manage.py is pretty small, it shouldn't be a problem reading it
	 */
	protected static boolean readManageScript(IFile nextFile) {
		BufferedReader reader = null;
		try {
			try {
				reader = new BufferedReader(new InputStreamReader(nextFile.getContents()));
				String line;
				// Reads line by line and stops at the first line containing the marker; the reader
				// is closed in the finally block whether the method returns true or false.
				while ((line = reader.readLine()) != null) {
					if (line.contains("DJANGO_SETTINGS_MODULE"))
						return true;
				}
				return false;
			} finally {
				if (reader != null)
					reader.close();
			}
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
		return false;
	}
	
	/**
	 * 
	 * @param next
	 * @return true is the current folder must be visited
	 */
	private static boolean shouldVisit(IFolder next) {
		// visit subfolders only for the first 2 levels of the tree
		IPath fullPath = next.getFullPath();
		// A full path includes the project segment, so /proj/a has 2 segments and /proj/a/b has 3.
		// Both are expanded, while /proj/a/b/c is queued but not opened, so manage.py is found at
		// most two folders below the project root.
		if (fullPath != null && fullPath.segmentCount() <= 3)
			return true;
		return false;
	}
}
