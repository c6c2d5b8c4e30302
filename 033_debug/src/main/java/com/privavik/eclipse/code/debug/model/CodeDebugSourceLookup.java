/*
 * Resolves the source of a CodeStackFrame to a workspace file found by the frame's source path.
 * Any other element, and any frame whose file is not found, goes to the default director lookup.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;

public class CodeDebugSourceLookup extends AbstractSourceLookupDirector {

	/**
	 * Left empty so the director registers no participants of its own.
	 */
	@Override
	public void initializeParticipants() {
		// Do nothing
	}

	@Override
	public Object getSourceElement(Object element) {
		if (element instanceof CodeStackFrame) {
			CodeStackFrame codeStackFrame = (CodeStackFrame) element;
			String sourcePath = codeStackFrame.getStackFrameHandle().getSource();
			if (sourcePath != null) {
				// look in the workspace
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Optional<IFile> file = CodeUIUtil.findWorkspaceFile(sourcePath);
				if (file.isPresent()) {
					return file.get();
				}
			}
		}
		return super.getSourceElement(element);
	}

}
