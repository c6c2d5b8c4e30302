// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal.operation;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.w3c.dom.Element;

/**
 * Removes the source component's references to the target components.
 */
public class RemoveReferenceDataModelProvider extends CreateReferenceComponentsDataModelProvider {
	protected IStatus run(IProgressMonitor monitor) throws ExecutionException {
		ComponentFile file = sourceFile(getSource());
		Set<String> handles = new HashSet<String>();
		for (IVirtualComponent target : getTargets()) {
			handles.add(handle(target));
		}
		for (Element e : file.children("dependent-module")) {
			if (handles.contains(e.getAttribute("handle"))) {
				e.getParentNode().removeChild(e);
			}
		}
		try {
			file.save(monitor);
		} catch (CoreException ex) {
			throw new ExecutionException(ex.getStatus().getMessage(), ex);
		}
		return Status.OK_STATUS;
	}
}
