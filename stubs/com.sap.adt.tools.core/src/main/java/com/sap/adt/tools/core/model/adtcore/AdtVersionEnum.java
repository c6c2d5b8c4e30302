/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; the version states of a repository object. */
package com.sap.adt.tools.core.model.adtcore;

public enum AdtVersionEnum {
	ACTIVE, INACTIVE, NEW, PARTLY_ACTIVE
}
