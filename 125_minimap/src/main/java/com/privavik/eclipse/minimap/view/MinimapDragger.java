package com.privavik.eclipse.minimap.view;

import com.privavik.eclipse.minimap.PdeToolsPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Lets the user drag the minimap's box of the editor's visible area: the hand cursor shows over the
 * box, the grab cursor while it is dragged, and the editor scrolls with it.
 */
public class MinimapDragger implements Listener {

	private final MinimapCanvas canvas;
	private Cursor handCursor;
	private Cursor grabCursor;
	/** Mouse y and box (editor pixels) when the drag began; dragging while startMouseY >= 0. */
	private int startMouseY = -1;
	private Rectangle startSelection;

	public MinimapDragger(MinimapCanvas canvas) {
		this.canvas = canvas;
		canvas.addListener(SWT.MouseMove, this);
		canvas.addListener(SWT.MouseDown, this);
		canvas.addListener(SWT.MouseUp, this);
		canvas.addListener(SWT.MouseExit, this);
		canvas.addListener(SWT.Dispose, this);
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseDown:
			if (event.button == 1 && isInBox(event.y)) {
				startMouseY = event.y;
				Rectangle selection = canvas.getSelection();
				startSelection = new Rectangle(selection.x, selection.y, selection.width, selection.height);
				canvas.setCursor(getGrabCursor());
			}
			break;
		case SWT.MouseMove:
			if (startMouseY >= 0) {
				drag(event.y);
			} else {
				canvas.setCursor(isInBox(event.y) ? getHandCursor() : null);
			}
			break;
		case SWT.MouseUp:
			if (startMouseY >= 0) {
				startMouseY = -1;
				canvas.setCursor(isInBox(event.y) ? getHandCursor() : null);
			}
			break;
		case SWT.MouseExit:
			if (startMouseY < 0)
				canvas.setCursor(null);
			break;
		case SWT.Dispose:
			if (handCursor != null)
				handCursor.dispose();
			if (grabCursor != null)
				grabCursor.dispose();
			break;
		}
	}

	/** Moves the box by the mouse's way since the drag began, scaled up to editor pixels. */
	private void drag(int mouseY) {
		Rectangle moved = new Rectangle(startSelection.x, startSelection.y, startSelection.width,
				startSelection.height);
		moved.y = Math.max(0, startSelection.y + (int) ((mouseY - startMouseY) / canvas.getScale()));
		canvas.setSelection(moved, true);
	}

	/** Whether the y (canvas pixels) falls in the box as the canvas draws it. */
	boolean isInBox(int y) {
		Rectangle selection = canvas.getSelection();
		if (selection == null)
			return false;
		int top = (int) (selection.y * canvas.getScale()) + canvas.getOffset();
		int height = (int) (selection.height * canvas.getScale());
		return y >= top && y < top + height;
	}

	private Cursor getHandCursor() {
		if (handCursor == null)
			handCursor = createCursor(PdeToolsPlugin.IMG_HAND, SWT.CURSOR_HAND);
		return handCursor;
	}

	private Cursor getGrabCursor() {
		if (grabCursor == null)
			grabCursor = createCursor(PdeToolsPlugin.IMG_GRAB, SWT.CURSOR_SIZENS);
		return grabCursor;
	}

	private Cursor createCursor(String imageKey, int systemCursor) {
		PdeToolsPlugin plugin = PdeToolsPlugin.getDefault();
		Image image = plugin != null ? plugin.getImage(imageKey) : null;
		if (image == null)
			return new Cursor(canvas.getDisplay(), systemCursor);
		ImageData data = image.getImageData();
		return new Cursor(canvas.getDisplay(), data, data.width / 2, data.height / 2);
	}
}
