// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/** Gives the deployment descriptor model of a module and saves changes to it. */
public interface IModelProvider {
	/** Passed to modify: save even when the descriptor file does not exist yet. */
	IPath FORCESAVE = new Path("FORCESAVE");

	/** Null when the module has no descriptor or it cannot be read. */
	Object getModelObject();

	Object getModelObject(IPath modelPath);

	/** Runs the runnable on the model, then writes the model to the descriptor. */
	void modify(Runnable runnable, IPath modelPath);

	IStatus validateEdit(IPath modelPath, Object context);
}
