/*
 * Declares incoming watching: watchFileChanges returns an int id for a URI and options, which
 * unwatchFileChanges takes later.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.FileWatchOptions;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.io.FileNotFoundException;

public interface IFileSystemWatcher extends IIncomingAPI {

  int watchFileChanges(String uri, FileWatchOptions options) throws FileNotFoundException;

  void unwatchFileChanges(int watchId);

}
