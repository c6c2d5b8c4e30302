// Stand-in for the image gallery widget's grid layout of a group (outside code that no registry serves).
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public abstract class AbstractGridGroupRenderer extends AbstractGalleryGroupRenderer {

	private static final String GROUP_SIZE = "org.eclipse.nebula.widgets.gallery.groupSize";

	protected int itemWidth = 80;
	protected int itemHeight = 80;
	protected int minMargin = 0;

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
	}

	/**
	 * Columns (x) and rows (y) for nbItems items of itemSize pixels (margin included) in size
	 * pixels: as many columns as fit, at least one.
	 */
	protected Point gridLayout(int size, int nbItems, int itemSize) {
		if (nbItems == 0)
			return new Point(0, 0);
		int x = Math.max(1, Math.min(nbItems, size / Math.max(1, itemSize)));
		int y = (int) Math.ceil((double) nbItems / x);
		return new Point(x, y);
	}

	protected Point getGroupSize(GalleryItem group) {
		Object size = group.getData(GROUP_SIZE);
		return size instanceof Point ? (Point) size : new Point(group.bounds.width, group.bounds.height);
	}

	protected void setGroupSize(GalleryItem group, Point size) {
		group.setData(GROUP_SIZE, size);
	}

	@Override
	public void layout(GC gc, GalleryItem group) {
		int width = gallery.getClientArea().width;
		Point grid = gridLayout(width, group.children.size(), itemWidth + minMargin);
		// the free width is spread between the columns
		int margin = grid.x == 0 ? minMargin : Math.max(minMargin, (width - grid.x * itemWidth) / (grid.x + 1));
		for (int i = 0; i < group.children.size(); i++) {
			GalleryItem item = group.children.get(i);
			int col = i % Math.max(1, grid.x);
			int row = i / Math.max(1, grid.x);
			item.bounds.x = margin + col * (itemWidth + margin);
			item.bounds.y = group.bounds.y + minMargin + row * (itemHeight + minMargin);
			item.bounds.width = itemWidth;
			item.bounds.height = itemHeight;
		}
		group.bounds.x = 0;
		group.bounds.width = width;
		group.bounds.height = grid.y * (itemHeight + minMargin) + minMargin;
		setGroupSize(group, new Point(group.bounds.width, group.bounds.height));
	}
}
