/*
 * Implements a clickable canvas button that paints a filled rounded rectangle with a 2-pixel
 * outline and then draws its text on top, either wrapped across lines or cropped with an ellipsis.
 * Each paint runs through onPaint, which draws the background and then calls renderText.
 * renderText splits the text at line breaks and passes each piece to renderLine, which draws the
 * part that fits, returns the rest, and moves a shared bounds rectangle down by one line. Mouse,
 * key and focus listeners update the shared hovering flag and call fireButtonSelection. setText
 * must run before the first paint, because renderText reads the text field directly.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.view.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A flat button drawn on a canvas with a rounded outline, a hover background,
 * a hand cursor and text that may wrap over multiple lines.
 */
public class RoundedFlatButton extends Canvas {
	/**
	 * Listeners are notified in the order they were added. Adding the same listener twice makes it
	 * run twice, and removing it drops only its first entry.
	 */
	protected List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	/**
	 * Written by the mouse listener and read by drawBackground to pick the hover fill; mouseUp
	 * also checks it before firing a selection.
	 */
	protected boolean hovering;
	protected boolean underlined = false;
	/**
	 * The cursor comes from the display's system cursors, so the button does not dispose it.
	 */
	protected Cursor hoverCursor;
	/**
	 * For each wrapped line, SWT.CENTER and SWT.RIGHT shift it within the bounds; any other value
	 * leaves it at the left edge.
	 */
	protected int alignment = SWT.CENTER;
	/**
	 * When true, each source line is drawn once, cut to the width and ending in "...", instead of
	 * wrapping.
	 */
	private boolean cropping;
	/**
	 * Only SWT.CENTER has an effect: each line is then centered in the remaining height. Any other
	 * value draws from the current top.
	 */
	private int verticalAlignment = SWT.CENTER;
	private String text;

