// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** An installed server runtime. */
public interface IRuntime {
	String getId();

	String getName();

	IRuntimeType getRuntimeType();
}
