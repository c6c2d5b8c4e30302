// Stand-in for the JPA tools' platform UI (org.eclipse.jpt.jpa.ui, not on Maven Central): only the members the parts
// call. The UI side of a JPA platform.
package org.eclipse.jpt.jpa.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jpt.jpa.core.JpaProject;

public interface JpaPlatformUi {

	/** Opens the platform's own entity generation from tables for the project. */
	void generateEntities(JpaProject project, IStructuredSelection selection);
}
