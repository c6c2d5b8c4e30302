/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; a change of repository objects. */
package com.sap.adt.tools.core.eventing;

public interface IAbapRepositoryObjectEvent {
}
