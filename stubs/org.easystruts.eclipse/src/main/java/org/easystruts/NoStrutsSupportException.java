// Stand-in for the EasyStruts library (no registry serves it): thrown where a Struts project, module or config is
// looked for and none is there.
package org.easystruts;

public class NoStrutsSupportException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoStrutsSupportException(String message) {
		super(message);
	}
}
