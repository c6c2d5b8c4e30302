/*
 * Declares one operation, installGitBash, which returns a String.
 */
package com.privavik.eclipse.code.core.terminal;

public interface IGitBashInstaller {
	String installGitBash();
}
