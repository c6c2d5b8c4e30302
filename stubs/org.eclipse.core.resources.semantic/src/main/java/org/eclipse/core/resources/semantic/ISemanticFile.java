/* Stand-in for the semantic file system, which no registry serves: a workspace file held on a server. */
package org.eclipse.core.resources.semantic;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ISemanticFile {
	/** The file's information; options says which parts to fetch. */
	ISemanticResourceInfo fetchResourceInfo(int options, IProgressMonitor monitor) throws CoreException;
}
