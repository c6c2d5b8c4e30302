/*
 * Contract for a drawing layer that paints one terminal row onto a GC from the row's styled
 * ranges, the selection, the cursor position and the scroll and column geometry; isSelectionLayer
 * tells the caller whether a layer draws the selection.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control.layers;

import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.ui.terminal.plus.control.GridCanvas;
import com.privavik.eclipse.code.ui.terminal.plus.control.StyleManager;
import com.privavik.eclipse.code.ui.terminal.plus.control.TerminalSelection;

import java.util.List;

import org.eclipse.swt.graphics.GC;

public interface ITerminalLayer {
    boolean isSelectionLayer();

    /**
     * Draws this layer's content for one terminal row.
     */
    public void drawLine(GC gc, GridCanvas canvas,
            TerminalSelection selection, List<LineReady> ranges,
            StyleManager styleManager, int[] cursor, int row, int x, int y,
            int colFirst, int colLast, int cols, int ydisp, int ybase);
}
