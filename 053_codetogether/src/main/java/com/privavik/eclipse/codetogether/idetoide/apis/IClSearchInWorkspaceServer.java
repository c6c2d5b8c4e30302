/*
 * Starts a search from a query, include globs and options, completing asynchronously with an int
 * ID; cancel takes that ID, and the search client callbacks carry an int of the same kind.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceOptions;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClSearchInWorkspaceServer extends IClOutboundAPI {
    CompletableFuture<Integer> search(String query, String[] includeGlobPatterns, SearchInWorkspaceOptions options);
    void cancel(int searchId);
}
