/*
 * A process name with the port numbers found open for it.
 */
package com.privavik.eclipse.codetogether.ports;

import java.util.Set;

public interface IProcessDetails {

	public String getName();
	
	public Set<Integer> getPorts();
}
