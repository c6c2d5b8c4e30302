// Stand-in for the flat scroll bar library for SWT (served by no registry): copies a native bar's state to a flat one.
package com.codeaffine.eclipse.swt.widget.scrollable;

public interface ScrollBarUpdater {
	void update();
}
