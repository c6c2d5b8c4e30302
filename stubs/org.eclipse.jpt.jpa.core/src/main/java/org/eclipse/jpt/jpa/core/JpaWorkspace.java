// Stand-in for the JPA tools' workspace model (org.eclipse.jpt.jpa.core, not on Maven Central): only the members the
// parts call. Got as the workspace's adapter.
package org.eclipse.jpt.jpa.core;

import org.eclipse.jpt.jpa.core.platform.JpaPlatformManager;

public interface JpaWorkspace {

	JpaPlatformManager getJpaPlatformManager();
}
