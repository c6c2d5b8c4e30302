/*
 * Builds an undecorated splash window that shows an image from the class resources of base. The
 * constructor waits until the image is loaded, then sizes the window to leave a one-pixel border.
 * Each paint notifies one thread waiting on the window, and run lets another thread bring it to
 * the front and show it.
 */
package com.jhlabs.app;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;
import java.net.URL;

class SplashWindow extends Window implements Runnable {
    private Image image;

    public SplashWindow(Object base, Frame frame, String imageName) {
        super(frame);

        // The name is resolved relative to the class of base, so a name without a leading slash is
        // looked up in that class's package.
        URL url = base.getClass().getResource(imageName);
        if (url != null) {
            image = getToolkit().getImage(url);
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(image, 0);
            try {
                // Blocks until the image has loaded; an interruption is swallowed and sizing goes
                // ahead.
                tracker.waitForAll();
            } catch (InterruptedException e) {
            }
            // The extra 2 leaves one pixel on each side for the border; paint draws the image at
            // (1,1).
            setSize(image.getWidth(this) + 2, image.getHeight(this) + 2);
        } else
            setSize(300, 200);
    }

    public void paint(Graphics graphics) {
        Dimension size = getSize();

        if (image != null)
            graphics.drawImage(image, 1, 1, this);

        graphics.drawRect(0, 0, size.width - 1, size.height - 1);

        super.paint(graphics);

        // Wakes one thread waiting on this window's monitor, for instance a caller waiting for the
        // splash to first appear.
        synchronized (this) {
            notify();
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            Dimension size = getSize();
            Dimension screenSize = getToolkit().getScreenSize();
            // Centred horizontally and a third of the way down; e.g. a 402x302 window on a
            // 1920x1080 screen goes to (759, 259).
            setLocation(
                (screenSize.width - size.width) / 2,
                (screenSize.height - size.height) / 3);
        }

        super.setVisible(visible);
    }

    public void run() {
        toFront();
        setVisible(true);
    }

    public void dispose() {
        // Drops the image reference before the native window is released.
        image = null;
        super.dispose();
    }
}
