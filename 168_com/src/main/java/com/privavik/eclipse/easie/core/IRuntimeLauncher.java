package com.privavik.eclipse.easie.core;

/**
 * A server that runs its own launcher process and reports the mode it was started in.
 */
public interface IRuntimeLauncher {

    boolean isDebug();

    void setDebug(boolean isDebug);
}
