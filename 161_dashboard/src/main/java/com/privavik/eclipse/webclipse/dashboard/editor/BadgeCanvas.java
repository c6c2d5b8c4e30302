/*
 * Canvas that draws a badge as a gauge: the top part comes from a gray image and the bottom part
 * from a full-color image, with the split set by setRatio. Both images are loaded from the plug-in
 * at construction. Each paint fills the parent's background, then scales both slices by one factor
 * that only shrinks the badge to fit.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class BadgeCanvas extends Canvas {
	private Image fullBadgeImg;
	private Image emptyBadgeImg;
	/**
	 * Share of the badge shown in color, counted from the bottom; it starts at 0, so a new canvas
	 * paints all gray until setRatio is called.
	 */
	private double ratio;
	
	public BadgeCanvas(Composite parent) {
		super(parent, SWT.NONE);
		
		fullBadgeImg = WebclipseDashboardPlugin.imageDescriptorFromPlugin(WebclipseDashboardPlugin.PLUGIN_ID, "images/badge.png").createImage();
		emptyBadgeImg = WebclipseDashboardPlugin.imageDescriptorFromPlugin(WebclipseDashboardPlugin.PLUGIN_ID, "images/badge-gray.png").createImage();
		
		if (parent.getLayout() instanceof GridLayout) {
			// Only under a grid layout: width hint equals the image width and the canvas spans two
			// rows; other layouts get no layout data.
			GridDataFactory.fillDefaults().hint(fullBadgeImg.getBounds().width, -1).span(1, 2).applyTo(this);
		}
		
		// draws the gray badge on top and the full badge below, split by ratio
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle clientArea = getClientArea();
				
				Color background = getParent().getBackground();
				e.gc.setBackground(background);
				e.gc.fillRectangle(clientArea);
				
				int srcImageWidth = fullBadgeImg.getBounds().width;
				// Each factor is capped at 1 so the badge never grows; the smaller of the two
				// keeps the aspect ratio.
				double xSizeRatio = Math.min(1, clientArea.width * 1.0 / srcImageWidth);

				int souceHeight = fullBadgeImg.getBounds().height;
				double ySizeRatio = Math.min(1, clientArea.height * 1.0 / souceHeight);

				double imgSizeRatio = Math.min(xSizeRatio, ySizeRatio);
				
				// Example: height 100, ratio 0.3 gives 70 gray rows on top and 30 color rows
				// below; at scale 0.5 they draw as 35 and 15.
				int emptyHeight = (int)Math.round(souceHeight * (1 - ratio));
				
				int destWidth = (int)Math.round(srcImageWidth * imgSizeRatio);
				int emptyDestHeight = (int)Math.round(emptyHeight * imgSizeRatio);
				int fullDestHeight = (int)Math.round((souceHeight * ratio) * imgSizeRatio);
				
				e.gc.drawImage(emptyBadgeImg, 0, 0, srcImageWidth, emptyHeight, 
						0, 0, destWidth, emptyDestHeight);
				e.gc.drawImage(fullBadgeImg, 0, emptyHeight, srcImageWidth, souceHeight - emptyHeight,
						0, emptyDestHeight, destWidth, fullDestHeight);
			}
		});
	}
	
	public void setRatio(double ratio) {
		// Values above 1 become 1; redraw queues a paint that rereads ratio.
		this.ratio = Math.min(1, ratio);
		redraw();
	}
}
