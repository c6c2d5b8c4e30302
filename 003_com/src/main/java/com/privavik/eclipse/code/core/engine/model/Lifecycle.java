/*
 * Constants are lowercase, so name() and valueOf work with lowercase words such as "build".
 */
package com.privavik.eclipse.code.core.engine.model;

public enum Lifecycle {
	none, build, watch, serve, lint
}
