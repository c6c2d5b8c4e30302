/*
 * Wraps one SWT Label that shows an optional image and text, switches to the hand cursor while the
 * pointer is over it, and tells every registered listener when a press is followed by a release on
 * it. The mouse listener remembers whether a press came first, and the cursor tracker swaps the
 * cursor on enter and exit. The label gets centred GridData, so it expects a parent that uses
 * GridLayout.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ClickableLabel {

	private final class CursorTracker implements MouseTrackListener {
		@Override
		public void mouseHover(MouseEvent e) {
		}

		/**
		 * Setting null gives the label back the cursor it inherits once the pointer leaves.
		 */
		@Override
		public void mouseExit(MouseEvent e) {
			((Control) e.widget).setCursor(null);
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			((Control) e.widget).setCursor(handCursor);
		}
	}

	private final class TechMouseListener implements MouseListener {
		/**
		 * Any press sets this flag and every release clears it, so a release fires the event only
		 * when a press came before it.
		 */
		private boolean clicking;

		@Override
		public void mouseUp(MouseEvent e) {
			if (clicking) {
				fireEvent();
			}
			clicking = false;
		}

		@Override
		public void mouseDown(MouseEvent e) {
			clicking = true;
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}
	}

	public interface IClickableControlListener {

		void controlClicked();
	}

	/**
	 * The listeners sit in a HashSet, so adding the same listener twice registers it once, and the
	 * order in which listeners are notified is unspecified.
	 */
	Set<IClickableControlListener> listeners = new HashSet<IClickableControlListener>();

	private CursorTracker cursorTracker = new CursorTracker();
	private MouseListener mouseListneer = new TechMouseListener();
	/**
	 * This is a system cursor owned by the Display. It is fetched once and shared by every enter
	 * event.
	 */
	private Cursor handCursor;
	private Label imageLabel;

	public ClickableLabel(Composite parent, Color background, Image img, String text) {
		// The cursor is fetched before createControl because the track listener installed there
		// reads it.
		handCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		createControl(parent, background, img, text);
	}

	private void createControl(Composite parent, Color background, Image img, String text) {
		imageLabel = new Label(parent, SWT.NONE);
		if (img != null) {
			imageLabel.setImage(img);
		}
		if (text != null) {
			imageLabel.setText(text);
		}
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(imageLabel);
		// In the dev style the data flag marks the label so that CSS styling skips its background,
		// which keeps the colour passed in here.
		if (PlatformUIUtil.isDevStyleInUse()) {
			imageLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			imageLabel.setBackground(background);
		}
		imageLabel.addMouseListener(mouseListneer);
		imageLabel.addMouseTrackListener(cursorTracker);
	}

	public void setImage(Image img) {
		imageLabel.setImage(img);
	}

	public void addListener(IClickableControlListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners must not call addListener while they are being notified, because that would change
	 * the set during this iteration.
	 */
	private void fireEvent() {
		for (IClickableControlListener listener : listeners) {
			listener.controlClicked();
		}
	}

	public Control getControl() {
		return imageLabel;
	}

}
