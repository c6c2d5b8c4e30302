/*
 * Double-buffered canvas that paints one image centred in its client area over a background in the
 * config's colour. The image is shrunk to fit with its aspect ratio kept, but never enlarged.
 * setImage only stores the reference: the caller must trigger a repaint, and the canvas never
 * disposes the image.
 */
package com.privavik.eclipse.featureintro.ui;

import com.privavik.eclipse.featureintro.FeatureIntroConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ScaledImage extends Canvas {

    private Image image;

    private FeatureIntroConfig config;

    public ScaledImage(Composite parent, int style, FeatureIntroConfig config) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                doPaint(e);
            }
        });
        this.config = config;
    }

    protected void doPaint(PaintEvent e) {
        Rectangle bounds = getClientArea();
        e.gc.setBackground(config.getBackgroundColor());
        // The whole area is filled on every paint, so a small image or no image leaves no stale
        // pixels behind.
        e.gc.fillRectangle(0, 0, bounds.width, bounds.height);
        if (image == null)
            return;
        e.gc.setAntialias(SWT.ON);
        Rectangle imageBounds = image.getBounds();

        int imageW = imageBounds.width;
        int imageH = imageBounds.height;
        int controlW = bounds.width;
        int controlH = bounds.height;
        int actualW = imageW;
        int actualH = imageH;
        // Width is fitted first, then height, with integer division truncating. An 800x600 image
        // in a 400x200 control becomes 400x300 after the width pass and 266x200 after the height
        // pass.
        if (imageW > controlW) {
            actualW = controlW;
            actualH = actualW * imageH / imageW;
        }
        if (actualH > controlH) {
            actualH = controlH;
            actualW = actualH * imageW / imageH;
        }

        // The whole source image is drawn into a destination offset by half the leftover space,
        // which centres it.
        e.gc.drawImage(image, 0, 0, imageBounds.width, imageBounds.height,
                (controlW - actualW) / 2, (controlH - actualH) / 2, actualW,
                actualH);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

}
