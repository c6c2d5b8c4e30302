// Stand-in for the image gallery widget (outside code that no registry serves): a canvas that lays
// out its root groups' items with the group renderer and paints them with the item renderer.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class Gallery extends Canvas {

	final List<GalleryItem> items = new ArrayList<GalleryItem>();
	private AbstractGalleryGroupRenderer groupRenderer;
	private AbstractGalleryItemRenderer itemRenderer;
	/** Vertical scroll offset, in pixels. */
	int translate;

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.Resize, e -> updateStructuralValues());
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, e -> {
				translate = bar.getSelection();
				redraw();
			});
		}
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (groupRenderer == null)
					return;
				Point coords = new Point(e.x, e.y);
				for (GalleryItem group : new ArrayList<GalleryItem>(items)) {
					if (groupRenderer.mouseDown(group, e, coords))
						return;
				}
			}
		});
	}

	public void setGroupRenderer(AbstractGalleryGroupRenderer renderer) {
		this.groupRenderer = renderer;
		renderer.setGallery(this);
		updateStructuralValues();
	}

	public AbstractGalleryGroupRenderer getGroupRenderer() {
		return groupRenderer;
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer) {
		this.itemRenderer = renderer;
		renderer.setGallery(this);
		redraw();
	}

	public AbstractGalleryItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public int getItemCount() {
		checkWidget();
		return items.size();
	}

	public GalleryItem getItem(int index) {
		checkWidget();
		return items.get(index);
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	/** The item (not group) whose bounds hold the point, in widget coordinates; null if none. */
	public GalleryItem getItem(Point coords) {
		for (GalleryItem group : items) {
			for (GalleryItem item : group.children) {
				if (item.getBounds().contains(coords))
					return item;
			}
		}
		return null;
	}

	public void redraw(GalleryItem item) {
		if (isDisposed())
			return;
		Rectangle b = item.getBounds();
		redraw(b.x, b.y, b.width, b.height, false);
	}

	/** Lays the groups out again and updates the scroll bar to the content height. */
	void updateStructuralValues() {
		if (isDisposed() || groupRenderer == null)
			return;
		int y = 0;
		for (GalleryItem group : items) {
			group.bounds.y = y;
			groupRenderer.layout(null, group);
			y += group.bounds.height;
		}
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int visible = getClientArea().height;
			bar.setMaximum(Math.max(y, 1));
			bar.setThumb(Math.max(1, Math.min(visible, y)));
			bar.setPageIncrement(Math.max(1, visible));
			bar.setIncrement(16);
			translate = Math.max(0, Math.min(translate, y - visible));
			bar.setSelection(translate);
		}
		redraw();
	}

	private void paint(GC gc) {
		gc.setBackground(getBackground());
		gc.fillRectangle(getClientArea());
		if (itemRenderer == null)
			return;
		for (GalleryItem group : items) {
			int index = 0;
			for (GalleryItem item : group.children) {
				Rectangle b = item.getBounds();
				itemRenderer.setSelected(false);
				itemRenderer.draw(gc, item, index++, b.x, b.y, b.width, b.height);
			}
		}
	}
}
