// Stand-in for the marketplace client's service locator (org.eclipse.epp.mpc.core, not on Maven Central).
package org.eclipse.epp.mpc.core.service;

public interface IMarketplaceServiceLocator {

	IMarketplaceService getDefaultMarketplaceService();
}
