/*
 * Gallery group renderer that detects clicks on two buttons drawn inside each template item. The
 * preview and wizard button rectangles are set relative to an item's top-left corner. On mouse
 * down, the renderer finds the item under the pointer, offsets each rectangle by that item's
 * position, tests the click against it and notifies every registered listener. Both rectangles
 * must be set before clicks arrive, because checkMatch reads their fields.
 */
package com.privavik.eclipse.dashboard.templates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TemplateGroupRenderer extends FixedColumnsRenderer {

    /**
     * Both rectangles are relative to an item's origin, not the gallery's.
     */
    private Rectangle previewBtnBounds;
    private Rectangle openWizBtnBounds;

    /**
     * Listeners are notified in the order they were added.
     */
    private List<ITemplateButtonClickListener> clickListeners = new ArrayList<ITemplateButtonClickListener>();

    public TemplateGroupRenderer(int numColumns) {
        super(numColumns);
    }

    @Override
    public boolean mouseDown(GalleryItem group, MouseEvent e, Point coords) {
        // Returns null when the click falls in a gap between items, and then no button is tested.
        GalleryItem clickedItem = group.getParent().getItem(coords);
        if (clickedItem != null) {
            return checkInnerButtonClick(clickedItem, e, coords);
        }
        return false;
    }

    /**
     * The preview rectangle is tested first, so if the two rectangles overlap, a click in the
     * shared area counts as a preview click.
     */
    protected boolean checkInnerButtonClick(GalleryItem clickedItem, MouseEvent e, Point coords) {
        int x = clickedItem.getBounds().x;
        int y = clickedItem.getBounds().y;
        if (checkMatch(e, x, y, previewBtnBounds)) {
            handlePreviewClicked(clickedItem);
            return false;
        } else if (checkMatch(e, x, y, openWizBtnBounds)) {
            handleOpenWizClicked(clickedItem);
            return false;
        }

        return false;
    }

    private void handlePreviewClicked(GalleryItem clickedItem) {
        // Listeners must not add or remove listeners during notification, since the loop walks the
        // live list.
        for (ITemplateButtonClickListener clickListener : clickListeners) {
            clickListener.previewButtonClicked(clickedItem);
        }
    }

    private void handleOpenWizClicked(GalleryItem clickedItem) {
        for (ITemplateButtonClickListener clickListener : clickListeners) {
            clickListener.wizardButtonClicked(clickedItem);
        }
    }

    private boolean checkMatch(MouseEvent e, int x, int y, Rectangle bounds) {
        // The comparisons are strict, so edges do not count: for an item at x=100 and a button at
        // x=10 with width 40, only e.x from 111 to 149 hits.
        if (e.x > x + bounds.x && e.x < x + bounds.x + bounds.width && e.y > y + bounds.y && e.y < y + bounds.y + bounds.height) {
            return true;
        }
        return false;
    }

    public void setOpenWizButtonBounds(Rectangle openWizBtnBounds) {
        this.openWizBtnBounds = openWizBtnBounds;
    }

    public void setPreviewButtonBounds(Rectangle previewBtnBounds) {
        this.previewBtnBounds = previewBtnBounds;
    }

    public void addTemplateButtonClickListener(ITemplateButtonClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeTemplateButtonClickListener(ITemplateButtonClickListener listener) {
        clickListeners.remove(listener);
    }

    /**
     * A wHint of SWT.DEFAULT keeps the group's current width; hHint is used as given. The layout
     * is then recomputed and the resulting size returned.
     */
    public Point updateBounds(GalleryItem group, int wHint, int hHint) {
        int width = wHint;
        int height = hHint;
        
        Point curSize = getGroupSize(group);
        if (width == SWT.DEFAULT) {
            width = curSize.x;
        }
        
        setGroupSize(group, new Point(width, height));
        // Re-runs this renderer's layout for the group, with no GC, so the new size is applied to
        // its items.
        layout(null, group);

        return getGroupSize(group);
    }
}
