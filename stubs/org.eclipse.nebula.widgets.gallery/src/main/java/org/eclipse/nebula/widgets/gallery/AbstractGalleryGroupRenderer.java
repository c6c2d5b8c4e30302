// Stand-in for the image gallery widget's group renderer base (outside code that no registry serves).
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public abstract class AbstractGalleryGroupRenderer {

	protected Gallery gallery;

	public Gallery getGallery() {
		return gallery;
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	/** Places the group's items and sets the group's bounds. */
	public abstract void layout(GC gc, GalleryItem group);

	/** Returns true when the click was consumed. */
	public boolean mouseDown(GalleryItem group, MouseEvent e, Point coords) {
		return false;
	}
}
