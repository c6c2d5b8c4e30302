// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** An object (such as a file) inside a module that a server can run or show. */
public interface IModuleArtifact {
	IModule getModule();
}
