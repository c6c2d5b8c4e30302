/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; keeps an editor's objects and their locks. */
package com.sap.adt.tools.core.ui.editors;

import org.eclipse.core.resources.IFile;

public interface IFormEditorModelManager {
	/** Asks for the lock that editing file needs. */
	void validateEdit(IFile file);
}
