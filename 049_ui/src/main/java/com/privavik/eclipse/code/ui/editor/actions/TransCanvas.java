/*
 * Canvas base that takes its shell's font and, unless created with NO_FOCUS, lets the standard
 * traversal keys move focus out instead of being swallowed.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TransCanvas extends Canvas {

	private final class TraverseListener implements Listener {
		@Override
		public void handleEvent(Event e) {
			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
			case SWT.TRAVERSE_RETURN:
			case SWT.TRAVERSE_PAGE_NEXT:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_TAB_PREVIOUS:
				// Setting doit makes Escape, Return, Tab and page keys perform traversal; any
				// other detail keeps its default.
				e.doit = true;
				break;
			}
		}
	}

	public TransCanvas(Composite parent, int style) {
		super(parent, style);

		setFont(parent.getShell().getFont());

		// A NO_FOCUS canvas never takes keyboard focus, so it needs no traversal listener.
		if ((style & SWT.NO_FOCUS) == 0)
			addListener(SWT.Traverse, new TraverseListener());

	}

}
