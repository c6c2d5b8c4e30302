/*
 * Declares one incoming call that takes a revisions request object and completes asynchronously
 * with an array of file revisions.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.FileRevision;
import com.privavik.eclipse.codetogether.apis.structs.FileRevisions;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface IFileRevisions extends IIncomingAPI {

  CompletableFuture<FileRevision[]> getRevisions(FileRevisions revisions);
}
