/*
 * A TitledImage that, when given a hover image, swaps in that image and a caption color while the
 * pointer is over it, and restores the original image and white caption when the pointer leaves.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TitledImageButton extends TitledImage {

	public TitledImageButton(Composite parent, String text, Image image) {
		this(parent, text, image, null, null);
	}

	public TitledImageButton(Composite parent, String text, Image image, Image hoveredImg, RGB rgb) {
		super(parent, text, image);
		
		setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		
		// The short constructor passes nulls, so without a hover image no listener is added and
		// rgb is never used.
		if(hoveredImg != null){
			addMouseTrackListener(new MouseTrackAdapter() {
			    @Override
			    public void mouseExit(MouseEvent e) {
			        // Restores the image passed to the constructor, which is captured by this
			        // listener.
			        TitledImageButton.this.image = image;
			        setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
			        // Flushes pending paint requests so the swap shows at once.
			        update();
			    }
			    @Override
			    public void mouseEnter(MouseEvent e) {
			    	TitledImageButton.this.image = hoveredImg;
			        setForeground(ColorProvider.getInstance().getColor(rgb));
			        update();
			    }
			});	
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
}
