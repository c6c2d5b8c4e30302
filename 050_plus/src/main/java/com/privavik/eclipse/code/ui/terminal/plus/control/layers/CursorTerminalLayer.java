/*
 * Draws the text cursor as a filled cell on the line whose y matches the cursor row, then redraws
 * the character under it in the accent color. terminalCursor holds column then row. The line text
 * is rebuilt from the ranges with leading padding, so a column index can be used as a character
 * index.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control.layers;

import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.ui.terminal.plus.control.GridCanvas;
import com.privavik.eclipse.code.ui.terminal.plus.control.StyleManager;
import com.privavik.eclipse.code.ui.terminal.plus.control.TerminalSelection;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class CursorTerminalLayer extends AbstractTerminalLayer {
    @Override
    public void drawLine(GC gc, GridCanvas canvas, TerminalSelection selection,
            List<LineReady> ranges, StyleManager styleManager,
            int[] terminalCursor, int row, int x, int y, int colFirst,
            int colLast, int cols, int ydisp, int ybase) {
        if (terminalCursor != null) {
            Rectangle clientArea = canvas.getScreenRectInVirtualSpace();
            int yOffset = clientArea.y;
            // Maps the cursor cell to pixels, subtracting the scroll offset so cy can be compared
            // with this line's y, e.g. row 4, font height 16 and offset 32 give cy 32; only the
            // line whose y equals cy draws the cursor.
            int cx = (int) (terminalCursor[0] * styleManager.getFontWidth());
            int cy = terminalCursor[1] * styleManager.getFontHeight()
                    - yOffset;
            if (cy != y) {
                return;
            }
            Color bg = gc.getBackground();

            Color cursorColor = styleManager.getCursorColor();
            StringBuilder builder = new StringBuilder();
            // This check comes after the y match, so with no ranges nothing is drawn for the
            // cursor, not even its filled cell.
            if (ranges == null) {
                return;
            }
            Iterator<LineReady> it = ranges.iterator();
            boolean first = true;
            while (it.hasNext()) {
                LineReady next = it.next();
                if (first) {
                    // Pads with spaces up to the first range's start column, so that index i in
                    // lineText is terminal column i for that range; later ranges are appended back
                    // to back.
                    for (int i = 0; i < next.getRange()[0]; i++) {
                        builder.append(" ");
                    }
                    first = false;
                }
                builder.append(next.getText());
            }
            String lineText = builder.toString();
            // The cell is filled before the character so that the glyph is drawn on top of the
            // cursor color.
            gc.setBackground(cursorColor);
            gc.fillRectangle(cx, cy, (int) styleManager.getFontWidth(),
                    styleManager.getFontHeight());
            if (lineText != null && !lineText.isEmpty()) {
                Color foreground = gc.getForeground();
                try {
                    // A cursor column past the end of lineText throws, and the catch then leaves
                    // only the filled block; a space under the cursor also gets no glyph.
                    char targetChar = lineText.charAt(terminalCursor[0]);
                    if (!" ".equals(String.valueOf(targetChar))) {
                        gc.setForeground(styleManager.getCursorAccentColor());
                        gc.drawString(String.valueOf(targetChar), cx, cy);
                    }
                } catch (Exception ignore) {
                }
                // Restores both GC colors so the layers that draw next see the colors they had
                // before.
                gc.setForeground(foreground);
            }
            gc.setBackground(bg);
        }
    }
}
