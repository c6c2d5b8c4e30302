/*
 * Source of ICodeServer instances for a given project or file.
 */
package com.privavik.eclipse.code.server;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public interface IServerProvider {

	List<ICodeServer> getServersFor(IProject project);

	List<ICodeServer> getServersFor(IFile file);
}