	public RoundedFlatButton(Composite parent, int style) {
		// Double buffering is OR-ed into the caller's style so the full repaint on every hover or
		// focus change does not flicker.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		initBackground(parent);

		// Focusable buttons get the traverse handler so Tab, Escape, Return and page keys move
		// focus instead of stopping at the canvas.
		if ((style & SWT.NO_FOCUS) == 0) {
			addListener(SWT.Traverse, new TraverseListener());
		}

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});

		hoverCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);

		// A single instance handles all three listener roles, so its clicked and clicking flags
		// are shared by press, release, move, enter and exit events.
		ModeMouseListener listener = new ModeMouseListener();
		addMouseListener(listener);
		addMouseTrackListener(listener);
		addMouseMoveListener(listener);

		FocusListener focusListener = new FocusListener();
		addListener(SWT.FocusIn, focusListener);
		addListener(SWT.FocusOut, focusListener);
		addListener(SWT.KeyDown, focusListener);
	}

	private class FocusListener implements Listener {
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.FocusIn:
			case SWT.FocusOut:
				// Repaints so the button's look refreshes whenever focus enters or leaves.
				redraw();
				break;
			case SWT.KeyDown:
				// the space key activates the button
				if (event.keyCode == ' ') {
					fireButtonSelection();
				}
				break;
			}

		}
	}

	public void setText(String text) {
		// Null is rejected because renderText calls replace and split on the field without a
		// check. An empty string paints only the background.
		if (text == null) {
			throw new IllegalArgumentException("text cannot be null");
		}

		this.text = text;

		// Redraw is skipped once disposed, because SWT throws on a disposed widget, so the text
		// can still be set afterwards without error.
		if(!isDisposed()) {
			redraw();
		}
	}

	/**
	 * Colors are chosen once, during construction; later theme changes are not picked up here.
	 */
	private void initBackground(Composite parent) {
		// preferred is the background of the dev style theme
		RGB bgRGB = ThemeUtil.getInstance().getBackgroundFromDevStyle();
		if (bgRGB != null) {
			Color background = new Color(parent.getDisplay(), bgRGB);
			setBackground(background);
			setForeground(ThemeUtil.isDarkColor(background) ? new Color(parent.getDisplay(), ThemeUtil.getInstance().getColorFromDevStyle("255,255,255")) : parent.getForeground());
		} else {
			// otherwise derive the colors from the parent, falling back to white
			Color parentBackground = parent.getBackground();
			// Over a dark parent, the button reuses the parent's background and draws white text.
			// Over a light parent, it paints white with the parent's foreground.
			setBackground(ThemeUtil.isDarkColor(parentBackground) ? parentBackground : parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			setForeground(ThemeUtil.isDarkColor(parentBackground) ? parent.getDisplay().getSystemColor(SWT.COLOR_WHITE) : parent.getForeground());
		}
	}

	/**
	 * Builds a synthetic event with this button as item, widget and data, then calls each listener
	 * synchronously on the current thread. An exception from one listener stops the rest.
	 */
	private void fireButtonSelection() {
		Event event = new Event();
		event.item = this;
		event.display = getDisplay();
		event.widget = this;
		SelectionEvent selectionEvent = new SelectionEvent(event);
		selectionEvent.data = this;
		selectionEvent.widget = this;

		for (SelectionListener next : listeners) {
			next.widgetSelected(selectionEvent);
		}
	}

	private void onPaint(PaintEvent e) {
		// Nothing is painted once the widget is disposed.
		if (isDisposed()) {
			return;
		}

		// The background is drawn first so the text painted afterwards sits on top of it.
		drawBackground(e.gc, getClientArea());

		try {
			// Advanced mode enables the antialiasing that renderText requests. If the platform
			// cannot provide it, the exception is ignored and painting continues without it.
			e.gc.setAdvanced(true);
		} catch (Exception ignore) {
		}

		Rectangle shellBounds = getClientArea();
		renderText(e, shellBounds);
	}

	/**
	 * Always draws at the origin with the bounds' width and height, ignoring bounds.x and
	 * bounds.y, with 15-pixel corner arcs. The GC's colors, alpha and line width are restored
	 * afterwards so the caller's GC state is unchanged.
	 */
	public void drawBackground(GC gc, Rectangle bounds) {
		Color oldForeground = gc.getForeground();
		Color oldBackground = gc.getBackground();
		int oldLineWidth = gc.getLineWidth();
		int oldAlpha = gc.getAlpha();

		try {
			gc.setForeground(getForeground());
			gc.setBackground(hovering ? getHoverBackground() : getBackground());
			gc.setLineWidth(2);
			gc.fillRoundRectangle(0, 0, bounds.width, bounds.height, 15, 15);
			gc.drawRoundRectangle(0, 0, bounds.width, bounds.height, 15, 15);
		} finally {
			gc.setForeground(oldForeground);
			gc.setBackground(oldBackground);
			gc.setAlpha(oldAlpha);
			gc.setLineWidth(oldLineWidth);
		}
	}

	private Color getHoverBackground() {
		// Taken from the system palette, so it is not disposed and does not follow the dev style
		// colors.
		return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Trailing line breaks vanish because split drops trailing empty strings; inner blank lines
	 * stay and advance by two thirds of a line. Example: "A\r\nB" becomes "A\nB", giving the lines
	 * "A" and "B", each drawn one line height below the last.
	 */
	protected void renderText(PaintEvent e, Rectangle bounds) {
		e.gc.setFont(getFont());
		e.gc.setForeground(getForeground());
		e.gc.setAntialias(SWT.ON);
		e.gc.setTextAntialias(SWT.ON);
		// A copy is made because renderLine moves bounds.y down after each line; without it, the
		// caller's client-area rectangle would be shifted.
		bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		String textToRender = text.replace("\r\n", "\n");
		String[] lines = textToRender.split("[\n\r]");
		for (String nextLine : lines) {
			nextLine = cleanTrailing(nextLine);
			// In wrap mode, renderLine is called again with its leftover until it returns null. In
			// crop mode, each line gets a single pass.
			while (nextLine != null) {
				if (cropping) {
					renderCroppedLine(e.gc, bounds, nextLine);
					break;
				} else {
					nextLine = renderLine(e.gc, bounds, nextLine);
					continue;
				}
			}
		}
	}

	/**
	 * Removes one trailing character at a time until the text plus the ellipsis width fits, never
	 * going below one character. The result is drawn at the bounds' top-left corner and bounds.y
	 * is not moved. A message that already fits is drawn unchanged, without an ellipsis.
	 */
	private void renderCroppedLine(GC gc, Rectangle bounds, String message) {
		boolean trimmed = false;
		int ellipsisWidth = gc.textExtent("...").x;
		while (message.length() > 1) {
			int width = gc.textExtent(message, SWT.TRANSPARENT).x
					+ (trimmed ? ellipsisWidth : 0);
			if (width <= bounds.width) {
				break;
			} else {
				message = message.substring(0, message.length() - 1);
				trimmed = true;
			}
		}

		if (trimmed) {
			message += "...";
		}

		gc.drawString(message, bounds.x, bounds.y, true);
	}

	/**
	 * Roughly estimates how a string can be split to fit in the given space
	 * and renders it.
	 * 
	 * @return the remainder of the line that did not fit, or null
	 */
	protected String renderLine(GC gc, Rectangle coreBounds, String nextLine) {
		// Starts from the whole line. While the measured prefix is too wide and longer than two
		// characters, it steps back to the previous space. If no space is left, it restarts at
		// full length and drops one character at a time. Example: for "Open recent files" with
		// room for about ten characters, 17 is too wide, then 11 ("Open recent") is too wide, then
		// 4 ("Open") fits, and "recent files" is returned.
		int charsToInclude = nextLine.length();
		Point extent = null;
		boolean scanOnSpaces = true;

		// limit the number of words in the line
		while (charsToInclude > 2
				&& coreBounds.width < (extent = gc.textExtent(nextLine
						.substring(0, charsToInclude),
						SWT.DRAW_TRANSPARENT)).x) {
			if (scanOnSpaces) {
				charsToInclude = nextLine.lastIndexOf(' ',
						charsToInclude - 1);
				if (charsToInclude == -1) {
					charsToInclude = nextLine.length();
					scanOnSpaces = false;
				}
			} else {
				charsToInclude--;
			}
		}

		// extent holds the size of the last prefix measured. It is still null only when the line
		// has at most two characters, and then the whole line is measured.
		if (extent == null) {
			extent = gc.textExtent(nextLine);
		}

		// how the line bounds are related to the main bounds
		Rectangle textBounds = coreBounds;
		// Example: with a bounds width of 200 and a measured width of 80, the line starts 60
		// pixels in from the left.
		if (alignment == SWT.CENTER) {
			textBounds = new Rectangle(coreBounds.x
					+ (coreBounds.width - extent.x) / 2, coreBounds.y,
					extent.x, coreBounds.height);
		} else if (alignment == SWT.RIGHT) {
			textBounds = new Rectangle(coreBounds.x + coreBounds.width
					- extent.x, coreBounds.y, extent.x, coreBounds.height);
		}

		// Centers using the remaining height from the current y. Example: with height 40 and line
		// height 16, the first line is drawn at y 12. The second starts from y 16 and is drawn at
		// 28.
		if (verticalAlignment == SWT.CENTER) {
			textBounds = new Rectangle(textBounds.x, coreBounds.y
					+ (coreBounds.height - extent.y) / 2, extent.x,
					coreBounds.height);
		}

		String lineToRender = nextLine.substring(0, charsToInclude);
		gc.drawString(lineToRender, textBounds.x, textBounds.y, true);

		if (underlined) {
			underlineText(gc, textBounds, lineToRender);
		}

		// A blank line advances by two thirds of a line height using integer division; for a
		// height of 15 that is 10.
		if (nextLine.trim().length() == 0) {
			coreBounds.y += (extent.y * 2 / 3);
		} else {
			coreBounds.y += extent.y;
		}

		// Returning null ends the caller's loop. The remainder is trimmed so the next line does
		// not start with the space it broke on, and a remainder of only spaces ends the line.
		if (nextLine.length() == charsToInclude) {
			return null;
		}

		String result = nextLine.substring(charsToInclude).trim();
		if (result.length() > 0) {
			return result;
		}

		return null;
	}

	/**
	 * Neither setter redraws, so a change shows only on the next paint.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setVerticalAlignment(int vAlignment) {
		this.verticalAlignment = vAlignment;
	}

	/**
	 * Draws the underline just below the baseline. Example: with y 10, text height 16 and descent
	 * 4, lineY is 10 + 17 - 4 + 1 = 24.
	 */
	protected void underlineText(GC gc, Rectangle bounds, String nextLine) {
		Point totalSize = computeTextSize(gc, nextLine);
		int descent = gc.getFontMetrics().getDescent();

		int textWidth = totalSize.x;
		int textHeight = totalSize.y + 1;

		int lineY = bounds.y + textHeight - descent + 1;
		gc.drawLine(bounds.x, lineY, bounds.x + textWidth, lineY);
	}

	/**
	 * Protected so subclasses can change the measurement used for underlining.
	 */
	protected Point computeTextSize(GC gc, String line) {
		return gc.textExtent(line);
	}

	/**
	 * Roughly estimates how a string can be split to fit in the given space
	 * and adds the measured extent to the given size.
	 * 
	 * @return the remainder of the line that did not fit, or null
	 */
	protected String calculateLine(GC gc, Rectangle bounds, Point size, String nextLine) {
		// Splits text by the same rule as renderLine but draws nothing. Instead it adds each
		// line's height to size.y (two thirds for a blank line) and keeps the widest measured
		// extent in size.x. Callers can loop on the returned remainder to total up a preferred
		// size.
		int charsToInclude = nextLine.length();
		Point extent = null;
		boolean scanOnSpaces = true;

		// limit the number of words in the line
		while (charsToInclude > 2 && bounds.width < (extent = gc.textExtent(nextLine.substring(0, charsToInclude), SWT.DRAW_TRANSPARENT)).x) {
			if (scanOnSpaces) {
				charsToInclude = nextLine.lastIndexOf(' ', charsToInclude - 1);
				if (charsToInclude == -1) {
					charsToInclude = nextLine.length();
					scanOnSpaces = false;
				}
			} else {
				charsToInclude--;
			}
		}

		if (extent == null) {
			extent = gc.textExtent(nextLine);
		}

		if (nextLine.trim().length() == 0) {
			size.y += (extent.y * 2 / 3);
		} else {
			size.y += extent.y;
		}

		size.x = Math.max(size.x, extent.x);

		if (nextLine.length() == charsToInclude) {
			return null;
		}

		String result = nextLine.substring(charsToInclude).trim();
		if (result.length() > 0) {
			return result;
		}

		return null;
	}

	/**
	 * Strips only trailing spaces and tabs and keeps leading whitespace; an empty string is
	 * returned as it is.
	 */
	protected String cleanTrailing(String nextLine) {
		while (nextLine.length() > 0) {
			if (nextLine.endsWith("\t") || nextLine.endsWith(" ")) {
				nextLine = nextLine.substring(0, nextLine.length() - 1);
			} else {
				break;
			}
		}
		return nextLine;
	}

	/**
	 * Setting doit to true lets SWT carry out these traversals, so the keys move focus out of the
	 * canvas instead of being delivered as key events.
	 */
	private final class TraverseListener implements Listener {
		public void handleEvent(Event e) {
			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
			case SWT.TRAVERSE_RETURN:
			case SWT.TRAVERSE_TAB_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
			case SWT.TRAVERSE_PAGE_NEXT:
				e.doit = true;
				break;
			}
		}
	}

	private final class ModeMouseListener extends MouseAdapter implements
			MouseListener, MouseTrackListener, MouseMoveListener {
		/**
		 * clicked means a press began on the button and the pointer still counts as over it;
		 * clicking means a mouse button is currently held.
		 */
		private boolean clicked;
		private boolean clicking;

		/**
		 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseDown(MouseEvent e) {
			// A disabled button ignores presses, so no selection can follow.
			if (isEnabled()) {
				clicked = true;
				clicking = true;
			}
		}

		/**
		 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseUp(MouseEvent e) {
			// Fires only when both press and release happen over the button; clicking is cleared
			// in every case.
			if (clicked && hovering) {
				fireButtonSelection();
				clicked = false;
			}

			clicking = false;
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
			// Leaving cancels the pending click. If the pointer comes back while the button is
			// still held, mouseMove sets clicked again so the release still fires.
			clicked = false;
			if (hovering) {
				hovering = false;
				redraw();
			}
		}

		public void mouseHover(MouseEvent e) {
		}

		/**
		 * While the mouse button is held, SWT keeps sending move events to this control even
		 * outside it. The bounds are moved to the origin so the local event coordinates can be
		 * tested against them.
		 */
		public void mouseMove(MouseEvent e) {
			if (clicking) {
				Rectangle bounds = RoundedFlatButton.this.getBounds();
				bounds.x = 0;
				bounds.y = 0;

				if (!bounds.contains(e.x, e.y)) {
					if (hovering) {
						setCursor(null);
						hovering = false;
						clicked = false;
						redraw();
					}
				} else {
					if (clicking && !hovering) {
						setCursor(hoverCursor);
						hovering = true;
						clicked = true;
						redraw();
					}
				}
			}
		}
	}
}
