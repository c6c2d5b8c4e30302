// Stand-in for the EasyStruts library (no registry serves it): the tooling that knows which Struts module is being edited.
package org.easystruts.eclipse.utils;

public interface IStrutsEditContextFinder {

	/** The name of the Struts module of the active struts-config editor; null when none is active. */
	String getActiveStrutsModuleName();
}
