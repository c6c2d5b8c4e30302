/*
 * A Canvas-based button that draws one image centred in its area. While the pointer is inside, it
 * swaps to an optional hover image. It runs a registered Runnable when a press and its release
 * both land on it. Mouse-track events flip the hovering flag and request a redraw, and the paint
 * listener reads that flag to choose which image to draw. The constructor allocates a hand cursor
 * and a theme-dependent background colour, and dispose frees both before the widget itself.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ClickableImage extends Canvas {

	private Image image;
	private Image hoverImage;
	
	private Color buttonBackground;
	
	private Cursor cursor;
	private Runnable runnable;
	private Rectangle imageArea;
	private boolean hovering;
	private boolean transparentBackground;

	public ClickableImage(Composite parent, Image image) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.image = image;
        
        cursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
        setCursor(cursor);
        
        addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
        // Dark themes get a near-black fill (30,30,30) and other themes a light grey
        // (200,200,200). The colour is only seen when the background is not set transparent.
        if (PlatformUIUtil.isDarkThemeUsed()) {
        	this.buttonBackground = new Color(Display.getDefault(), 30, 30, 30);
        } else {
        	this.buttonBackground = new Color(Display.getDefault(), 200, 200, 200);
        }
        
        addMouseListener(new MouseAdapter() {
        	// Set on mouse down and cleared on every mouse up, so the action fires only for a
        	// release that follows a press on this control.
        	private boolean clicking;
        	@Override
        	public void mouseDown(MouseEvent e) {
        		clicking = true;
        	}
        	@Override
        	public void mouseUp(MouseEvent e) {
        		// If onClick was never called, a click does nothing.
        		if (clicking && runnable != null)
        			runnable.run();
        		clicking = false;
        	}
        });
        
        addMouseTrackListener(new MouseTrackAdapter() {
        	@Override
        	public void mouseEnter(MouseEvent e) {
        		// The guard skips a redundant repaint when an enter event arrives while already
        		// hovering.
        		if (!hovering) {
        			hovering = true;
        			redraw();
        		}
        	}
        	@Override
        	public void mouseExit(MouseEvent e) {
        		if (hovering) {
        			hovering = false;
        			redraw();
        		}
        	}
        });
	}
	
	public void setTransparentBackground(boolean transparentBackground) {
		this.transparentBackground = transparentBackground;
	}
	public void setHoverImage(Image hoverImage) {
		this.hoverImage = hoverImage;
	}
	public void onClick(Runnable runnable) {
		this.runnable = runnable;
	}
	
	protected void paint(PaintEvent e) {
		Point size = getSize();
				
		e.gc.setAntialias(SWT.ON);
		e.gc.setBackground(buttonBackground);
		// In transparent mode neither the fill nor the grey border is drawn, so the parent's
		// background shows behind the image.
		if (transparentBackground == false) {
			e.gc.fillRectangle(0, 0, size.x, size.y);
			e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			// The border starts one pixel in and is two pixels smaller than the control, so it
			// stays inside the control's bounds.
			e.gc.drawRectangle(1, 1, size.x - 2, size.y - 2);
		}
		
		if (hovering && hoverImage != null) {
			Rectangle imgBounds = hoverImage.getBounds();
			// Centres the image: a 40x30 control and a 16x16 image give an origin of (12,7).
			imageArea = new Rectangle(size.x / 2 - imgBounds.width / 2, size.y / 2- imgBounds.height / 2, 
					imgBounds.width, imgBounds.y);
			e.gc.drawImage(hoverImage, imageArea.x, imageArea.y);
		} else {
			// The constructor's image is used whenever the pointer is outside or no hover image
			// was set, so it must not be null.
			Rectangle imgBounds = image.getBounds();
			imageArea = new Rectangle(size.x / 2 - imgBounds.width / 2, size.y / 2- imgBounds.height / 2, 
					imgBounds.width, imgBounds.y);
			e.gc.drawImage(image, imageArea.x, imageArea.y);
		}
	}
	
	@Override
	public void dispose() {
		// The colour and cursor created in the constructor belong to this widget and are freed
		// before the superclass dispose.
		if (buttonBackground != null)
			buttonBackground.dispose();
		if (cursor != null)
			cursor.dispose();
		super.dispose();
	}
	
}
