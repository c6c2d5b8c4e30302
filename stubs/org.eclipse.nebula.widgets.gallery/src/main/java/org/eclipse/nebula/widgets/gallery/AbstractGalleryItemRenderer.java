// Stand-in for the image gallery widget's item renderer base (outside code that no registry serves).
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;

public abstract class AbstractGalleryItemRenderer {

	protected Gallery gallery;
	protected boolean selected;

	public Gallery getGallery() {
		return gallery;
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public abstract void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height);
}
