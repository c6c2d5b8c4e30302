/*
 * Declares file watching: watchFileChanges completes asynchronously with a long watcher ID, and
 * unwatchFileChanges takes that ID to end the watch.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.FileWatchOptions;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClFileSystemWatcher extends IClOutboundAPI {
    CompletableFuture<Long> watchFileChanges(String uri, FileWatchOptions options);
    void unwatchFileChanges(long watcherId);
}
