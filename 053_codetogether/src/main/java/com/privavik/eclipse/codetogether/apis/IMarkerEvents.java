/*
 * Declares one outbound call sending an owner, resource and markers, all as strings.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IMarkerEvents extends IOutboundAPI {

  void setMarkers(String owner, String resource, String markers);

}
