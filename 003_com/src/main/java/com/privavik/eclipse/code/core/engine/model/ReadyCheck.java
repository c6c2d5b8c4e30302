/*
 * Lists readiness conditions; node_modules_ready is the only one defined.
 */
package com.privavik.eclipse.code.core.engine.model;

public enum ReadyCheck {

	node_modules_ready;

}
