package com.privavik.eclipse.server.ui.editor.preview;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * A URL set on the Live Preview property page of a project or folder ends on %PATH% for "the
 * file's path below this resource".
 */
public class ProvidedURLTest {

	private static <T> T at(Class<T> type, String location) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> "getLocation".equals(method.getName()) ? new Path(location) : null));
	}

	@Test
	public void pathSuffixIsReplacedByTheFilePathBelowTheResource() {
		IFile file = at(IFile.class, "/ws/site/pages/a.html");
		IResource project = at(IResource.class, "/ws/site");
		assertEquals("http://localhost:3000/pages/a.html",
				TargetURLManager.calculateRelativeURL("http://localhost:3000/%PATH%", file, project));
		assertEquals("http://localhost:3000/index.html",
				TargetURLManager.calculateRelativeURL("http://localhost:3000/index.html", file, project));
	}

	@Test
	public void aQuestionMarkInAFileNameStaysInTheLocalServePath() {
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> "getName".equals(method.getName()) ? "site" : null);
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> "getProject".equals(method.getName()) ? project
						: "getProjectRelativePath".equals(method.getName()) ? new Path("why?.html") : null);
		assertEquals("site/why%3F.html", TargetURLManager.getInstance().getPathToFile(file));
	}
}
