/*
 * Extends the A/V manager as an outbound API with calls to start a meeting and end it.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IHostBackendAVManager extends IBackendAVManager,IOutboundAPI {

	void startMeeting(String passwd);

	/**
	 * Disconnecting from AV.
	 */
	void endMeeting(String string);

}
