/*
 * Shows a row of icons loaded from bundle paths and treats the whole row as one click target. The
 * composite and every icon label share one mouse listener, which notifies all registered listeners
 * when a press is followed by a release. They also share one track listener, which shows a hand
 * cursor while the pointer is over any of them. The hand cursor is created here and disposed
 * together with the composite.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ClickableComposite extends Composite {

	public static interface  IClickableControlListener {		
		void controlClicked();
	}
	
	/**
	 * Paths resolved against this plugin's bundle, giving one icon label per entry, in order.
	 */
	private String[] iconLocations;
	private CursorTracker cursorTracker = new CursorTracker();
	private MouseListener mouseListner = new TechMouseListener();
	private Cursor handCursor;	

	/**
	 * A set, so adding the same listener twice notifies it only once; the notification order is
	 * not defined.
	 */
	Set<IClickableControlListener> listeners = new HashSet<IClickableControlListener>();

	public ClickableComposite(Composite parent, int style, String[] iconLocations) {
		super(parent, style);
		handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND); 
				
		this.iconLocations = iconLocations;
		// Icons are laid out in a row 5 pixels apart, with no margins.
		RowLayoutFactory.fillDefaults().spacing(5).margins(0, 0).applyTo(this);
		this.addMouseListener(mouseListner);
		this.addMouseTrackListener(cursorTracker);
		addDisposeListener(e -> handCursor.dispose());

		createContent();		
	}
	

	private void createContent() {
		for (String dir : iconLocations) {
			Label imgLabel = new Label(this, SWT.NONE);	
			if (PlatformUIUtil.isDevStyleInUse()) {
				imgLabel.setData("skip.css.background", "true");
			}
			// Each label gets its own image created from the bundle entry.
			Image image =  ImageDescriptor.createFromURL(CodeWelcomePlugin.getDefault().getBundle().getEntry(dir)).createImage();
			imgLabel.setImage(image);
			// A label does not dispose its image, so the image goes with the label.
			imgLabel.addDisposeListener(e -> image.dispose());
			imgLabel.addMouseListener(mouseListner);
			imgLabel.addMouseTrackListener(cursorTracker);		
		}
	}


	public void addListener(IClickableControlListener listener) {
		listeners.add(listener);
	}
	
	public void fireEvent() {
		for (IClickableControlListener listener : listeners) {
			listener.controlClicked();
		}
	}
	
	private final class CursorTracker implements MouseTrackListener {
		public void mouseHover(MouseEvent event) {
		}

		public void mouseExit(MouseEvent event) {
			Control source = (Control) event.widget;
			// Setting null restores the control's default cursor.
			source.setCursor(null);
		}

		public void mouseEnter(MouseEvent event) {
			Control source = (Control) event.widget;
			source.setCursor(handCursor);
		}
	}
	
	/**
	 * A mouse listener that tracks whether the mouse is being pressed
	 * and fires a click event when it is released.
	 */
	private final class TechMouseListener implements MouseListener {
		private boolean clicking;

		public void mouseUp(MouseEvent event) {
			// A release without an earlier press does nothing, and the flag is cleared after every
			// release.
			if (clicking) {
				fireEvent();				
			}

			this.clicking = false;
		}

		public void mouseDown(MouseEvent event) {
			this.clicking = true;
		}

		public void mouseDoubleClick(MouseEvent event) {
		}
	}


}
