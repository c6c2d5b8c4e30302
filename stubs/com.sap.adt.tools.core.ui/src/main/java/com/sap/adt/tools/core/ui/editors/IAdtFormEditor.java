/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; an editor of repository objects. */
package com.sap.adt.tools.core.ui.editors;

public interface IAdtFormEditor {
	IFormEditorModelManager getModelManager();
}
