/*
 * TextLabel that acts as a clickable link: a private mouse handler tracks press, hover and drag
 * state and calls the registered SelectionListeners on a completed click. A click counts only when
 * the press happened while the label was enabled and the release comes with the pointer over the
 * label. Dragging out disarms it and dragging back in re-arms it. The hand cursor is shown while
 * hovered and released by a dispose listener.
 */
package com.privavik.popup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

public class LinkLabel extends TextLabel {

	protected boolean hovered = false;
	protected Cursor handCursor;
	/**
	 * Called in insertion order; the list is an ArrayList, so a listener added twice is called
	 * twice and remove drops one occurrence.
	 */
	protected List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	public LinkLabel(String idSuffix, ImageSource imageSource, Composite parent) {
		super(idSuffix, imageSource, parent);
		this.handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				handCursor.dispose();
			}
		});
		
		MouseHandler handler = new MouseHandler();
		addMouseListener(handler);
		addMouseTrackListener(handler);
		addMouseMoveListener(handler);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * armed means a release now fires selection; pressed means a button is held down. Both start
	 * false, and hovered lives in the outer label so paint code can read it.
	 */
	private final class MouseHandler extends MouseAdapter implements MouseListener, MouseTrackListener, MouseMoveListener {

		private boolean armed;
		private boolean pressed;
		
		/**
		 * A press on a disabled label sets nothing, so its release never fires.
		 */
		public void mouseDown(MouseEvent e) {
			if (isEnabled()) {
				armed = true;
				pressed = true;
			}
		}
		
		/**
		 * pressed is always cleared on release, while armed is cleared only after firing or on
		 * exit.
		 */
		public void mouseUp(MouseEvent e) {
			if (armed && hovered) {
				fireSelection();
				armed = false;
			}
			pressed = false;
		}
		
		private void fireSelection() {
			Event swtEvent = new Event();
			swtEvent.item = LinkLabel.this;
			swtEvent.display = getDisplay();
			swtEvent.widget = LinkLabel.this;
			SelectionEvent event = new SelectionEvent(swtEvent);
			event.data = MouseHandler.this;
			event.widget = LinkLabel.this;
			// Listeners must not add or remove listeners from inside widgetSelected, since the
			// for-each iterator over the ArrayList would then throw
			// ConcurrentModificationException.
			for (SelectionListener listener: selectionListeners) {
				listener.widgetSelected(event);
			}
		}

		public void mouseEnter(MouseEvent e) {
			setCursor(handCursor);
			if (!hovered) {
				hovered = true;
				redraw();
			}
		}

		/**
		 * Leaving disarms, so pressing, leaving and releasing outside fires nothing.
		 */
		public void mouseExit(MouseEvent e) {
			setCursor(null);
			armed = false;
			if (hovered) {
				hovered = false;
				redraw();
			}
		}

		public void mouseHover(MouseEvent e) {
			// empty
		}

		/**
		 * Only while the button is held: the pointer is tested against the label's own area
		 * (origin 0,0), re-arming when it comes back inside and disarming when it leaves.
		 */
		public void mouseMove(MouseEvent e) {
			if (pressed) {
				Rectangle bounds = LinkLabel.this.getBounds();
				bounds.x = 0;
				bounds.y = 0;
				if (bounds.contains(e.x, e.y)) {
					if (pressed && !hovered) {
						setCursor(handCursor);
						hovered = true;
						armed = true;
						redraw();
					}
				} else {
					if (hovered) {
						setCursor(null);
						hovered = false;
						armed = false;
						redraw();
					}
				}
			}
		}
		
	}

}
