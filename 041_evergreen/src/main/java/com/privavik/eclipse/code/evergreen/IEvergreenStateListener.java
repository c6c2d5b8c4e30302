/*
 * Callback that EvergreenManager.notifyEvergreenState calls with each state it is given.
 */
package com.privavik.eclipse.code.evergreen;

public interface IEvergreenStateListener {

    void evergreenStateChanged(EvergreenState state);

}
