/*
 * Extends Eclipse IFileStore with cached content that is loaded or refreshed asynchronously, plus
 * checks for write access and named capabilities.
 */
package com.privavik.eclipse.codetogether.api;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.filesystem.IFileStore;

public interface IClFileStore extends IFileStore {

    void clearCache();

    CompletableFuture<IFileResolvedContent> loadContent();

    CompletableFuture<IFileResolvedContent> refreshContent();

    boolean hasCache();

    boolean canWrite();

    boolean isSupported(String capability);
}
