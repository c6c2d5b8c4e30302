/*
 * Contract with a single no-argument startup callback.
 */
package com.privavik.eclipse.code.patches;

public interface IEarlyStartupHook {
    void startup();
}
