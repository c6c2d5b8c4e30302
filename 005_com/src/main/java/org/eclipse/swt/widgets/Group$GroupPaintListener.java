/*
 * Paint listener that draws a group's frame and title itself. It draws a gray rectangle whose top
 * edge runs through the middle of the first text line, unless the Display field
 * useDarkestDarkColors is true. It then draws the title padded with one space on each side. The
 * flag is read by reflection, so the class still runs when the field is absent and the frame is
 * drawn.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;

final class Group$GroupPaintListener implements PaintListener {
    private final Group outer;

    Group$GroupPaintListener(Group outer) {
        this.outer = outer;
    }

    // The constructor that FixGroupText's woven Group constructor calls (second argument null).
    Group$GroupPaintListener(Group outer, Group$GroupPaintListener unused) {
        this(outer);
    }

    // Display.useDarkestDarkColors is added by FixDisplaySystemColorsWeaver at weave time.
    private static boolean useDarkestDarkColors() {
        try {
            // Reads a public static boolean, hence the null receiver; a missing or inaccessible
            // field falls into the catch and counts as false.
            return Display.class.getField("useDarkestDarkColors").getBoolean(null);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Override
    public void paintControl(PaintEvent e) {
        Group group = (Group) e.getSource();

        GC gc = e.gc;

        if (!useDarkestDarkColors()){
        gc.setForeground(outer.display.getSystemColor(SWT.COLOR_GRAY));
        int fontHeight = gc.getFontMetrics().getHeight();
        // The frame starts half a line down so the title sits on its top edge; with a 16 px font
        // and a 200x100 group it draws (0, 8, 199, 91), reaching x 199 and y 99, the last pixels
        // inside the control.
        gc.drawRectangle(0, fontHeight / 2, group.getSize().x - 1, group.getSize().y - fontHeight / 2 - 1);
    	}

        // No title is drawn for a null or empty text.
        if (outer.getText() != null && !outer.getText().isEmpty()) {
            gc.setForeground(group.getForeground());
            // Drawn at x 3 with a transparent background, so only the glyphs are painted over the
            // frame.
            gc.drawText(" " + outer.text + " ", 3, 0, SWT.DRAW_TRANSPARENT);
        }
    }
}
