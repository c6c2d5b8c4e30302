// Stand-in for the flat scroll bar library for SWT (served by no registry): the control that gets flat bars.
package com.codeaffine.eclipse.swt.widget.scrollable.context;

import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public class ScrollableControl<T extends Scrollable> {

	private final T control;

	public ScrollableControl(T control) {
		this.control = control;
	}

	public T getControl() {
		return control;
	}

	/** A tree's or table's row height; 0 for a control without rows. */
	public int getItemHeight() {
		if (control instanceof Tree)
			return ((Tree) control).getItemHeight();
		if (control instanceof Table)
			return ((Table) control).getItemHeight();
		return 0;
	}
}
