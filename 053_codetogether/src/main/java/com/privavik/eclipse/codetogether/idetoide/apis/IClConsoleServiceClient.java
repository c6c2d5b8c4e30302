/*
 * Callbacks through which the backend reports console output and lifecycle changes, each keyed by
 * console id; ClServices pairs it with ClConsoleService as the console_events entry.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClDirectIncomingAPI;

public interface IClConsoleServiceClient extends IClDirectIncomingAPI{
    //gen-code:start-nofuture
    void consoleOutputReceived( String consoleId, String output);

    void consoleCreated(String consoleId, String sessionId);

    void consoleTerminated(String consoleId);

    void consoleClosed(String consoleId);

    void consoleCleared(String consoleId);
    //gen-code:end
}
