/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; loads the repository object behind a file. */
package com.sap.adt.tools.abapsource;

import org.eclipse.core.resources.IFile;

import com.sap.adt.tools.core.model.adtcore.IAdtObject;

public interface IAdtObjectLoader {
	IAdtObject getAdtObject(IFile file, IAdtObject parent);
}
