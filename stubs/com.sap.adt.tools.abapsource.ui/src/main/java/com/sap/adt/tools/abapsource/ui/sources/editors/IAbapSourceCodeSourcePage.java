/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; a source page of the multi-page editor. */
package com.sap.adt.tools.abapsource.ui.sources.editors;

public interface IAbapSourceCodeSourcePage {
	AbapSourceMultiPageEditor getMultiPageEditor();
}
