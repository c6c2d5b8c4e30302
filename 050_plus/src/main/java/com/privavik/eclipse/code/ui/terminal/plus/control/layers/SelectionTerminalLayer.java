/*
 * Paints the selection for one row: it fills the selected span with the cursor color and redraws
 * the selected characters in the accent color on top. drawLine picks the span from the row's place
 * in the selection: start column to colLast on the first line, colFirst to the end column on the
 * last, colFirst to colLast in between, and start to end column when the selection lies on one
 * line. drawText then rebuilds the selected characters from the row's ranges, keeping each
 * character by its column under the same rules.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control.layers;

import com.privavik.eclipse.code.core.engine.model.LineReady;
import com.privavik.eclipse.code.ui.terminal.plus.control.GridCanvas;
import com.privavik.eclipse.code.ui.terminal.plus.control.StyleManager;
import com.privavik.eclipse.code.ui.terminal.plus.control.TerminalSelection;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class SelectionTerminalLayer extends AbstractTerminalLayer {
    @Override
    public void drawLine(GC gc, GridCanvas canvas,
            TerminalSelection selection, List<LineReady> lineRanges,
            StyleManager styleManager, int[] cursor, int row, int x, int y,
            int colFirst, int colLast, int cols, int ydisp, int ybase) {
        // yOffset is the row's top in pixels relative to the viewport, and drawing happens only
        // when y lies between that top and one viewport height below it.
        Rectangle clientArea = canvas.getScreenRectInVirtualSpace();
        int yOffset = (row * styleManager.getFontHeight()) - clientArea.y;
        int yOffsetEnd = yOffset + clientArea.height;
        if (y >= yOffset && y <= yOffsetEnd) {
            if (selection == null || selection.isEmpty()) {
                return;
            }
            if (!(row >= selection.getStartLine()
                    && row <= selection.getEndLine())) {
                return; // not on selection
            }
            int startY = (selection.getStartLine()
                    * styleManager.getFontHeight()) - clientArea.y;
            int startX = (int) (selection.getStartColumn()
                    * styleManager.getFontWidth());
            int endY = (selection.getEndLine()
                    * styleManager.getFontHeight()) - clientArea.y;
            int endX = (int) (selection.getEndColumn()
                    * styleManager.getFontWidth());
            // These colors stay set on the GC after the method returns.
            gc.setBackground(styleManager.getCursorColor());
            gc.setForeground(styleManager.getCursorAccentColor());
            // Taken unless the selection starts and ends on this row; the loop walks every
            // selection line but acts only where i equals row, so exactly one of the three fills
            // runs.
            if (row != selection.getStartLine()
                    || row != selection.getEndLine()) {
                for (int i = selection.getStartLine(); i <= selection
                        .getEndLine(); i++) {
                    if (row == i) {
                        if (i == selection.getStartLine()) {
                            // Runs from the start column to colLast, e.g. start column 5, colLast
                            // 80 and font width 8 give x 40 and width 600.
                            gc.fillRectangle(startX, startY,
                                    (int) (colLast * styleManager.getFontWidth())
                                            - startX,
                                    styleManager.getFontHeight());

                            drawText(gc, canvas, selection, lineRanges,
                                    styleManager, startY,
                                    selection.getStartColumn(), colLast);
                        } else if (i == selection.getEndLine()) {
                            // Runs from colFirst to the end column, which is exclusive: end column
                            // 10 at width 8 stops at pixel 80.
                            gc.fillRectangle((int) (colFirst
                                    * styleManager.getFontWidth()), endY,
                                    endX - (int) (colFirst
                                            * styleManager.getFontWidth()),
                                    styleManager.getFontHeight());
                            drawText(gc, canvas, selection, lineRanges,
                                    styleManager, endY, colFirst,
                                    selection.getEndColumn());
                        } else {
                            // A middle line spans colFirst to colLast, and its y comes from i,
                            // which equals row here.
                            gc.fillRectangle((int) (colFirst
                                    * styleManager.getFontWidth()),
                                    i * styleManager.getFontHeight()
                                            - clientArea.y,
                                    (int) (colLast * styleManager.getFontWidth()
                                            - colFirst
                                                    * styleManager.getFontWidth()),
                                    styleManager.getFontHeight());
                            drawText(gc, canvas, selection, lineRanges,
                                    styleManager,
                                    i * styleManager.getFontHeight()
                                            - clientArea.y,
                                    colFirst, colLast);
                        }
                    }
                }
                return;
            }
            // Single-line case, e.g. columns 3 to 7 at width 8 fill x 24 with width 32, which
            // covers columns 3 to 6.
            gc.fillRectangle(startX, startY, endX - startX,
                    styleManager.getFontHeight());
            // draw text
            drawText(gc, canvas, selection, lineRanges, styleManager, startY,
                    selection.getStartColumn(), selection.getEndColumn());
        }
    }

    /**
     * Converts startY back to a row through the canvas, so callers must pass the screen top of the
     * row being drawn.
     */
    private void drawText(GC gc, GridCanvas canvas,
            TerminalSelection selection, List<LineReady> lineRanges,
            StyleManager styleManager, int startY, int startColumn,
            int endColumn) {
        int row = getRow(canvas, styleManager, startY);
        if (lineRanges == null || lineRanges.size() <= 0) {
            return;
        }
        boolean inSelectionRowRange = selection != null
                && row >= selection.getStartLine()
                && row <= selection.getEndLine();
        boolean startSelectionRow = selection != null
                && row == selection.getStartLine();
        boolean endSelectionRow = selection != null
                && row == selection.getEndLine();
        if (lineRanges != null) {
            for (LineReady nextRange : lineRanges) {
                // Tracks the terminal column of each character: it starts at the range's first
                // column and advances once per character, whether or not that character is drawn.
                int nextColWithText = nextRange.getRange()[0];
                int nextRangeStart = nextColWithText;
                if (nextRange.getRange().length <= 1) {
                    // nothing to do
                } else {
                    // Trailing characters 0x00 to 0x20 are stripped so that trailing blanks are
                    // not painted over the highlight; leading ones are kept so the columns stay
                    // aligned.
                    String text = nextRange.getText().replaceAll("[\\x00-\\x20]+$", "");
                    StringBuilder textToDraw = new StringBuilder();
                    for (int i = 0; i < text.length(); i++) {
                        boolean draw = false;
                        if (inSelectionRowRange) {
                            if (startSelectionRow && endSelectionRow) {
                                // On a single-line selection the end column is exclusive, as it
                                // is on the last line of a multi-line selection.
                                if (nextColWithText >= selection
                                        .getStartColumn()
                                        && nextColWithText < selection
                                                .getEndColumn()) {
                                    draw = true;
                                }
                            } else if (startSelectionRow
                                    && !endSelectionRow) {
                                // On the first line only the start column bounds the selection,
                                // middle lines take every character, and the last line stops
                                // before the end column.
                                if (nextColWithText >= selection
                                        .getStartColumn()) {
                                    draw = true;
                                }
                            } else if (!startSelectionRow
                                    && !endSelectionRow) {
                                draw = true;
                            } else if (!startSelectionRow && endSelectionRow) {
                                if (nextColWithText < selection
                                        .getEndColumn()) {
                                    draw = true;
                                }
                            }
                        }
                        nextColWithText++;
                        if (draw) {
                            textToDraw.append(text.charAt(i));
                        }
                    }
                    // The kept characters are drawn from the later of the requested start column
                    // and the range's start, e.g. a range at column 2 with the selection starting
                    // at 5 is drawn at x = 5 × font width.
                    int textToDrawStartColumn = Math.max(startColumn,
                            nextRangeStart);
                    gc.drawString(textToDraw.toString(),
                            (int) (styleManager.getFontWidth()
                                    * textToDrawStartColumn),
                            startY);
                }
            }
        }
    }
}
