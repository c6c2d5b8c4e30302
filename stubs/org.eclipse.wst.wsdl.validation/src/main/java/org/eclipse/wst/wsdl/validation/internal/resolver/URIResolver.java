// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): resolves import locations through the resolvers added to it, in order.
package org.eclipse.wst.wsdl.validation.internal.resolver;

import java.util.ArrayList;
import java.util.List;

public class URIResolver implements IURIResolver {

	private final List<IURIResolver> resolvers = new ArrayList<IURIResolver>();

	public void addURIResolver(IURIResolver resolver) {
		resolvers.add(resolver);
	}

	public String resolve(String baseLocation, String publicId, String systemId) {
		for (IURIResolver resolver : resolvers) {
			String location = resolver.resolve(baseLocation, publicId, systemId);
			if (location != null)
				return location;
		}
		return null;
	}
}
