/*
 * Declares one incoming call that completes asynchronously with a TabFormat value for tab
 * formatting.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.TabFormat;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface IPreferenceService extends IIncomingAPI {

  CompletableFuture<TabFormat> getTabFormat();

}
