// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** The type of a server runtime: the kinds of module it can run. */
public interface IRuntimeType {
	IModuleType[] getModuleTypes();
}
