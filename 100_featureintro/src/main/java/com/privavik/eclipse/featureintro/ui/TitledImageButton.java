/*
 * Draws a clickable control with a hand cursor that shows an image above a centred caption, in a
 * font two points smaller than the control's. The three-argument computeSize measures and caches
 * the caption size, and each paint measures it again. The two-argument form reads only that cached
 * size, so layout must call the three-argument form first. The control owns the small font and
 * releases it in dispose.
 */
package com.privavik.eclipse.featureintro.ui;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TitledImageButton extends Canvas {

    private Image image;

    private String text;

    private Point textSize;

    /**
     * Pixel gap used around the image and between the image and the caption.
     */
    private int indent = 2;

    private Font smallFont;

    public TitledImageButton(Composite parent, String text, Image image) {
        super(parent, SWT.PUSH);
        this.text = text;
        this.image = image;
        this.setCursor(Display.getDefault().getSystemCursor(
                SWT.CURSOR_HAND));

        // Shrinks the control's font by two points, so 9pt becomes 7pt.
        smallFont = FontDescriptor.createFrom(getFont()).increaseHeight(-2)
                .createFont(Display.getDefault());

        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                GC gc = event.gc;
                gc.setFont(smallFont);
                textSize = gc.textExtent(TitledImageButton.this.text);
                setForeground(getForeground());
                // Centres the caption horizontally: in a 100px control, 60px of text starts at x
                // 20.
                int textX = getSize().x / 2 - textSize.x / 2;
                
                ImageData imageData = TitledImageButton.this.image.getImageData();
                gc.drawImage(TitledImageButton.this.image,
                        (getSize().x - imageData.width) / 2, indent);
                // The caption's top sits at indent plus the image height plus indent, so a 32px
                // image puts it at y 36.
                gc.drawText(TitledImageButton.this.text, textX, indent
                        + imageData.height + indent, true);
            }
        });

    }

    @Override
    public Point computeSize(int wHint, int hHint) {
        // Hints are ignored. A 32x32 image with a 50x15 caption gives 54 wide (the larger width
        // plus two indents) and 53 high (both heights plus three indents).
        return new Point(
                Math.max(textSize.x, image.getImageData().width) + indent * 2,
                image.getImageData().height + textSize.y + indent * 3);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // check cache
        if (changed || textSize == null) {
            GC gc = new GC(this);
            gc.setFont(smallFont);
            textSize = gc.textExtent(text);
            gc.dispose();
        }
        return computeSize(wHint, hHint);
    }

    @Override
    public void dispose() {
        // The font this control created is released before the widget itself is disposed.
        smallFont.dispose();
        super.dispose();
    }

}
