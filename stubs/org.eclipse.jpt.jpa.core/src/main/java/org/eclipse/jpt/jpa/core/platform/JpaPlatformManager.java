// Stand-in for the JPA tools' platform registry (org.eclipse.jpt.jpa.core, not on Maven Central): only the members the
// parts call.
package org.eclipse.jpt.jpa.core.platform;

import org.eclipse.jpt.jpa.core.JpaPlatform;

public interface JpaPlatformManager {

	/** The registered platform with that id, or null. */
	JpaPlatform.Config getJpaPlatformConfig(String id);
}
