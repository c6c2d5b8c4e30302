/*
 * Backend callback reporting, by file URL, whether that file can now be activated.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;

public interface IClAbapEvents extends IClIncomingAPI{
    public void fileActivateableChanged(String url, boolean activateable);
}
