// Stand-in for the PHP debugger UI (org.eclipse.php.debug.ui), which no registry serves: only the members the parts call.
package org.eclipse.php.internal.debug.ui.breakpoint.provider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

/**
 * Adds a PHP line breakpoint to the file of an editor input.
 */
public class PHPBreakpointProvider {

	/**
	 * Creates and registers a line breakpoint at lineNumber (1-based) of the input's file, starting at offset.
	 */
	public IStatus addBreakpoint(IDocument document, IEditorInput input, int lineNumber, int offset) throws CoreException {
		IFile file = input.getAdapter(IFile.class);
		if (file == null) {
			return new Status(IStatus.ERROR, "org.eclipse.php.debug.ui", "The editor input has no workspace file");
		}
		new PHPLineBreakpoint(file, lineNumber, offset);
		return Status.OK_STATUS;
	}
}
