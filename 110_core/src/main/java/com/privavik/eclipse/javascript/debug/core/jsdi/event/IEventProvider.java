/*
 * Hands out Event objects; retrieval can end with InterruptedException.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi.event;

public interface IEventProvider {

    public Event retrieveEvent(int timeToWait) throws InterruptedException;

}
