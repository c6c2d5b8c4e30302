/*
 * Shared helpers for terminal drawing layers: they load a range's colors and the font into the GC,
 * fill a rectangle with the terminal background, and map screen coordinates to a row or column.
 * The mapping goes through the canvas's virtual space and the font's cell size. Subclasses supply
 * drawLine, and all of them inherit an isSelectionLayer that returns false.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control.layers;

import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.ui.terminal.plus.control.GridCanvas;
import com.privavik.eclipse.code.ui.terminal.plus.control.StyleManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

public abstract class AbstractTerminalLayer implements ITerminalLayer {
    /**
     * Resolves the range's foreground and background through the StyleManager and calls each GC
     * setter only when the resolved object differs by identity from the current one.
     */
    protected void setupGC(GC gc, LineReady nextRange,
            StyleManager styleManager) {
        Color c = styleManager.getColor(nextRange.getFg(),
                StyleManager.ColorStyle.FOREGROUND);
        if (c != gc.getForeground()) {
            gc.setForeground(c);
        }
        c = styleManager.getColor(nextRange.getBg(), StyleManager.ColorStyle.BACKGROUND);
        if (c != gc.getBackground()) {
            gc.setBackground(c);
        }

        Font f = styleManager.getFont();
        if (f != gc.getFont()) {
            gc.setFont(f);
        }
    }

    protected boolean isVisible(int row, int ydisp) {
        if (row <= ydisp) {
            return true;
        }
        return false;
    }

    /**
     * Saves the GC background and restores it after the fill, so callers keep their own background
     * color.
     */
    protected void fillBackground(StyleManager styleManager, GC gc, int x,
            int y, int width, int height) {
        Color bg = gc.getBackground();
        gc.setBackground(styleManager.getBackgroundColor());
        gc.fillRectangle(x, y, width, height);
        gc.setBackground(bg);
    }

    @Override
    public boolean isSelectionLayer() {
        return false;
    }

    /**
     * Divides the virtual y by the font height, e.g. virtual y 45 with height 15 gives row 3.
     */
    protected int getRow(GridCanvas canvas, StyleManager styleManager, int y) {
        return canvas.screenYtoVirtual(y) / styleManager.getFontHeight();
    }

    /**
     * The font width may be fractional and the quotient is truncated, e.g. 50 / 7.5 = 6.67 gives
     * column 6.
     */
    protected int getCol(GridCanvas canvas, StyleManager styleManager, int x) {
        return (int) (canvas.screenXtoVirtual(x) / styleManager.getFontWidth());
    }
}
