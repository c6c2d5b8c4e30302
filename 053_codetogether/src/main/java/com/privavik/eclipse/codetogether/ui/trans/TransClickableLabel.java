/*
 * Label that acts like a button. A single mouse listener tracks press, hover and drag. The hand
 * cursor and the hovering flag follow the pointer, and each flag change requests a redraw.
 * Releasing the button while the pointer is still over the label notifies every registered
 * SelectionListener. dispose also frees the hand cursor this label creates.
 */
package com.privavik.eclipse.codetogether.ui.trans;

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
    /**
     * clicked means a press began here and can still fire; clicking means the button is currently
     * held.
     */
    private final class ModeMouseListener extends MouseAdapter implements
            MouseListener, MouseTrackListener, MouseMoveListener {
        private boolean clicked;
        private boolean clicking;

        /**
         * Presses on a disabled label are ignored, so they can never fire.
         */
        public void mouseDown(MouseEvent e) {
            if (isEnabled()) {
                clicked = true;
                clicking = true;
            }
        }

        /**
         * Fires only if the press started here and the pointer is over the label on release;
         * clicking is cleared either way.
         */
        public void mouseUp(MouseEvent e) {
            if (clicked && hovering) {
                fireButtonSelection();
                clicked = false;
            }
            clicking = false;
        }

        /**
         * The event's data field is set to this listener object, and widget and item both point to
         * the label.
         */
        private void fireButtonSelection() {
            Event event = new Event();
            event.item = TransClickableLabel.this;
            event.display = getDisplay();
            event.widget = TransClickableLabel.this;

            SelectionEvent se = new SelectionEvent(event);
            se.data = this;
            se.widget = TransClickableLabel.this;
            for (SelectionListener next : listeners) {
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

        /**
         * Clearing clicked here means that leaving the label and releasing outside it does not
         * fire.
         */
        public void mouseExit(MouseEvent e) {
            setCursor(null);
            clicked = false;
            if (hovering) {
                hovering = false;
                redraw();
            }
        }

        public void mouseHover(MouseEvent e) {
        }

        /**
         * getBounds is relative to the parent, so x and y are zeroed to test the pointer in local
         * coordinates. Dragging out drops hover and arms no click, and dragging back in re-arms
         * it.
         */
        public void mouseMove(MouseEvent e) {
            if (clicking) {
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

    /**
     * Drives the hover look; a redraw is requested whenever it changes.
     */
    protected boolean hovering;
    protected Cursor hoverCursor;

    /**
     * Notified in registration order; duplicates are kept, so the same listener added twice is
     * called twice.
     */
    protected List<SelectionListener> listeners = new ArrayList<SelectionListener>();

    public TransClickableLabel(String automationID,
            ITransBrandingProvider branding, Composite parent) {
        super(automationID, branding, parent);
        // The cursor is created here and belongs to this label; dispose frees it.
        hoverCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
        ModeMouseListener listener = new ModeMouseListener();
        addMouseListener(listener);
        addMouseTrackListener(listener);
        addMouseMoveListener(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
        this.listeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        this.listeners.remove(listener);
    }

    public void dispose() {
        super.dispose();
        hoverCursor.dispose();
    }

}
