/*
 * Label that acts like a button. A single listener object tracks mouse down, up, enter, exit and
 * move. It calls widgetSelected on each registered SelectionListener when a press that began on
 * the enabled label is released with the pointer over it. Dragging out during a press clears the
 * hover state and cancels the click, and dragging back in restores both. The hand cursor shows
 * while hovering, and each hover change triggers a redraw.
 */
package com.privavik.pulse.client.trans.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class TransClickableLabel extends TransLabel {
	private final class ModeMouseListener extends MouseAdapter implements MouseListener, MouseTrackListener, MouseMoveListener {
		/**
		 * clicked means a release should fire; clicking means the button is still held, and
		 * mouseMove uses it to track drags.
		 */
		private boolean clicked;
		private boolean clicking;

		public void mouseDown(MouseEvent e) {
			// A disabled label ignores presses, so neither flag is set and no selection fires.
			if (isEnabled()) {
				clicked = true;
				clicking = true;
			}
		}

		public void mouseUp(MouseEvent e) {
			// Fires only while the pointer is over the label; a release outside just resets
			// clicking.
			if (clicked && hovering) {
				fireButtonSelection();
				clicked = false;
			}
			clicking = false;
		}
		
		/**
		 * Builds a SelectionEvent whose widget is this label and whose data is this listener, then
		 * calls each listener in registration order.
		 */
		private void fireButtonSelection() {
			Event event = new Event();
			event.item = TransClickableLabel.this;
			event.display = getDisplay();
			event.widget = TransClickableLabel.this;
			SelectionEvent se = new SelectionEvent(event);
			se.data = this;
			se.widget = TransClickableLabel.this;
			for (SelectionListener next: listeners) {
				next.widgetSelected(se);
			}
		}
		

		public void mouseEnter(MouseEvent e) {
			setCursor(hoverCursor);			
			if (!hovering) {
				hovering = true;
				redraw();
			}
		}

		public void mouseExit(MouseEvent e) {
			setCursor(null);			
			// Leaving the label cancels a pending click even while the button is still held.
			clicked = false;
			if (hovering) {
				hovering = false;
				redraw();
			}
		}

		public void mouseHover(MouseEvent e) {
		}

		public void mouseMove(MouseEvent e) {
			if (clicking) {
				// getBounds is in parent coordinates; zeroing x and y gives a local rectangle that
				// matches the event coordinates. Example: bounds (40, 20, 100, 18) become (0, 0,
				// 100, 18), so a move to (105, 5) counts as outside.
				Rectangle bounds = getBounds();
				bounds.x = 0;
				bounds.y = 0;
				if (!bounds.contains(e.x, e.y)) {
					if (hovering) {
						setCursor(null);
						hovering = false;
						clicked = false;
						redraw();
					}
				} else if (clicking && !hovering) {
					setCursor(hoverCursor);
					hovering = true;
					clicked = true;
					redraw();
				}
			}
		}	
	}

	protected boolean hovering;
	protected Cursor hoverCursor;

	protected List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	
	public TransClickableLabel(String automationID, ITransBrandingProvider branding, Composite parent) {
		super(automationID, branding, parent);
		
		// The hand cursor is a system cursor owned by the display.
		hoverCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		
		// One instance is registered as all three listener kinds, so they share the clicked and
		// clicking state.
		ModeMouseListener listener = new ModeMouseListener();
		addMouseListener(listener );
		addMouseTrackListener(listener );
		addMouseMoveListener(listener);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}
}
