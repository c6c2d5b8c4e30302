/*
 * Paints a row's text. For each styled range it loads that range's colors and the font into the
 * GC, fills the range's cells with its background, and draws the text trimmed of blanks at the
 * column of its first non-blank character.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control.layers;

import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.ui.terminal.plus.control.GridCanvas;
import com.privavik.eclipse.code.ui.terminal.plus.control.StyleManager;
import com.privavik.eclipse.code.ui.terminal.plus.control.TerminalSelection;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class TextTerminalLayer extends AbstractTerminalLayer {
    @Override
    public void drawLine(GC gc, GridCanvas canvas,
            TerminalSelection selection, List<LineReady> lineRanges,
            StyleManager styleManager, int[] cursor, int row, int x, int y,
            int colFirst, int colLast, int cols, int ydisp, int ybase) {
        Rectangle clientArea = canvas.getScreenRectInVirtualSpace();
        // Draws only when y lies between the row's top, relative to the viewport, and one viewport
        // height below it.
        int yOffset = (row * styleManager.getFontHeight()) - clientArea.y;
        int yOffsetEnd = yOffset + clientArea.height;
        if (y >= yOffset && y <= yOffsetEnd) {
            if (lineRanges == null || lineRanges.size() <= 0) {
                return;
            }
            for (LineReady nextRange : lineRanges) {
                setupGC(gc, nextRange, styleManager);
                int nextColWithText = nextRange.getRange()[0];
                // A range without an end column gets no fill and no text, though setupGC has
                // already changed the GC for it.
                if (nextRange.getRange().length <= 1) {
                    // nothing to do
                    continue;
                }
                // The fill covers columns range[0] up to but not including range[1], e.g. [4, 10]
                // at width 8 gives x 32 and width 48.
                gc.fillRectangle(
                        (int) (styleManager.getFontWidth() * nextColWithText), y,
                        (int) ((nextRange.getRange()[1] - nextColWithText)
                                * styleManager.getFontWidth()),
                        styleManager.getFontHeight());
                String rawText = nextRange.getText();
                // Finding the trimmed text inside the raw text gives the count of leading blanks,
                // e.g. "  ls " yields "ls" with leading 2, drawn two columns after the range
                // start.
                String text = rawText.trim();
                int leading = rawText.indexOf(text);
                gc.drawString(text,
                        (int) (styleManager.getFontWidth() * (nextColWithText + leading)),
                        y);
            }
        }
    }
}
