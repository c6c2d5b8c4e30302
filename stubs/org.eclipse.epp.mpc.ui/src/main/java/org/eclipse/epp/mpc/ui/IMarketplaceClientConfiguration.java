// Stand-in for the marketplace client's wizard configuration (org.eclipse.epp.mpc.ui, not on Maven Central):
// only the members the parts call.
package org.eclipse.epp.mpc.ui;

import java.util.Map;

public interface IMarketplaceClientConfiguration {

	/** Marketplace node ids mapped to what to do with each when the wizard opens. */
	void setInitialOperations(Map<String, Operation> initialOperations);

	Map<String, Operation> getInitialOperations();
}
