/*
 * Declares a single no-argument query whose RecentlyModifiedResponse result arrives through a
 * CompletableFuture.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.RecentlyModifiedResponse;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClSessionStateService extends IClOutboundAPI {
    CompletableFuture<RecentlyModifiedResponse> getRecentlyModified();
}
