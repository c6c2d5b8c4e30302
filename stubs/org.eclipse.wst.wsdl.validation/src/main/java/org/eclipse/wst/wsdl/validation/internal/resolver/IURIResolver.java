// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): a resolver of the locations a WSDL document imports.
package org.eclipse.wst.wsdl.validation.internal.resolver;

public interface IURIResolver {

	/**
	 * @return the location to read instead of systemId, or null to leave it unchanged
	 */
	String resolve(String baseLocation, String publicId, String systemId);
}
