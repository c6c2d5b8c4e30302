/*
 * Gallery widget that reports the item under the mouse pointer to its TemplatesItemRenderer, and
 * reports null when the pointer leaves the widget.
 */
package com.privavik.eclipse.dashboard.templates;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class TemplatesGallery extends Gallery {
    protected GalleryItem hoveredItem;

    public TemplatesGallery(Composite parent, int style) {
        super(parent, style);

        addHoverListeners();
    }

    /**
     * Both listeners cast the item renderer to TemplatesItemRenderer, so such a renderer must be
     * set before mouse events arrive, as TemplatesComposite does for both of its galleries.
     */
    protected void addHoverListeners() {
        addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent event) {
                GalleryItem item = getItem(new Point(event.x, event.y));
                ((TemplatesItemRenderer)getItemRenderer()).setHoveredItem(event, item);
            }
        });

        addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseExit(MouseEvent event) {
                ((TemplatesItemRenderer)getItemRenderer()).setHoveredItem(event, null);
            }
        });
    }
}
