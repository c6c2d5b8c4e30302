// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.resolvers;

import org.eclipse.wst.common.componentcore.internal.ReferencedComponent;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualReference;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class ReferenceResolverUtil {
	private static final ReferenceResolverUtil INSTANCE = new ReferenceResolverUtil();

	public interface IReferenceResolver {
		/**
		 * The component file entry (by its handle) that stands for the reference.
		 */
		ReferencedComponent resolve(IVirtualReference reference);
	}

	private static final IReferenceResolver DEFAULT = new IReferenceResolver() {
		public ReferencedComponent resolve(IVirtualReference reference) {
			if (reference instanceof VirtualReference) {
				return new ReferencedComponent(((VirtualReference) reference).getHandle());
			}
			IVirtualComponent target = reference.getReferencedComponent();
			return new ReferencedComponent(VirtualReference.RESOURCE_PREFIX + target.getProject().getName() + "/"
					+ target.getName());
		}
	};

	public static ReferenceResolverUtil getDefault() {
		return INSTANCE;
	}

	public IReferenceResolver getResolver(IVirtualReference reference) {
		return DEFAULT;
	}
}
