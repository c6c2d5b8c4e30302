/*
 * Base for canvases that paint over the owning popup's background. On each paint it copies the
 * part of the branding's background image that lies under this control, lets an optional
 * contributor draw over it, and then hands the client area to the subclass's doOnPaint.
 */
package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class TransPaintedCanvas extends TransCanvas implements
        ITransBackgroundContributorAware {

	final protected ITransBrandingProvider branding;

	protected ITransBackgroundContributor backgroundContributor;

	public TransPaintedCanvas(String automationID,
	        ITransBrandingProvider branding, Composite parent, int style) {
		// Double buffering is forced whatever style the caller passes.
		super(automationID, parent, style | SWT.DOUBLE_BUFFERED);
		this.branding = branding;
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
	}

	private final void onPaint(PaintEvent e) {
	    // Paint events can still arrive during disposal; skipping them avoids drawing on a dead
	    // widget.
	    if (isDisposed())
            return;
	    
	    drawTransparentBackground(getBounds(), e.gc);
		doOnPaint(e, getClientArea());
	}

	protected abstract void doOnPaint(PaintEvent e, Rectangle clientArea);

	/**
	 * The offset is this control's position in shell coordinates. The width and height are
	 * clipped, in place, to the image area past that offset: a 400x100 control at (20,30) over a
	 * 300x200 image copies 280x100. Any IllegalArgumentException from drawImage is ignored.
	 */
	protected void drawTransparentBackground(Rectangle shellBounds, GC gc) {
	    Image backgroundImage = branding.getBackgroundImage();
        if (backgroundImage != null && !backgroundImage.isDisposed()) {
		    Point shellXY = getShell().toDisplay(0, 0);
		    Point ourXY = toDisplay(0, 0);
		    Point offset = new Point(ourXY.x - shellXY.x, ourXY.y
		            - shellXY.y);
		    Rectangle imageBounds = backgroundImage.getBounds();
		    shellBounds.width = Math.min(shellBounds.width, imageBounds.width - offset.x);
		    shellBounds.height = Math.min(shellBounds.height, imageBounds.height - offset.y);

		    try {
		        gc.drawImage(backgroundImage, offset.x, offset.y,
		                shellBounds.width, shellBounds.height, 0, 0,
		                shellBounds.width, shellBounds.height);
		    } catch (IllegalArgumentException ignore){}
        }
        // The contributor draws after the image and receives the same bounds, clipped if an image
        // was drawn.
        if (backgroundContributor != null) {
            backgroundContributor.drawBackground(gc, shellBounds);
        }
    }

	@Override
    public final void setBackgroundContributor(ITransBackgroundContributor backgroundContributor) {
        this.backgroundContributor = backgroundContributor;
    }
	
	public final ITransBackgroundContributor getBackgroundContributor() {
	    return backgroundContributor;
	}
}
