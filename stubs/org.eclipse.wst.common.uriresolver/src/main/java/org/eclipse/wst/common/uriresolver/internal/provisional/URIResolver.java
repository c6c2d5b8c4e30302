// Stand-in for the WTP URI resolver (served by no registry): maps the public and system id of a grammar, seen
// from a base location, to the location it is read from.
package org.eclipse.wst.common.uriresolver.internal.provisional;

public interface URIResolver {

	/** The location to read the grammar from, or null when the resolver knows none. */
	String resolve(String baseLocation, String publicId, String systemId);

	/** The physical location (a local file) of a logical location, or null. */
	String resolvePhysicalLocation(String baseLocation, String publicId, String logicalLocation);
}
