/*
 * Stand-in for the WTP loose-configuration model (org.eclipse.jst.j2ee.core,
 * org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal), which no registry serves: EMF objects
 * that describe an application assembled from folders in place, saved as XMI. Only the members the
 * project's parts call.
 */
package org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal;

import org.eclipse.emf.common.util.EList;

/** A web module and the libraries of its WEB-INF/lib. */
public interface LooseWARFile extends LooseModule {

	EList<LooseArchive> getLooseLibs();
}
