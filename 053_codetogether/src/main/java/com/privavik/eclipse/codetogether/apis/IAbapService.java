/*
 * Declares incoming calls that ask asynchronously whether a URI can be activated and request
 * activation, answering triggered, unavailable or unauthorized.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface IAbapService extends IIncomingAPI {

	public enum ActivateResult {
		ACTIVATE_TRIGGERED, NOT_AVAILABLE, NOT_AUTHORIZED
	}

	CompletableFuture<Boolean> canActivate(String uri);

	CompletableFuture<ActivateResult> activateFile(String uri);
}
