// Stand-in for the JPA tools' JPA platform (org.eclipse.jpt.jpa.core, not on Maven Central): only the members the parts
// call. A JPA implementation (generic, EclipseLink, Hibernate, ...); its UI is got as its adapter.
package org.eclipse.jpt.jpa.core;

import org.eclipse.core.runtime.IAdaptable;

public interface JpaPlatform extends IAdaptable {

	/** The registered description of a platform. */
	interface Config {
		String getId();
	}
}
