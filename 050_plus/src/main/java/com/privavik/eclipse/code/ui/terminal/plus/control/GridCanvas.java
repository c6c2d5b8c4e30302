package com.privavik.eclipse.code.ui.terminal.plus.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A canvas over a virtual grid of getRows() x getCols() cells of cellWidth x cellHeight pixels,
 * of which the client area shows a window. The window's top-left corner in virtual space is the
 * scroll offset; the virtual origin is its negative (an offset of 240 px is an origin of -240).
 * Painting asks the subclass to draw each visible row with drawLine.
 */
public abstract class GridCanvas extends Canvas {

	protected final StyleManager styleManager;

	/**
	 * Set by onResize; the subclass reads and clears it when it next renders.
	 */
	protected boolean resized;

	private float cellWidth = 1;
	private int cellHeight = 1;
	private int virtualWidth;
	private int virtualHeight;
	private int offsetX;
	private int offsetY;
	private boolean scrollShown;

	public GridCanvas(Composite parent, int style) {
		super(parent, style | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		styleManager = new StyleManager();
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> onResize(true));
		ScrollBar vBar = getVerticalBar();
		if (vBar != null) {
			vBar.addListener(SWT.Selection, e -> scrollY(vBar, true));
		}
		ScrollBar hBar = getHorizontalBar();
		if (hBar != null) {
			hBar.addListener(SWT.Selection, e -> scrollX(hBar));
		}
	}

	/**
	 * Draws one row of the grid; x and y are the client-area pixels of the row's first visible
	 * cell, colFirst to colLast the visible columns.
	 */
	abstract void drawLine(GC gc, int row, int x, int y, int colFirst, int colLast);

	protected abstract int getRows();

	protected abstract int getCols();

	public Color getTerminalBackgroundColor() {
		return getBackground();
	}

	private void paint(GC gc) {
		Rectangle client = getClientArea();
		gc.setBackground(getTerminalBackgroundColor());
		gc.fillRectangle(client);
		if (cellHeight <= 0 || cellWidth <= 0) {
			return;
		}
		int rowFirst = Math.max(0, virtualYToCell(offsetY));
		int rowLast = Math.min(getRows() - 1, virtualYToCell(offsetY + client.height));
		int colFirst = Math.max(0, virtualXToCell(offsetX));
		int colLast = Math.min(getCols(), (int) Math.ceil((offsetX + client.width) / cellWidth));
		int x = (int) (colFirst * cellWidth) - offsetX;
		for (int row = rowFirst; row <= rowLast; row++) {
			drawLine(gc, row, x, row * cellHeight - offsetY, colFirst, colLast);
		}
	}

	/**
	 * A change of the control's size (bufferResize: the number of visible rows or columns may
	 * change): keeps the window inside the virtual space and marks the canvas as resized.
	 */
	protected void onResize(boolean bufferResize) {
		resized = true;
		setOffset(offsetX, offsetY);
	}

