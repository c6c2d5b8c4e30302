/*
 * A command handler that walks every open project in the workspace and tests each file against a
 * fresh TSConfigValidationFilter. It prints the location of each excluded file, then the start
 * time, end time and elapsed milliseconds, to standard output. Folders named node_modules are not
 * entered.
 */
package com.privavik.eclipse.code.ui.problem.tsconfig;

import com.privavik.eclipse.code.ui.CodeUI;

import java.util.stream.IntStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class CollectorTestHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		long now = System.currentTimeMillis();
		System.out.println(now);
		TSConfigValidationFilter filter = new TSConfigValidationFilter();
		try {
			for (IProject nextProject : getProjects()) {
				// Flags of 0 leave phantom and hidden resources out of the walk.
				nextProject.accept(new IResourceProxyVisitor() {

					@Override
					public boolean visit(IResourceProxy proxy) throws CoreException {
						switch (proxy.getType()) {
						case IResource.FILE:
							IResource requestResource = proxy.requestResource();
							if (filter.isExcludedFromValidation(requestResource)) {
								System.out.println(requestResource.getLocation());
							}
							break;
						case IResource.FOLDER:
							// Returning false skips the whole node_modules subtree; other folders
							// return true and are entered.
							return (!"node_modules".equals(proxy.getName()));
						}
						return true;
					}
				}, 0);
			}
		} catch (Throwable t) {
			// Catching Throwable covers runtime errors too; the first failure ends the walk for
			// all remaining projects, but the timing lines still print.
			CodeUI.getDefault().log(t);
		}
		long finish = System.currentTimeMillis();
		System.out.println(finish);
		// Elapsed milliseconds between the start and end of the walk.
		System.out.println(finish - now);
		return null;
	}

	private IProject[] getProjects() {
		IProject[] projects = getWorkspaceRoot().getProjects();
		if (projects == null) {
			return new IProject[0];
		}
		// Closed projects are dropped because accept on a closed project throws, which would end
		// the walk early.
		return IntStream.range(0, projects.length).filter(index -> projects[index].isOpen())
				.mapToObj(index -> projects[index]).toArray(i -> new IProject[i]);
	}

	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
