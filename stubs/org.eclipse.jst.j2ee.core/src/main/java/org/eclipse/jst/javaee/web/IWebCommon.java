// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.web;

import java.util.List;

import org.eclipse.jst.javaee.core.JavaEEObject;

/** What web descriptors (web.xml) have in common. */
public interface IWebCommon extends JavaEEObject {
	List<WelcomeFileList> getWelcomeFileLists();
}
