package com.privavik.eclipse.j2eedt.core;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.junit.Test;

public class WorkspaceRegistrarTest {

	private static IResourceDelta delta(final int kind, final int flags, final int resourceType) {
		final IResource resource = (IResource) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class[] { IProject.class }, (p, m, a) -> m.getName().equals("getType") ? resourceType : null);
		return (IResourceDelta) Proxy.newProxyInstance(IResourceDelta.class.getClassLoader(),
				new Class[] { IResourceDelta.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getKind": return kind;
					case "getFlags": return flags;
					case "getResource": return resource;
					default: return null;
					}
				});
	}

	@Test
	public void projectMovedHereIsARename() {
		assertEquals(4, WorkspaceRegistrar.eventType(delta(IResourceDelta.ADDED, IResourceDelta.MOVED_FROM, IResource.PROJECT)));
	}

	@Test
	public void projectAddedOrOpenedIsAnAdd() {
		assertEquals(1, WorkspaceRegistrar.eventType(delta(IResourceDelta.ADDED, 0, IResource.PROJECT)));
		assertEquals(1, WorkspaceRegistrar.eventType(delta(IResourceDelta.CHANGED, IResourceDelta.OPEN, IResource.PROJECT)));
	}

	@Test
	public void contentChangeIsNoProjectEvent() {
		assertEquals(0, WorkspaceRegistrar.eventType(delta(IResourceDelta.CHANGED, IResourceDelta.CONTENT, IResource.PROJECT)));
		assertEquals(0, WorkspaceRegistrar.eventType(delta(IResourceDelta.ADDED, 0, IResource.FOLDER)));
	}
}
