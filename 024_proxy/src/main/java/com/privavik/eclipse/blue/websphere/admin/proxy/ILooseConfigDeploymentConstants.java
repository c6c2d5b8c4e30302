package com.privavik.eclipse.blue.websphere.admin.proxy;

/**
 * Marks the classes that read the deployment configuration map of a loose-config deployment (the
 * application's "name", "uri", "bin", "res", "modules", "loose.config" and "loose.app.config"
 * entries), as {@link IClassicDeploymentConstants} does for classic deployment.
 */
public interface ILooseConfigDeploymentConstants {
}
