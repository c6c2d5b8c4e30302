/*
 * Singleton owning one bridge per combination of bridge type, TypeScript version and Angular
 * version, created on demand and replaced when crashed. Endpoints reach it through getBridge, and
 * dispose shuts down every bridge created so far.
 */
package com.privavik.eclipse.typescript.services;

import com.privavik.eclipse.typescript.services.internal.Bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BridgesManager {
	
	private static final BridgesManager INSTANCE = new BridgesManager();
	static final int BRIDGE_COUNT_PER_TYPE = AngularVersion.values().length * TypeScriptVersion.values().length;
	
	public static BridgesManager getInstance() {
		return INSTANCE;
	}
	
	static int getBridgeId(TypeScriptVersion tsVersion, AngularVersion ngVersion) {
		// Uses the first type's ordinal, zero, so ids fall in the per-type range sized for
		// AbstractEndpoint's cache.
		return getBridgeId(BridgeType.values()[0], tsVersion, ngVersion);
	}

	private static int getBridgeId(BridgeType type, TypeScriptVersion tsVersion, AngularVersion ngVersion) {
		// Flattens the triple row by row: with 4 Angular and 7 TypeScript constants, EDITOR (1),
		// V2_4_0 (5) and V5_X (3) give 28 + 20 + 3 = 51.
		return type.ordinal() * AngularVersion.values().length * TypeScriptVersion.values().length + tsVersion.ordinal()
				* AngularVersion.values().length + ngVersion.ordinal();
	}

	private Bridge[] bridges = new Bridge[BridgeType.values().length * TypeScriptVersion.values().length 
	                                      * AngularVersion.values().length];
	
	public void dispose() {
		synchronized (bridges) {
			for (Bridge b : bridges) {
				if (b != null) {
					b.dispose();					
				}
			}
		}
	}

    public IBridge getBridge(BridgeType type, TypeScriptVersion tsVersion, AngularVersion ngVersion) {
    	// An Angular line the TypeScript version cannot host falls back to DISABLED before the id
    	// is computed.
    	if (ngVersion == null || !ngVersion.isSupported(tsVersion)) {
			ngVersion = AngularVersion.DISABLED;
    	}
    	int bridgeId = getBridgeId(type, tsVersion, ngVersion);
    	Bridge result;
    	synchronized (bridges) {
    		result = bridges[bridgeId];
    	}
    	if (result == null || result.isCrashed()) {
    		synchronized (bridges) {
    			result = bridges[bridgeId];
    			if (result == null || result.isCrashed()) {
    				// The recheck under the lock ensures only one replacement bridge is built for
    				// a slot.
    				result = new Bridge(type, bridgeId, collectEndpoints(type, tsVersion, ngVersion));
    				bridges[bridgeId] = result;
    			}
    		}
    	}
    	return result;
	}

	private List<EndpointInfo> collectEndpoints(BridgeType type, TypeScriptVersion tsVersion, AngularVersion ngVersion) {
		if (type == BridgeType.CLASSIFIER) {
			// A classifier bridge hosts only the classifier endpoint.
			return Collections.singletonList(new EndpointInfo("classifier", tsVersion.getVersion().getOriginalValue()));
		}
		
		List<EndpointInfo> result = new ArrayList<>();
		result.add(new EndpointInfo("language", tsVersion.getVersion().getOriginalValue()));
		result.add(new EndpointInfo("tslint", "none"));
		if (ngVersion != AngularVersion.DISABLED) {
			result.add(ngVersion.createEndpointInfo());			
		}
		return result;
	}

}
