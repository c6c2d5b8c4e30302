// Stand-in for the flat scroll bar library for SWT (served by no registry): tells when the adapted control's size changed.
package com.codeaffine.eclipse.swt.widget.scrollable;

public interface SizeObserver {
	/** True once after each change of the observed size. */
	boolean mustLayoutAdapter();
}
