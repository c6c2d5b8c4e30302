// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

public interface IModuleFile extends IModuleResource {
}
