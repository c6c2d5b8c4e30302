// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** A kind of module, such as a Web or EAR module, by its id. */
public interface IModuleType {
	String getId();

	String getName();

	String getVersion();
}
