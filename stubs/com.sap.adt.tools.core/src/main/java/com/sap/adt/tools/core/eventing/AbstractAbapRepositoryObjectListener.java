/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; base of repository object listeners. */
package com.sap.adt.tools.core.eventing;

public abstract class AbstractAbapRepositoryObjectListener implements IAbapRepositoryObjectListener {
}
