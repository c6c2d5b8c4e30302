/*
 * Callback with no arguments, fired when a font size changes.
 */
package com.privavik.eclipse.theming.core.services;

public interface IExplorerFontListener {
	void fontSizeChanged();
}
