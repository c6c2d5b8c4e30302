/*
 * Keeps a per-endpoint cache of bridges of one BridgeType, with one slot for each TypeScript and
 * Angular version pair, filled on demand from the shared BridgesManager. A project selects its
 * slot from its versions. Subclasses prepare each newly fetched bridge through initializeBridge
 * before it is cached and returned.
 */
package com.privavik.eclipse.typescript.services;

import com.privavik.eclipse.typescript.project.ITypeScriptProject;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEndpoint {

    /**
     * Indexed by BridgesManager.getBridgeId, which yields values from 0 to BRIDGE_COUNT_PER_TYPE
     * minus one.
     */
    private final IBridge[] bridges = new IBridge[BridgesManager.BRIDGE_COUNT_PER_TYPE];

	private final BridgeType bridgeType;

	public AbstractEndpoint(BridgeType bridgeType) {
		this.bridgeType = bridgeType;
	}

	protected IBridge getBridge(ITypeScriptProject project) {
		// Without a project, the newest TypeScript version with Angular disabled is used.
		return project != null ? getBridge(project.getVersion(), project.getAngularVersion()) :
			getBridge(TypeScriptVersion.getNewestVersion(), AngularVersion.DISABLED);
	}

	protected String getProjectName(ITypeScriptProject project) {
		return project != null ? project.getName() : null;
	}

	private IBridge getBridge(TypeScriptVersion version, AngularVersion ngVersion) {
		int id = BridgesManager.getBridgeId(version, ngVersion);
        IBridge bridge = this.bridges[id];
        // Double-checked: the unlocked read avoids locking in the common case, and the recheck
        // under the lock keeps two threads from both fetching and initializing a replacement.
        if (bridge == null || bridge.isCrashed()) {
            synchronized (this.bridges) {
                bridge = this.bridges[id];
                if (bridge == null || bridge.isCrashed()) {
                    bridge = BridgesManager.getInstance().getBridge(bridgeType, version, ngVersion);
                    initializeBridge(bridge, version);
                    this.bridges[id] = bridge;
                }
            }
        }
        return bridge;
	}

	public BridgeType getBridgeType() {
		return bridgeType;
	}

	protected List<IBridge> getActiveBridges() {
		List<IBridge> result = new ArrayList<>();
		for (IBridge bridge : bridges) {
            if (bridge != null && !bridge.isCrashed()) {
                result.add(bridge);
            }
        }

		return result;
	}

	protected abstract void initializeBridge(IBridge bridge, TypeScriptVersion version);
}
