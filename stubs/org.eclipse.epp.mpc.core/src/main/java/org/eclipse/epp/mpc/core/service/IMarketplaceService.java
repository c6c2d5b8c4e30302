// Stand-in for the marketplace client's service API (org.eclipse.epp.mpc.core, not on Maven Central).
package org.eclipse.epp.mpc.core.service;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.epp.internal.mpc.core.model.Node;

public interface IMarketplaceService {

	Node getNode(Node node, IProgressMonitor monitor) throws CoreException;

	void reportInstallSuccess(Node node, IProgressMonitor monitor) throws CoreException;
}
