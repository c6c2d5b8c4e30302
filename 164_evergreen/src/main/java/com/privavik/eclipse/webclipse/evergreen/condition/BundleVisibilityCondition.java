/*
 * Reports visible only when the platform can resolve an installed bundle with the configured
 * symbolic name.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class BundleVisibilityCondition implements IVisibilityCondition {
	private String bundleId;

	public BundleVisibilityCondition(String bundleId) {
		this.bundleId = bundleId;
	}
	@Override
	public boolean isVisible() {
		// A null bundle means no bundle with that ID is present, so the condition fails.
		Bundle bundle = Platform.getBundle(bundleId);
		if(bundle != null) return true;
		return false;
	}

}
