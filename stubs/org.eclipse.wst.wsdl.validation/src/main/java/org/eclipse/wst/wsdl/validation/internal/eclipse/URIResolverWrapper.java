// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): resolves workspace locations (platform:/resource/...) to the files they name.
package org.eclipse.wst.wsdl.validation.internal.eclipse;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.wsdl.validation.internal.resolver.IURIResolver;

public class URIResolverWrapper implements IURIResolver {

	private static final String PLATFORM_RESOURCE = "platform:/resource"; //$NON-NLS-1$

	public String resolve(String baseLocation, String publicId, String systemId) {
		if (systemId == null || !systemId.startsWith(PLATFORM_RESOURCE))
			return null;
		IResource resource = ResourcesPlugin.getWorkspace().getRoot()
				.findMember(systemId.substring(PLATFORM_RESOURCE.length()));
		IPath location = resource == null ? null : resource.getLocation();
		return location == null ? null : location.toFile().toURI().toString();
	}
}
