/*
 * Adds click and hover behaviour to the painting canvas. A mouse listener turns any button press
 * into a selection event sent to the registered listeners. A track listener flips the hovered flag
 * and the cursor on enter and exit, then asks for a repaint so subclasses can draw the hover
 * state.
 */
package com.privavik.secure.delivery.accelerator.ui.widgets;

import java.util.ArrayList;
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

public abstract class DAClickableCanvas extends DACanvas {

	protected Cursor handCursor;
	protected boolean hovered;
	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	public DAClickableCanvas(Composite parent, RGB parentBackground) {
		super(parent, parentBackground, SWT.DOUBLE_BUFFERED);	
		
		// A system cursor belongs to the display, so it is neither created nor disposed here.
		handCursor = getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		
		addMouseListener(new DAButtonMouseListener());
		addMouseTrackListener(new DAButtonMouseTrackListener());
	}
	
	public void addSelectionListener(SelectionListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
	
	public void fireSelectionListener(Event e) {
		// Iterates over a copy so a listener may add or remove listeners during dispatch without
		// disturbing the loop; each listener gets its own SelectionEvent built from the same
		// Event.
		for(SelectionListener next : new ArrayList<SelectionListener>(listeners))
			next.widgetSelected(new SelectionEvent(e));
	}
	
	private final class DAButtonMouseListener extends MouseAdapter {

		@Override
		public void mouseDown(MouseEvent e) {
			Event event = new Event();
			event.display = getDisplay();
			event.widget = DAClickableCanvas.this;
			fireSelectionListener(event);
		}
	}
	
	private final class DAButtonMouseTrackListener implements MouseTrackListener {

		@Override
		public void mouseHover(MouseEvent e) {
			// not used
			
		}

		@Override
		public void mouseExit(MouseEvent e) {
			hovered = false;
			// A null cursor restores the default pointer.
			DAClickableCanvas.this.setCursor(null);
			redraw();
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			hovered = true;
			DAClickableCanvas.this.setCursor(handCursor);
			redraw();
		}
		
	}
}
