/*
 * Callback invoked after known ports or their shared state change.
 */
package com.privavik.eclipse.codetogether.ports;

public interface IPortsChangedListener {

    public void portsChanged();
}
