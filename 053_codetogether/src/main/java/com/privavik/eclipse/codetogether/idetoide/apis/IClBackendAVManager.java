/*
 * Makes the general IBackendAVManager contract callable as an outbound service, adding no methods.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.IBackendAVManager;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

public interface IClBackendAVManager extends IClOutboundAPI, IBackendAVManager
{

}
