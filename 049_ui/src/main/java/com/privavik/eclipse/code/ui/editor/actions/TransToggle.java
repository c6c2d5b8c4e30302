/*
 * On/off switch painted as a rounded track with a sliding knob. A mouse press or the space key
 * flips the state, redraws and notifies SelectionListeners, while setSelected changes the state
 * silently. Colors are picked once at construction from the current theme, and the preferred size
 * depends only on margin and toggleSize.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TransToggle extends TransPaintedCanvas {

	/**
	 * Static and shared by every toggle: once setAdvanced fails on one, no toggle tries again.
	 */
	private static boolean useAdvanced = true;
	private Color black;
	private Color white;
	private Color green;
	private Color lightGray;
	private Color darkGray;
	private Color gray;
	private int margin = 3;
	private boolean selected = false;
	private int toggleSize = 12;
	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	private String text;

	public TransToggle(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);

		// System colors belong to the Display, so none of them are disposed here. For the dark
		// theme, black and white swap and the grays shift so each role still contrasts with a dark
		// background.
		if (PlatformUIUtil.isDevStyleInUse() || !PlatformUIUtil.isEclipseDarkTheme()) {
			// get system colors
			black =  Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
			darkGray = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			gray = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			lightGray = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);			
		} else {
			// get system colors
			black =  Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			darkGray = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			gray = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			lightGray = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			white = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);			
		}
		green = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);

		addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// The state flips on press, not release. The synthetic event carries only the display
			// and the widget.
			public void mouseDown(MouseEvent e) {
				selected = !selected;
				redraw();

				Event ev = new Event();
				ev.display = getDisplay();
				ev.widget = TransToggle.this;
				fireSelectionListener(ev);
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		addListener(SWT.KeyDown, new KeyListener());
	}

	public class KeyListener implements Listener {

		@SuppressWarnings("incomplete-switch")
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.KeyDown:
				// Only the space key toggles; all other keys are ignored.
				if (event.keyCode == SWT.SPACE) {
					selected = !selected;
					redraw();
					// Listeners get the original KeyDown event wrapped, so here the SelectionEvent
					// carries key data.
					fireSelectionListener(event);
				}
			}
		}

	}

	public void dispose() {
		super.dispose();
	}

	public boolean getSelection() {
		return selected;
	}

	/**
	 * Redraws without notifying listeners; only user input fires selection events.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		redraw();
	}

	/**
	 * Does not redraw or relayout, so callers must do that after changing the size.
	 */
	public void setToggleSize(int toggleSize) {
		this.toggleSize = toggleSize;
	}

	public int getToggleSize() {
		return toggleSize;
	}

	protected void doOnPaint(PaintEvent e, Rectangle canvasBounds) {
		if (isDisposed())
			return;

		if (useAdvanced) {
			try {
				e.gc.setAdvanced(true); // safeguard in case advanced
										// graphics are unsupported
			} catch (Exception ex) {
				useAdvanced = false;
			}
		}

		// The green track appears only when the toggle is both selected and enabled. A disabled
		// selected toggle draws an unchecked track but keeps its knob on the right.
		if (selected && isEnabled()) {
			// //////////////////////////////////////////
			// checked state
			e.gc.setAlpha(255);
			e.gc.setBackground(green);
			e.gc.setForeground(darkGray);
		} else {
			// //////////////////////////////////////////
			// unchecked state
			e.gc.setAlpha(255);
			e.gc.setBackground(white);
			e.gc.setForeground(isEnabled() ? darkGray : gray);
		}
		fillRoundRectangle(e, canvasBounds);

		// //////////////////////////////////////////
		// BUTTON
		e.gc.setAlpha(255);
		e.gc.setBackground(isEnabled() ? lightGray : white);
		e.gc.setForeground(isEnabled() ? darkGray : gray);
		int r = toggleSize;
		// The knob sits at the right edge when selected: width 24 and toggleSize 12 give x = 12,
		// and unselected gives x = 0.
		int x = canvasBounds.x + (selected ? (canvasBounds.width - r) : 0);
		int y = canvasBounds.y;
		fillRoundRectangle(e, new Rectangle(x, y, r, canvasBounds.height));
	}

	/**
	 * Fills the shape, then draws five inset outlines with alpha falling from 40 to 5 to shade the
	 * inner edge, then a border at alpha 180. Alpha is left at 180, which is why doOnPaint resets
	 * it to 255 before each fill.
	 */
	protected void fillRoundRectangle(PaintEvent e, Rectangle bounds) {
		e.gc.fillRoundRectangle(bounds.x + 0, bounds.y + 0, bounds.width,
				bounds.height, 10, 10);
		e.gc.setAlpha(40);
		e.gc.drawRoundRectangle(bounds.x + 1, bounds.y + 1, bounds.width - 3,
				bounds.height - 3, 10, 10);
		e.gc.setAlpha(30);
		e.gc.drawRoundRectangle(bounds.x + 2, bounds.y + 2, bounds.width - 5,
				bounds.height - 5, 9, 9);
		e.gc.setAlpha(20);
		e.gc.drawRoundRectangle(bounds.x + 3, bounds.y + 3, bounds.width - 7,
				bounds.height - 7, 9, 9);
		e.gc.setAlpha(10);
		e.gc.drawRoundRectangle(bounds.x + 4, bounds.y + 4, bounds.width - 9,
				bounds.height - 9, 8, 8);
		e.gc.setAlpha(5);
		e.gc.drawRoundRectangle(bounds.x + 5, bounds.y + 5, bounds.width - 11,
				bounds.height - 11, 8, 8);
		e.gc.setAlpha(180);
		e.gc.drawRoundRectangle(bounds.x + 0, bounds.y + 0, bounds.width - 1,
				bounds.height - 1, 10, 10);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		return computeSize(wHint, hHint);
	}

	/**
	 * Hints and text are ignored. With margin 3 and toggleSize 12: max(6 + 6, 12 + 3) = 15, plus
	 * 12 gives width 27, and height is 5 + 6 = 11.
	 */
	public Point computeSize(int wHint, int hHint) {
		int textWidth = 6 + margin * 2;
		int width = Math.max(textWidth, toggleSize + margin);
		width += toggleSize;
		int height = 5 + margin * 2;
		return new Point(width, height);
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getMargin() {
		return margin;
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each listener gets its own SelectionEvent. The list is iterated directly, so listeners must
	 * not add or remove listeners during the callback.
	 */
	protected void fireSelectionListener(Event e) {
		for (SelectionListener next : listeners) {
			next.widgetSelected(new SelectionEvent(e));
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
