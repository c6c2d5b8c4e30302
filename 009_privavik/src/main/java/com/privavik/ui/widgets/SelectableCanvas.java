/*
 * Canvas that turns any mouse press into a widgetSelected call on its registered
 * SelectionListeners and tracks hover, showing a hand cursor and setting the hovered flag that
 * subclasses read when painting. Both behaviours are wired up in the constructor, and the cursor
 * is freed in dispose.
 */
package com.privavik.ui.widgets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public abstract class SelectableCanvas extends PaintedCanvas {

	private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	protected boolean hovered;
	protected Cursor hoverCursor;

	public SelectableCanvas(Composite parent, RGB color) {
		// The background RGB passes through to PaintedCanvas; double buffering keeps the hover
		// redraws from flickering.
		super(parent, color, SWT.DOUBLE_BUFFERED);
		hoverCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		addMouseListener(new MouseSelectionAdapter());
		addMouseTrackListener(new HoverTrackListener());
	}

	public void addSelectionListener(SelectionListener listener) {
		synchronized (selectionListeners) {
			selectionListeners.add(listener);
		}
	}

	public void removeSelectionListener(SelectionListener listener) {
		synchronized (listener) {
			selectionListeners.remove(listener);
		}
	}

	public void fireWidgetSelected(Event event) {
		// Iterates over a copy, so a listener may add or remove listeners while being notified.
		for (Iterator iterator = new ArrayList(selectionListeners).iterator(); iterator.hasNext();) {
			SelectionListener listener = (SelectionListener) iterator.next();
			listener.widgetSelected(new SelectionEvent(event));
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		hoverCursor.dispose();
	}

	private final class MouseSelectionAdapter extends MouseAdapter {
		/**
		 * Fires on press of any button, not on release; the event carries only display and widget.
		 */
		public void mouseDown(MouseEvent e) {
			Event event = new Event();
			event.display = getDisplay();
			event.widget = SelectableCanvas.this;
			fireWidgetSelected(event);
		}
	}

	private final class HoverTrackListener implements MouseTrackListener {

		@Override
		public void mouseHover(MouseEvent e) {
		}

		@Override
		public void mouseExit(MouseEvent e) {
			// Restores the default cursor and redraws so the subclass paints without hover.
			hovered = false;
			setCursor(null);
			redraw();
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			hovered = true;
			// Redraw lets the subclass repaint in its hover colour.
			setCursor(hoverCursor);
			redraw();
		}

	}

}
