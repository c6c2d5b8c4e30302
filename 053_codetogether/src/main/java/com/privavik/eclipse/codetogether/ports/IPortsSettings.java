/*
 * Persists manually added ports and per-port auto-share answers, and tells whether to ask about
 * auto-sharing.
 */
package com.privavik.eclipse.codetogether.ports;

import java.util.Set;

public interface IPortsSettings {

	Set<PortDetail> getPorts(boolean refresh);

	void addPort(PortDetail port);

	void removePort(PortDetail port);

	void setAutoSharePort(PortDetail port, boolean autoShare);

	boolean isAutoSharePort(PortDetail port);

	boolean shouldAskToAutoShare(PortDetail next);

}
