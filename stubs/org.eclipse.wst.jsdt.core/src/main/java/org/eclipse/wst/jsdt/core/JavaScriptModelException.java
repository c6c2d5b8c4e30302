// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a failure of the element model.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class JavaScriptModelException extends CoreException {
	private static final long serialVersionUID = 1L;

	public JavaScriptModelException(IStatus status) {
		super(status);
	}
}
