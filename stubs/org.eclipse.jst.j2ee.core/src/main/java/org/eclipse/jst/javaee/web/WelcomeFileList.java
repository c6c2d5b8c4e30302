// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.web;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.javaee.core.JavaEEObject;

/** A welcome-file-list element: its welcome-file entries in order. */
public class WelcomeFileList implements JavaEEObject {
	private final List<String> welcomeFiles = new ArrayList<String>();

	public List<String> getWelcomeFiles() {
		return welcomeFiles;
	}
}
