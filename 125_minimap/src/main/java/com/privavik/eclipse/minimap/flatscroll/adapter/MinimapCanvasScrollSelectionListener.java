/*
 * Forwards a drag or click on a flat scroll bar to the canvas. The flat bar's selection is written
 * into the native bar of the same axis. A Selection event is then fired on that native bar, so the
 * canvas's own scroll listeners respond as if the native bar had moved.
 */
package com.privavik.eclipse.minimap.flatscroll.adapter;

import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;
import com.privavik.eclipse.minimap.view.MinimapCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;

public class MinimapCanvasScrollSelectionListener extends SelectionAdapter {

	private final MinimapCanvas canvas;

	private final int orientation;

	MinimapCanvasScrollSelectionListener(final MinimapCanvas canvas, final int orientation) {
		super();
		this.canvas = canvas;
		this.orientation = orientation;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// The event source is assumed to be a FlatScrollBar; any other widget would fail this
		// cast.
		final int selection = ((FlatScrollBar) event.widget).getSelection();
		if (orientation == SWT.VERTICAL) {
			canvas.getVerticalBar().setSelection(selection);
			// In SWT, setSelection does not notify Selection listeners, so the event is raised by
			// hand with the native bar set as its widget.
			Event ev = new Event();
			ev.widget = canvas.getVerticalBar();
			canvas.getVerticalBar().notifyListeners(SWT.Selection, ev);
		} else {
			canvas.getHorizontalBar().setSelection(selection);
			Event ev = new Event();
			ev.widget = canvas.getHorizontalBar();
			canvas.getHorizontalBar().notifyListeners(SWT.Selection, ev);			
		}
	}

}
