// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.webapplication;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.j2ee.common.J2EEEObject;

/** A welcome-file-list element: its welcome-file entries in order. */
public class WelcomeFileList implements J2EEEObject {
	private final EList<WelcomeFile> file = new BasicEList<WelcomeFile>();

	public EList<WelcomeFile> getFile() {
		return file;
	}
}
