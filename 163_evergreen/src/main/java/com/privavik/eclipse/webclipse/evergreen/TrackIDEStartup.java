/*
 * At early startup, calls ProductTracker.track(1) only when running as the standalone IDE; any
 * Throwable is ignored, so the hook never throws.
 */
package com.privavik.eclipse.webclipse.evergreen;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.ProductTracker;
import com.privavik.eclipse.patches.IEarlyStartupHook;

public class TrackIDEStartup implements IEarlyStartupHook {

	@Override
	public void startup() {
		
		try {
			if (PrivavikProduct.isStandaloneIDE()) {
				ProductTracker.track(1);
			}
		} catch (Throwable e) {
			//ignore
		}
	}

}
