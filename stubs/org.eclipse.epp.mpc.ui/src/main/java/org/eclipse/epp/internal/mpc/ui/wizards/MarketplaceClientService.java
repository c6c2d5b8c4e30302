// Stand-in for the marketplace client's wizard service (org.eclipse.epp.mpc.ui, not on Maven Central).
// The marketplace client and its server are not rebuilt: opening the provisioning wizard reaches no
// marketplace, so it fails, and callers take their own fallback.
package org.eclipse.epp.internal.mpc.ui.wizards;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.epp.mpc.ui.IMarketplaceClientConfiguration;
import org.eclipse.epp.mpc.ui.Operation;

public class MarketplaceClientService {

	public IMarketplaceClientConfiguration newConfiguration() {
		return new IMarketplaceClientConfiguration() {
			private Map<String, Operation> operations = Collections.emptyMap();

			@Override
			public void setInitialOperations(Map<String, Operation> initialOperations) {
				operations = new HashMap<>(initialOperations);
			}

			@Override
			public Map<String, Operation> getInitialOperations() {
				return operations;
			}
		};
	}

	public void openProvisioning(IMarketplaceClientConfiguration configuration) {
		throw new IllegalStateException("No marketplace client is available to install "
				+ configuration.getInitialOperations().keySet());
	}
}
