package com.privavik.eclipse.meexplorer.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The file name search of the explorer: FilenameFilterJob collects the paths of the matching
 * resources, which the file name filter then shows.
 */
public class FilenameFilterJobTest {

	private static IResource resource(Class<? extends IResource> type, String path, IResource... members) {
		return (IResource) Proxy.newProxyInstance(FilenameFilterJobTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
						return new Path(path).lastSegment();
					case "getFullPath":
						return new Path(path);
					case "members":
						return members;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static IResource[] project() {
		IResource src = resource(IFolder.class, "/p/src",
				resource(IFile.class, "/p/src/Main.TAG"), resource(IFile.class, "/p/src/notes.txt"));
		IResource tagFolder = resource(IFolder.class, "/p/tags.tag", resource(IFile.class, "/p/tags.tag/inner.txt"));
		return new IResource[] { src, tagFolder, resource(IFile.class, "/p/page.tag") };
	}

	private static TreeSet<String> run(String pattern, boolean caseSensitive, boolean folderExclude) throws Exception {
		FilenameFilterJob job = new FilenameFilterJob("test");
		job.initialize(pattern, caseSensitive, folderExclude);
		job.populateRequiredChildrenSet(project());
		return job.getResultSet();
	}

	private static TreeSet<String> paths(String... paths) {
		TreeSet<String> set = new TreeSet<String>();
		for (String path : paths) {
			set.add(new Path(path).toOSString() + File.separatorChar);
		}
		return set;
	}

	@Test
	public void collectsTheMatchingFilesAndFoldersIgnoringCase() throws Exception {
		// A matching folder is taken whole and not searched further.
		assertEquals(paths("/p/src/Main.TAG", "/p/tags.tag", "/p/page.tag"), run("*.tag", false, false));
	}

	@Test
	public void caseSensitiveSearchAndFolderExcludeMatchFewer() throws Exception {
		assertEquals(paths("/p/tags.tag", "/p/page.tag"), run("*.tag", true, false));
		// With folders excluded, a matching folder is searched like any other, and only files count.
		assertEquals(paths("/p/src/Main.TAG", "/p/page.tag"), run("*.tag", false, true));
		assertTrue(run("nothing*", false, false).isEmpty());
	}
}
