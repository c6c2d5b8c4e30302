/*
 * Passes when an installed OSGi bundle with the given id has at least the given version, using the
 * bundle id as the requirement id and the stored message as its description.
 */
package com.privavik.eclipse.tutorial.core.model;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * A requirement is fulfilled when a plugin is present with at least
 * the given version
 * 
 */
public class PluginRequirement implements ITutorialRequirement {

    private String bundleId;
    private String version;
    private String message;

    public PluginRequirement(String bundleId, String version, String message) {
        this.bundleId = bundleId;
        this.version = version;
        this.message = message;
    }

    @Override
    public String getReqId() {
        return bundleId;
    }

    @Override
    public String getDescription() {
        return message;
    }

    @Override
    public boolean validate() {
        Bundle bundle = Platform.getBundle(this.bundleId);
        if (bundle == null) {
            return false;
        }
        // The minimum version is inclusive and the maximum is null, which leaves no upper bound;
        // with version "3.5", bundle 3.5.0 and 4.0 pass but 3.4.9 fails. A malformed version
        // string makes parseVersion throw IllegalArgumentException.
        VersionRange range = new VersionRange(Version.parseVersion(version), true, null, true);
        if (range.isIncluded(bundle.getVersion())) {
            return true;
        }
        return false;
    }
}
