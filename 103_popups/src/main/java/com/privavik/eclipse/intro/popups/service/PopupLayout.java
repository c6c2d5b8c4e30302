/*
 * Base for popup placement. Each subclass's calculateLocation fills targetBox, contentBox and the
 * line ends in shell coordinates, and shellBounds in display coordinates. updateLocation then
 * gives the shell a Region, so only the content, a one-pixel frame around the target and the
 * connecting line belong to the window. It also moves the shell and insets the content composite.
 * drawLines paints the outlines and the line onto that shape.
 */
package com.privavik.eclipse.intro.popups.service;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;

public abstract class PopupLayout {
	protected Rectangle targetBox;
	protected Rectangle contentBox;
	protected Point lineStart;
	protected Point lineEnd;

	protected Rectangle shellBounds;
	
	/**
	 * The current shell shape, owned here. It is disposed when replaced or when the shell is
	 * disposed.
	 */
	private Region region;
	
	public PopupLayout() {
	}

	/**
	 * Each width and height is reduced by 1 because drawRectangle covers width+1 pixels. A 42x22
	 * box is therefore outlined exactly within its 42x22 area.
	 */
	public void drawLines(Popup popup, GC gc) {
		if (contentBox != null)
			gc.drawRectangle(new Rectangle(contentBox.x, contentBox.y,
					contentBox.width-1, contentBox.height-1));
		if (targetBox != null) {
			gc.drawRectangle(new Rectangle(targetBox.x, targetBox.y,
					targetBox.width-1, targetBox.height-1));
		}
		if (lineStart != null && lineEnd != null)
			gc.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
	}

	public void updateLocation(Popup popup) {
		calculateLocation(popup);
		
		// The shape and bounds are rebuilt only when the computed bounds differ from the shell's
		// current bounds.
		if (!shellBounds.equals(popup.getShell().getBounds())) {
			// The old region is freed before being replaced. The first time, a dispose listener is
			// added so the last region is freed together with the shell.
			if ( region != null && ! region.isDisposed() )
				region.dispose();
			else if ( region == null )
				popup.getShell().addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						if ( region != null && ! region.isDisposed() )
							region.dispose();
						region = null;
					}
				});

			region = new Region();
			
			region.add(contentBox);
			region.add(targetBox);
			// Removing the interior leaves only the box's one-pixel frame, so the target shows
			// through the popup.
			region.subtract(new Rectangle(targetBox.x+1, targetBox.y+1,
				targetBox.width-2, targetBox.height-2));

			// Builds a one-pixel strip covering both ends of the line. For example, x 180 from y
			// 40 to y 21 gives (180,21,1,20).
			if (lineStart.x == lineEnd.x)
				region.add(new Rectangle(lineStart.x, Math.min(lineStart.y,
					lineEnd.y), 1, Math.abs(lineEnd.y - lineStart.y) + 1));
			else
				region.add(new Rectangle(Math.min(lineStart.x, lineEnd.x),
					lineStart.y, Math.abs(lineEnd.x - lineStart.x) + 1, 1));

			popup.getShell().setRegion(region);
	
			popup.getShell().setBounds(shellBounds);
			// The composite is inset by 1 on each side so the border pixels drawn around
			// contentBox stay visible.
			popup.getMainComposite().setBounds(new Rectangle(contentBox.x + 1,
					contentBox.y + 1, contentBox.width - 2, contentBox.height - 2));
		}
	}

	protected abstract void calculateLocation(Popup popup);

	/**
	 * Delegates the decision to the popup itself.
	 */
	public void updateVisibility(Popup popup) {		
		popup.updateVisibility();
	}
}
