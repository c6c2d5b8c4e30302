/*
 * Declares outbound calls to release edit control of a URI for an identity and to force host
 * control, answered with a lock.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.FileEditLock;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IFileEditManager extends IOutboundAPI {

  void releaseControl(String uri, String identity);

  CompletableFuture<FileEditLock> forceControlForHost(String uri);

}
