package com.privavik.pulse.client.trans.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite capable of transparent rendering
 * 
 */
public class TransComposite extends TransCanvas implements
		ITransBackgroundContributorAware {

	/**
	 * Native transparency is used on every platform except Linux and Cocoa on macOS; there the
	 * background image is painted by hand in onPaint.
	 */
	private static final boolean NATIVE_TRANSPARENCY = !"linux".equals(Platform
			.getOS())
			&& !("macosx".equals(Platform.getOS()) && "cocoa"
					.equals(Platform.getWS()));

	private static final int SHELL_FLAGS = TransComposite.NATIVE_TRANSPARENCY ? SWT.TRANSPARENT
			: SWT.DOUBLE_BUFFERED;
	protected final ITransBrandingProvider branding;

	private ITransBackgroundContributor backgroundContributor;

	private boolean drawBorder = false;

	private Color gray;

	public TransComposite(String automationID, ITransBrandingProvider branding,
			Composite parent) {
		this(automationID, branding, parent, SWT.NONE);
	}

	public TransComposite(String automationID, ITransBrandingProvider branding,
			Composite parent, int style) {
		super(automationID, parent, (style & SWT.DOUBLE_BUFFERED) != 0 ? SWT.DOUBLE_BUFFERED
				: SHELL_FLAGS);
		// The paint listener is added only when the background must be painted by hand, or when
		// the caller asked for double buffering.
		if (!NATIVE_TRANSPARENCY || ((style & SWT.DOUBLE_BUFFERED) != 0))
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					onPaint(e);
				}

			});
		this.branding = branding;
		this.gray = new Color(getDisplay(), 90, 90, 90);
	}

	protected void onPaint(PaintEvent e) {
		Rectangle bounds = getBounds();
		Point shellXY = getShell().toDisplay(0, 0);
		Point ourXY = toDisplay(0, 0);
		// This is the control's position inside its shell, so its slice of the shell-wide image
		// lines up. For example, a control at display (150,120) in a shell at (100,100) draws the
		// image from (50,20).
		Point offset = new Point(ourXY.x - shellXY.x, ourXY.y - shellXY.y);
		Image backgroundImage = branding.getBackgroundImage();
		if (backgroundImage != null) {
			Rectangle imageBounds = backgroundImage.getBounds();
			// The clipped bounds are also passed to the border and the contributor below, so both
			// are limited to the area the image covers.
			bounds.width = Math.min(bounds.width, imageBounds.width - offset.x);
			bounds.height = Math.min(bounds.height, imageBounds.height
					- offset.y);

			try {
				e.gc.drawImage(backgroundImage, offset.x, offset.y,
						bounds.width, bounds.height, 0, 0, bounds.width,
						bounds.height);
			} catch (IllegalArgumentException e1) {
				// the background is skipped if the image cannot be drawn
			}
		}
		if (drawBorder) {
			// The border is faint (alpha 90) without focus and stronger (180) with focus.
			e.gc.setAlpha(!isFocusControl() ? 90 : 180);
			e.gc.setForeground(gray);
			e.gc.drawRoundRectangle(0, 0, bounds.width - 1, bounds.height - 1,
					6, 6);
		}
		// The contributor draws last, on top of the image and the border.
		if (backgroundContributor != null)
			backgroundContributor.drawBackground(e.gc, bounds);
	}

	/**
	 * If enabled, this widget will draw a gray round-rectangle border
	 * around its edges
	 * 
	 * @param drawBorder
	 */
	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	public void setBackgroundContributor(
			ITransBackgroundContributor backgroundContributor) {
		this.backgroundContributor = backgroundContributor;
	}

	public void dispose() {
		super.dispose();
		// The gray color is created in the constructor and released here.
		gray.dispose();
	}

}
