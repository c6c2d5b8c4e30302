/*
 * Declares one callback, onDidFilesChanged, which receives a DidFilesChangedParams event and
 * extends IClIncomingAPI rather than the outbound type.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.DidFilesChangedParams;
import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;

public interface IClFileSystemWatcherClient extends IClIncomingAPI {
    void onDidFilesChanged(DidFilesChangedParams event);
}
