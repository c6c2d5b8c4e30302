/*
 * Single no-argument callback, close(), that implementers react to.
 */
package com.privavik.eclipse.code.ui.preferences;

public interface ISettingsCloseListener {

	void close();

}
