/*
 * Hyperlink widget that draws an optional image to the left of its text, separated by a fixed gap.
 * Painting shifts the text rectangle right by the image width plus the gap, and computeSize
 * measures the text line by line in a scratch GC and then widens the result by the same amount, so
 * the painted layout and the reported size stay in step. When there is no image, or no text, both
 * fall back to the plain hyperlink behaviour.
 */
package com.privavik.eclipse.webclipse.evergreen.survey;

import com.privavik.pulse.client.trans.ui.ITransBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransHyperlink;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class ImageTextHyperlink extends TransHyperlink {

    /**
     * Pixels between the image's right edge and the text's left edge; shared by painting and
     * sizing so the two agree.
     */
    private final static int GAP_SIZE = 2;

    /**
     *
     * @param name automation identifier
     * @param branding a branding provider
     * @param parent a parent composite
     */
    public ImageTextHyperlink(String name, ITransBrandingProvider branding, Composite parent) {
        super(name, branding, parent);
    }

    protected void doOnPaint(PaintEvent e, Rectangle b) {
        if (useAdvanced) {
            try {
                e.gc.setAdvanced(true);
            } catch (Exception ex) {
                // Once the GC rejects advanced mode the flag stays cleared, so later paints and
                // size computations skip the attempt.
                useAdvanced = false;
            }
        }
        // Disabled links are drawn at alpha 100 of 255, roughly 40% opacity.
        e.gc.setAlpha(isEnabled() ? 255 : 100);
        if (image != null) {
            drawImage(e);
            Rectangle imgBounds = image.getBounds();
            // Example: bounds x=0, width 100 and a 16-pixel-wide image give a text rectangle
            // starting at x=18 with width 82.
            Rectangle textBounds = new Rectangle(b.x + imgBounds.width + GAP_SIZE, b.y, b.width - imgBounds.width - GAP_SIZE, b.height);
            renderText(e, textBounds);
        } else {
            renderText(e, b);
        }
    }

    public Point computeSize(int wHint, int hHint) {
        // Without both an image and text, sizing is left entirely to the superclass.
        if (image == null || text == null) {
            return super.computeSize(wHint, hHint);
        }
        Rectangle imgBounds = image.getBounds();
        Rectangle containerBounds = getBounds();
        final Point result = new Point(0, 0);
        // The GC exists only for measuring and is disposed in the finally block even if measuring
        // throws.
        GC gc = new GC(this);
        if (useAdvanced) {
            try {
                gc.setAdvanced(true);
            } catch (Exception e) {
                useAdvanced = false;
            }
        }
        gc.setAntialias(SWT.ON);
        gc.setTextAntialias(SWT.ON);
        gc.setFont(getFont());
        try {
            if (wHint > 0) {
                containerBounds.width = wHint;
            } else {
                // Without a positive width hint the container width is set to Integer.MAX_VALUE,
                // so measurement has no width limit.
                containerBounds.width = Integer.MAX_VALUE;
            }
            // CRLF is normalised first because splitting "\r\n" on the character class would
            // otherwise yield an extra empty line.
            String textToRender = text.replace("\r\n", "\n");
            String[] split = textToRender.split("[\n\r]");
            // once the text gets cropped, the remaining lines are not measured
            lines: for (String nextLine : split) {
                nextLine = cleanTrailing(nextLine);
                // Each source line is passed back to calculateLine with whatever it returns until
                // it returns null, accumulating the size into result.
                while (nextLine != null) {
                    nextLine = calculateLine(gc, containerBounds, result, nextLine);
                    if (cropping) {
                        break lines;
                    }
                }

            }
        } finally {
            gc.dispose();
        }
        if (dropEffect) {
            result.x++;
            result.y++;
        }
        if (underlined) {
            result.y++;
        }
        // Cropped text reports exactly the hint width; otherwise a positive hint acts as a minimum
        // width.
        if (cropping && wHint > 0) {
            result.x = wHint;
        } else if (wHint > 0) {
            result.x = Math.max(result.x, wHint);
        }
        // Example: text measuring 50x15 with a 16x16 image gives 68x16.
        result.x += imgBounds.width + GAP_SIZE;
        result.y = Math.max(result.y, imgBounds.height);
        return result;
    }

}
