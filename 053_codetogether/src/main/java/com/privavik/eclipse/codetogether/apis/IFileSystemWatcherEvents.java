/*
 * Declares one outbound event carrying a files-changed parameter object.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.DidFilesChangedParams;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IFileSystemWatcherEvents extends IOutboundAPI {

  void filesChanged(DidFilesChangedParams param);

}
