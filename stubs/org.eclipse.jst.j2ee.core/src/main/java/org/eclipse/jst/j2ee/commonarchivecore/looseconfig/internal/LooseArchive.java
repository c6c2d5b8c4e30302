/*
 * Stand-in for the WTP loose-configuration model (org.eclipse.jst.j2ee.core,
 * org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal), which no registry serves: EMF objects
 * that describe an application assembled from folders in place, saved as XMI. Only the members the
 * project's parts call.
 */
package org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** An archive by its URI in the application, with the folders its binaries and resources are in. */
public interface LooseArchive extends EObject {

	void setUri(String uri);

	void setBinariesPath(String path);

	void setResourcesPath(String path);

	ArchiveType getArchiveType();

	void setArchiveType(ArchiveType type);

	/** The archives inside this one. */
	EList<LooseArchive> getLooseChildren();
}
