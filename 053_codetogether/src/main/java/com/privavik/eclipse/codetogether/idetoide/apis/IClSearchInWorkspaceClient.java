/*
 * Receives search output keyed by an int searchId: onResult carries a result array and a status,
 * while onDone carries only a status.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;
import com.privavik.eclipse.codetogether.idetoide.comms.IClDirectIncomingAPI;

public interface IClSearchInWorkspaceClient extends IClDirectIncomingAPI {
	
    void onResult(int searchId, SearchInWorkspaceResult[] result, String status);
    void onDone(int searchId, String status);

}
