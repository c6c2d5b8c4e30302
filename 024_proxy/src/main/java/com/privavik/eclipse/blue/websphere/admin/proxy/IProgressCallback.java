package com.privavik.eclipse.blue.websphere.admin.proxy;

/**
 * Receives the progress of a deployment task: its label when it begins, then each message the
 * server sends about it.
 */
public interface IProgressCallback {

	void beginTask(String name);

	void message(String message);
}
