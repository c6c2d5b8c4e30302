package com.privavik.eclipse.modernweb.common.core.npm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.junit.Test;

/**
 * What makes the package.json check run again: a change to a project's own node_modules folder
 * (npm install), found without walking into that folder or any other.
 */
public class NodeModulesDeltaVisitorTest {

	private static IResourceDelta delta(int type, String name, IProject project) {
		IResource resource = (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(),
				new Class<?>[] { type == IResource.PROJECT ? IProject.class : IResource.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getType": return type;
					case "getName": return name;
					case "getProject": return project;
					default: return null;
					}
				});
		return (IResourceDelta) Proxy.newProxyInstance(IResourceDelta.class.getClassLoader(),
				new Class<?>[] { IResourceDelta.class }, (p, m, a) -> m.getName().equals("getResource") ? resource : null);
	}

	@Test
	public void onlyAProjectsNodeModulesFolderQueuesTheProject() throws Exception {
		IProject web = (IProject) delta(IResource.PROJECT, "web", null).getResource();
		List<IProject> projects = new ArrayList<>();
		NodeModulesDeltaVisitor visitor = new NodeModulesDeltaVisitor(null, projects);

		assertTrue(visitor.visit(delta(IResource.ROOT, "", null)));
		assertTrue(visitor.visit(delta(IResource.PROJECT, "web", web)));
		assertFalse(visitor.visit(delta(IResource.FOLDER, "src", web)));
		assertFalse(visitor.visit(delta(IResource.FILE, "node_modules", web)));
		assertTrue(projects.isEmpty());

		assertFalse(visitor.visit(delta(IResource.FOLDER, "node_modules", web)));
		assertEquals(1, projects.size());
		assertSame(web, projects.get(0));
	}
}
