// Stand-in for the image gallery widget's item (outside code that no registry serves): a group
// (child of the gallery) or an item (child of a group) with texts, an image and bounds.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

public class GalleryItem extends Item {

	private final Gallery gallery;
	private final GalleryItem parentItem;
	final List<GalleryItem> children = new ArrayList<GalleryItem>();
	private final List<String> texts = new ArrayList<String>();
	private Color background;
	/** In content coordinates (before the gallery's scroll offset). */
	final Rectangle bounds = new Rectangle(0, 0, 0, 0);

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		this.gallery = parent;
		this.parentItem = null;
		parent.items.add(this);
		parent.updateStructuralValues();
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		this.gallery = parent.gallery;
		this.parentItem = parent;
		parent.children.add(this);
		gallery.updateStructuralValues();
	}

	@Override
	protected void checkSubclass() {
	}

	public Gallery getParent() {
		return gallery;
	}

	public GalleryItem getParentItem() {
		return parentItem;
	}

	public GalleryItem[] getItems() {
		return children.toArray(new GalleryItem[0]);
	}

	public int getItemCount() {
		return children.size();
	}

	public GalleryItem getItem(int index) {
		return children.get(index);
	}

	@Override
	public String getText() {
		return getText(0);
	}

	@Override
	public void setText(String text) {
		setText(0, text);
	}

	public String getText(int index) {
		return index < texts.size() ? texts.get(index) : null;
	}

	public void setText(int index, String text) {
		while (texts.size() <= index)
			texts.add(null);
		texts.set(index, text);
		if (index == 0)
			super.setText(text == null ? "" : text);
		gallery.redraw();
	}

	@Override
	public void setImage(org.eclipse.swt.graphics.Image image) {
		super.setImage(image);
		if (!gallery.isDisposed())
			gallery.redraw();
	}

	/** With itemOnly, the item's own colour (null if unset); else falls back to the gallery's. */
	public Color getBackground(boolean itemOnly) {
		if (background != null || itemOnly)
			return background;
		return gallery.getBackground();
	}

	public Color getBackground() {
		return getBackground(false);
	}

	public void setBackground(Color color) {
		this.background = color;
	}

	/** The item's bounds in the gallery's visible coordinates. */
	public Rectangle getBounds() {
		return new Rectangle(bounds.x, bounds.y - gallery.translate, bounds.width, bounds.height);
	}

	@Override
	public void dispose() {
		if (isDisposed())
			return;
		for (GalleryItem child : new ArrayList<GalleryItem>(children))
			child.dispose();
		if (parentItem != null)
			parentItem.children.remove(this);
		else
			gallery.items.remove(this);
		super.dispose();
		gallery.updateStructuralValues();
	}
}
