package com.privavik.eclipse.editor.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.IDecoration;
import org.junit.Test;

/** The version overlay: which descriptor files get one, and where. */
public class VersionInfoDecoratorTest {

	private final List<Object[]> overlays = new ArrayList<Object[]>();

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, args) -> answer.apply(m.getName()));
	}

	private IFile fileOfType(String contentTypeId) {
		IContentType type = proxy(IContentType.class, m -> m.equals("getId") ? contentTypeId : null);
		IContentDescription description = proxy(IContentDescription.class, m -> m.equals("getContentType") ? type : null);
		return proxy(IFile.class, m -> m.equals("getContentDescription") ? description : null);
	}

	private void decorate(Object element) {
		IDecoration decoration = (IDecoration) Proxy.newProxyInstance(IDecoration.class.getClassLoader(),
				new Class<?>[] { IDecoration.class }, (p, m, args) -> {
					if (m.getName().equals("addOverlay")) overlays.add(args);
					return null;
				});
		new VersionInfoDecorator().decorate(element, decoration);
	}

	@Test
	public void aVersionedDescriptorGetsItsOverlayBottomRight() {
		decorate(fileOfType("com.genuiec.eclipse.editor.core.application13"));
		assertEquals(1, overlays.size());
		assertEquals(IDecoration.BOTTOM_RIGHT, overlays.get(0)[1]);
	}

	@Test
	public void otherFilesAndContentTypesGetNone() {
		decorate(fileOfType("org.eclipse.core.runtime.xml"));
		decorate(fileOfType("com.genuiec.eclipse.editor.core.descriptor"));
		decorate(fileOfType("org.example.editor.type12"));
		decorate("not a file");
		assertTrue(overlays.isEmpty());
	}
}
