package com.privavik.struts.velocity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.operation.IRunnableContext;

/**
 * Writes generated files (pages) into the selected project, at a project-relative path, creating the folders as
 * needed, as an operation of the runnable context.
 */
public class VelocityResourceWriter {

	private final IRunnableContext context;

	public VelocityResourceWriter(IRunnableContext theContext) {
		context = theContext;
	}

	/** Writes (or replaces) the file at the path of the selected project; the file written. */
	public IFile write(String projectRelativePath, final String contents) throws CoreException {
		final IFile file = ProjectEclipseUtils.getSelectedProject().getFile(projectRelativePath);
		try {
			context.run(false, false, monitor -> {
				try {
					create(file.getParent(), monitor);
					ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
					if (file.exists())
						file.setContents(in, true, true, monitor);
					else
						file.create(in, true, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof CoreException)
				throw (CoreException) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			return null;
		}
		return file;
	}

	private static void create(org.eclipse.core.resources.IContainer container, org.eclipse.core.runtime.IProgressMonitor monitor)
			throws CoreException {
		if (container.exists() || container.getType() != IResource.FOLDER)
			return;
		create(container.getParent(), monitor);
		((IFolder) container).create(true, true, monitor);
	}
}
