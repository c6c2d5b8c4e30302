// Stand-in for the WTP URI resolver's extension type: a contributed resolver that maps a public or
// system id, seen from a base location in a workspace file, to the location to load.
package org.eclipse.wst.common.uriresolver.internal.provisional;

import org.eclipse.core.resources.IFile;

public interface URIResolverExtension {

	/** The resolved location, or null to leave the id to other resolvers. */
	String resolve(IFile file, String baseLocation, String publicId, String systemId);
}
