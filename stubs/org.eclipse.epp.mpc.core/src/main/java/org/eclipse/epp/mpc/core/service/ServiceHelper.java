// Stand-in for the marketplace client's service helper (org.eclipse.epp.mpc.core, not on Maven Central).
// The marketplace server is not rebuilt: the default service reaches no marketplace, so every call
// fails with an error status.
package org.eclipse.epp.mpc.core.service;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.epp.internal.mpc.core.model.Node;

public final class ServiceHelper {

	private ServiceHelper() {
	}

	public static IMarketplaceServiceLocator getMarketplaceServiceLocator() {
		return () -> new IMarketplaceService() {
			@Override
			public Node getNode(Node node, IProgressMonitor monitor) throws CoreException {
				throw unavailable(node);
			}

			@Override
			public void reportInstallSuccess(Node node, IProgressMonitor monitor) throws CoreException {
				throw unavailable(node);
			}
		};
	}

	private static CoreException unavailable(Node node) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.epp.mpc.core",
				"No marketplace service is available for " + node.getUrl()));
	}
}
