package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

//gen-code:start-nofuture
@SuppressWarnings("squid:S1214")
public interface IClEditingEventsBroadcaster extends IClOutboundAPI {

}
//gen-code:end
