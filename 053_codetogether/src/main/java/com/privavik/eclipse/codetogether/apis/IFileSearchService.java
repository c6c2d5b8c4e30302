/*
 * Declares incoming search calls: find completes asynchronously with a string array for a URI and
 * options, while findFiles returns Eclipse resources for an include string directly.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.FileSearchOptions;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IResource;

public interface IFileSearchService extends IIncomingAPI {

  CompletableFuture<String[]> find(String uri, FileSearchOptions options);

  List<IResource> findFiles(String include, FileSearchOptions fileSearchOptions);

}
