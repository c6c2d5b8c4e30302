/*
 * Forwards a selection made on a flat scroll bar to the matching native scroll bar of a
 * TextCanvas, then fires a synthetic SWT.Selection event from that native bar. The event makes the
 * canvas's own scroll listeners react as if the user had moved it.
 */
package com.privavik.eclipse.webclipse.terminal.scrollbar.adapter;

import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.tm.internal.terminal.textcanvas.TextCanvas;

public class TextCanvasScrollSelectionListener extends SelectionAdapter {
	
	private final TextCanvas canvas;
	private final int orientation;

	TextCanvasScrollSelectionListener(TextCanvas canvas, int orientation) {
		this.canvas=canvas;
		this.orientation=orientation;
	}

	public void widgetSelected(SelectionEvent event) {
		// The event source must be a FlatScrollBar for this cast to hold.
		int selection = ((FlatScrollBar)event.widget).getSelection();
		if(orientation == SWT.VERTICAL) {
			canvas.getVerticalBar().setSelection( selection );
			Event ev = new Event();
			ev.widget = canvas.getVerticalBar();
			// In SWT, calling setSelection in code sends no Selection event, so one is raised here
			// explicitly.
			canvas.getVerticalBar().notifyListeners( SWT.Selection, ev );
		}
		else {
			canvas.getHorizontalBar().setSelection( selection );
			Event ev = new Event();
			ev.widget = canvas.getHorizontalBar();
			canvas.getHorizontalBar().notifyListeners( SWT.Selection, ev );
		}
	}

}
