/*
 * Write access of a shared terminal; input to a READ_ONLY terminal triggers a write request
 * instead.
 */
package com.privavik.eclipse.codetogether.terminals;

public enum TerminalPermission {
	READ_ONLY,
	READ_WRITE
}
