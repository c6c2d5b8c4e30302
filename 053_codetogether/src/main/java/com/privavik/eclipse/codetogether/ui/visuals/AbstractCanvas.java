/*
 * A canvas base class that takes its font from the parent shell. Unless it is created with
 * SWT.NO_FOCUS, it marks tab, escape, return and page traversal events as allowed, so those keys
 * move focus on as usual.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class AbstractCanvas extends Canvas {
	public AbstractCanvas(final Composite parent, final int style) {
		super(parent, style);
		setFont(parent.getShell().getFont());
		if (0 == (style & SWT.NO_FOCUS)) {
			this.addListener(SWT.Traverse, new TraverseListener());
		}
	}

	private final class TraverseListener implements Listener {
		@Override
		public void handleEvent (final Event e){
			// Other traversal details, such as arrow keys, keep whatever doit value SWT supplied.
			switch (e.detail) {
				case SWT.TRAVERSE_TAB_NEXT :
				case SWT.TRAVERSE_TAB_PREVIOUS :
				case SWT.TRAVERSE_ESCAPE :
				case SWT.TRAVERSE_RETURN :
				case SWT.TRAVERSE_PAGE_NEXT :
				case SWT.TRAVERSE_PAGE_PREVIOUS :
					e.doit = true;
					break;
			}
		}
	}
}
