package com.privavik.eclipse.dashboard.templates;

import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.swt.graphics.Point;

/**
 * Gallery renderer that lays items out in a fixed number of columns
 * (or the default layout when the column count is 0).
 */
public class FixedColumnsRenderer extends NoGroupRenderer {

    private int numColumns;

    public FixedColumnsRenderer(int numColumns) {
        this.numColumns = numColumns;
    }

    @Override
    protected Point gridLayout(int size, int nbItems, int itemSize) {
        if (numColumns == 0) {
            return super.gridLayout(size, nbItems, itemSize);
        }

        int x = 0;
        int y = 0;

        if (nbItems == 0)
            return new Point(x, y);

        x = Math.min(nbItems, numColumns);
        y = (int) Math.ceil((double) nbItems / x);

        return new Point(x, y);
    }
}
