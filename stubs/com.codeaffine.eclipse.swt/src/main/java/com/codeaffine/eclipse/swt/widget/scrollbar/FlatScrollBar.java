// Stand-in for the flat scroll bar library for SWT (served by no registry): a thin scroll bar drawn on a canvas.
package com.codeaffine.eclipse.swt.widget.scrollbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class FlatScrollBar extends Canvas {

	private final boolean vertical;
	private int minimum = 0;
	private int maximum = 100;
	private int thumb = 10;
	private int selection = 0;
	private int increment = 1;
	private int pageIncrement = 10;
	private Color thumbColor;
	private int dragOffset = -1;

	/** style: SWT.HORIZONTAL or SWT.VERTICAL. */
	public FlatScrollBar(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		vertical = (style & SWT.VERTICAL) != 0;
		addListener(SWT.Paint, this::paint);
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseMove, this::mouseMove);
		addListener(SWT.MouseUp, event -> dragOffset = -1);
		addListener(vertical ? SWT.MouseVerticalWheel : SWT.MouseHorizontalWheel,
				event -> move(selection - Integer.signum(event.count) * increment));
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		int clamped = Math.max(minimum, Math.min(selection, maximum - thumb));
		if (clamped != this.selection) {
			this.selection = clamped;
			redraw();
		}
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
		redraw();
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
		redraw();
	}

	public void setThumb(int thumb) {
		this.thumb = Math.max(1, thumb);
		redraw();
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	public void setPageIncrement(int pageIncrement) {
		this.pageIncrement = pageIncrement;
	}

	public void setThumbColor(Color thumbColor) {
		this.thumbColor = thumbColor;
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, event -> listener.widgetSelected(new SelectionEvent(event)));
	}

	/** The thumb's box in pixels, proportional to thumb / (maximum - minimum). */
	Rectangle getThumbBounds() {
		Rectangle area = getClientArea();
		int length = vertical ? area.height : area.width;
		int range = Math.max(1, maximum - minimum);
		int size = Math.max(8, Math.min(length, length * thumb / range));
		int free = Math.max(0, length - size);
		int scrollRange = Math.max(1, range - thumb);
		int position = free * (selection - minimum) / scrollRange;
		return vertical ? new Rectangle(0, position, area.width, size) : new Rectangle(position, 0, size, area.height);
	}

	private void paint(Event event) {
		Rectangle box = getThumbBounds();
		event.gc.setBackground(thumbColor != null ? thumbColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		event.gc.fillRectangle(box);
	}

	private void mouseDown(Event event) {
		Rectangle box = getThumbBounds();
		int at = vertical ? event.y : event.x;
		int start = vertical ? box.y : box.x;
		int end = start + (vertical ? box.height : box.width);
		if (at >= start && at < end) {
			dragOffset = at - start;
		} else {
			move(selection + (at < start ? -pageIncrement : pageIncrement));
		}
	}

	private void mouseMove(Event event) {
		if (dragOffset < 0)
			return;
		Rectangle area = getClientArea();
		Rectangle box = getThumbBounds();
		int free = (vertical ? area.height - box.height : area.width - box.width);
		if (free <= 0)
			return;
		int position = (vertical ? event.y : event.x) - dragOffset;
		move(minimum + (int) ((long) position * (maximum - minimum - thumb) / free));
	}

	private void move(int newSelection) {
		int old = selection;
		setSelection(newSelection);
		if (selection != old) {
			Event event = new Event();
			event.detail = SWT.DRAG;
			notifyListeners(SWT.Selection, event);
		}
	}
}
