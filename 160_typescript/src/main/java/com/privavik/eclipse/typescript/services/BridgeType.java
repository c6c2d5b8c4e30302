/*
 * Kinds of bridge; each kind gets its own block of bridge slots.
 */
package com.privavik.eclipse.typescript.services;

public enum BridgeType {
	CLASSIFIER, EDITOR, BUILDER
}
