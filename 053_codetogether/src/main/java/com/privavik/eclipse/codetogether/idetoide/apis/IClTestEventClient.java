/*
 * Receives test events: queued and started each carry a run ID with test IDs, and discovered tests
 * and results arrive as whole objects. Console output is tied to a run ID, and a rejected run
 * reports only a message.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.idetoide.comms.IClDirectIncomingAPI;

public interface IClTestEventClient extends IClDirectIncomingAPI {
        
    void testsQueued(String runID, String[] testIDs);

    void testsStarted(String runID, String[] testIDs);

    void testsDiscovered(TestsDiscovered discovered);
    
    void testsResults(TestResults results);

    void testsRunRejected(String message);

    void testsConsole(String runID, String output);
    
}
