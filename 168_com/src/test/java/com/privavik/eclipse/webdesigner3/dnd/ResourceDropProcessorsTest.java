package com.privavik.eclipse.webdesigner3.dnd;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/** A stylesheet dropped on a page becomes a link in the page's head, its href relative to the page's folder. */
public class ResourceDropProcessorsTest {

	private static IFile file(String projectRelativePath) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(p, m, a) -> m.getName().equals("getProjectRelativePath") ? new Path(projectRelativePath) : null);
	}

	@Test
	public void droppedStylesheetIsLinkedFromTheHeadRelativeToThePage() throws Exception {
		CSSFileDropProcessor processor = new CSSFileDropProcessor();
		String html = processor.createHtml(file("WebRoot/css/site.css"), file("WebRoot/pages/index.html"));
		assertEquals("<link rel=\"stylesheet\" href=\"../css/site.css\" type=\"text/css\">", html.replaceAll("\\s*/?>\\s*(</link>)?$", ">").trim());
		assertEquals(IResourceDropProcessor.HEAD, processor.getDropDestination());
	}
}
