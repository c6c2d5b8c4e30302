package com.privavik.eclipse.server.core;

/** Watches a starting server until it answers; stopped when the server process ends. */
public interface IPingThread {
	void stop();
}