	public void setCellWidth(float cellWidth) {
		this.cellWidth = cellWidth;
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setHorizontalBarVisible(boolean visible) {
		ScrollBar hBar = getHorizontalBar();
		if (hBar != null && hBar.getVisible() != visible) {
			hBar.setVisible(visible);
		}
	}

	public boolean isHorizontalBarVisble() {
		ScrollBar hBar = getHorizontalBar();
		return hBar != null && hBar.getVisible();
	}

	/**
	 * Sets the size of the virtual space in pixels.
	 */
	protected void setVirtualExtend(int width, int height) {
		virtualWidth = Math.max(0, width);
		virtualHeight = Math.max(0, height);
		setOffset(offsetX, offsetY);
	}

	/**
	 * The virtual space placed at its origin: x and y are the negated scroll offset.
	 */
	protected Rectangle getVirtualBounds() {
		return new Rectangle(-offsetX, -offsetY, virtualWidth, virtualHeight);
	}

	/**
	 * Scrolls so that the virtual space's top-left corner is at (x, y) of the client area.
	 */
	protected void setVirtualOrigin(int x, int y) {
		setOffset(-x, -y);
	}

	/**
	 * The visible window in virtual coordinates.
	 */
	protected Rectangle getViewRectangle() {
		Rectangle client = getClientArea();
		return new Rectangle(offsetX, offsetY, client.width, client.height);
	}

	public Rectangle getScreenRectInVirtualSpace() {
		return getViewRectangle();
	}

	public int screenXtoVirtual(int x) {
		return x + offsetX;
	}

	public int screenYtoVirtual(int y) {
		return y + offsetY;
	}

	public int virtualXToCell(int x) {
		return (int) Math.floor(x / cellWidth);
	}

	public int virtualYToCell(int y) {
		return Math.floorDiv(y, Math.max(1, cellHeight));
	}

	public Point screenPointToCell(int x, int y) {
		return new Point(virtualXToCell(screenXtoVirtual(x)), virtualYToCell(screenYtoVirtual(y)));
	}

	/**
	 * Scrolls down by delta pixels (up when negative), as if the vertical bar had been moved.
	 */
	protected void scrollYDelta(int delta) {
		ScrollBar vBar = getVerticalBar();
		if (vBar != null && delta != 0) {
			vBar.setSelection(offsetY + delta);
			scrollY(vBar, true);
		}
	}

	/**
	 * fromBar: the view follows the bar's position (through scrollSmart); otherwise the bar is put
	 * back in line with the view's position.
	 */
	protected void scrollY(ScrollBar vBar, boolean fromBar) {
		if (vBar == null) {
			return;
		}
		int target = clamp(vBar.getSelection(), virtualHeight - getClientArea().height);
		if (fromBar && target != offsetY) {
			int old = offsetY;
			offsetY = target;
			if (!applyScroll(0, old - target)) {
				offsetY = old;
			}
		}
		updateScrollBars();
	}

	/**
	 * The view follows the horizontal bar's position.
	 */
	protected void scrollX(ScrollBar hBar) {
		if (hBar == null) {
			return;
		}
		int target = clamp(hBar.getSelection(), virtualWidth - getClientArea().width);
		if (target != offsetX) {
			int old = offsetX;
			offsetX = target;
			if (!applyScroll(old - target, 0)) {
				offsetX = old;
			}
		}
		updateScrollBars();
	}

	/**
	 * The window has moved by (deltaX, deltaY) pixels (positive values show content that lies
	 * further up or left; getViewRectangle already gives the new position): shows it. A subclass
	 * that does not hand on to this method keeps the window where it was.
	 */
	protected void scrollSmart(int deltaX, int deltaY) {
		scrollShown = true;
		redraw();
	}

	private boolean applyScroll(int deltaX, int deltaY) {
		scrollShown = false;
		scrollSmart(deltaX, deltaY);
		return scrollShown;
	}

	private void setOffset(int x, int y) {
		if (isDisposed()) {
			return;
		}
		Rectangle client = getClientArea();
		int newX = clamp(x, virtualWidth - client.width);
		int newY = clamp(y, virtualHeight - client.height);
		boolean moved = newX != offsetX || newY != offsetY;
		offsetX = newX;
		offsetY = newY;
		updateScrollBars();
		if (moved) {
			redraw();
		}
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, Math.max(0, max)));
	}

	private void updateScrollBars() {
		Rectangle client = getClientArea();
		ScrollBar vBar = getVerticalBar();
		if (vBar != null) {
			vBar.setValues(offsetY, 0, Math.max(virtualHeight, client.height), Math.max(1, client.height),
					Math.max(1, cellHeight), Math.max(1, client.height));
		}
		ScrollBar hBar = getHorizontalBar();
		if (hBar != null) {
			hBar.setValues(offsetX, 0, Math.max(virtualWidth, client.width), Math.max(1, client.width),
					Math.max(1, (int) cellWidth), Math.max(1, client.width));
		}
	}
}
