/*
 * Declares incoming upload calls: create a path with a size, and append byte chunks of a given
 * length, answered with a Long.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface IFileUploadService extends IIncomingAPI {
  CompletableFuture<Void> create(String path, long size);
  CompletableFuture<Long> appendData(String path, int length, byte[] content);
}
