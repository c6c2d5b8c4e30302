// Stand-in for the flat scroll bar library for SWT (served by no registry): watches a control's preferred size.
package com.codeaffine.eclipse.swt.widget.scrollable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class CompositeSizeObserver implements SizeObserver {

	private final Control control;
	private Point lastSize;

	public CompositeSizeObserver(Control control) {
		this.control = control;
	}

	@Override
	public boolean mustLayoutAdapter() {
		if (control.isDisposed())
			return false;
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		boolean changed = !size.equals(lastSize);
		lastSize = size;
		return changed;
	}
}
