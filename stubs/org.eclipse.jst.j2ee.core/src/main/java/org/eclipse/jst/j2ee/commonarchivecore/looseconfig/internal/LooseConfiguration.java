/*
 * Stand-in for the WTP loose-configuration model (org.eclipse.jst.j2ee.core,
 * org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal), which no registry serves: EMF objects
 * that describe an application assembled from folders in place, saved as XMI. Only the members the
 * project's parts call.
 */
package org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The root of a loose configuration file: its applications (application archives). */
public interface LooseConfiguration extends EObject {

	EList<LooseArchive> getApplications();
}
