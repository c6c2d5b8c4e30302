/*
 * Canvas that plays the frames of an already loaded GIF. An off-screen image the size of the
 * logical screen holds the composed picture, and each paint copies it inside a one-pixel gray
 * border. The first paint creates an AnimationJob, whose constructor draws frame zero, and runs
 * one tick at once. Every later tick applies the current frame's disposal method, draws the next
 * frame and reschedules itself after that frame's delay. start and stop only flip the running
 * flag, which the job checks on each tick.
 */
package com.privavik.eclipse.theming.notifications;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

public class AnimatedImage extends Canvas implements PaintListener {

    private ImageLoader sequence;
    private Image image;
    private ImageData[] imageDataArray;
    private AnimationJob animationJob;
    private boolean useGIFBackground = false;
    private GC canvasGC;
    private Image offScreenImage;
    /**
     * Starts true, so playback begins on the first paint even if start is never called; while it
     * is false the job polls every 100 ms instead of ending.
     */
    private boolean running = true;

    /**
     * @param parent
     * @param imageLoader
     *            the loader, with data already loaded.
     */
    public AnimatedImage(Composite parent, ImageLoader imageLoader) {
        super(parent, SWT.NONE);
        this.sequence = imageLoader;
        this.imageDataArray = imageLoader.data;
        canvasGC = new GC(this);
        offScreenImage = new Image(getDisplay(),
                imageLoader.logicalScreenWidth, imageLoader.logicalScreenHeight);
        this.addPaintListener(this);
    }

    public void dispose() {
        super.dispose();
        if (animationJob != null) {
            animationJob.dispose();
        }
        canvasGC.dispose();
    }

    /**
     * Ignores the hints and returns the logical screen plus 2 for the border, so a 300x200 GIF
     * asks for 302x202.
     */
    public Point computeSize(int wHint, int hHint) {
        return new Point(sequence.logicalScreenWidth + 2,
                sequence.logicalScreenHeight + 2);
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(sequence.logicalScreenWidth + 2,
                sequence.logicalScreenHeight + 2);
    }

    class AnimationJob extends UIJob {

        /**
         * Loops still to play, copied from the loader. It is only checked when the loader's own
         * count is positive, so a loader count of zero keeps the animation looping.
         */
        int repeatCount;
        private int imageDataIndex;
        private ImageData imageData;

        AnimationJob() {
            super("Animation");
            repeatCount = sequence.repeatCount;
            setSystem(true);
            // Clears the whole off-screen image to the canvas background and draws frame zero at
            // its offset, so the first tick starts from a fully composed picture.
            GC offScreenImageGC = new GC(offScreenImage);
            offScreenImageGC.setBackground(AnimatedImage.this.getBackground());
            offScreenImageGC.fillRectangle(0, 0, sequence.logicalScreenWidth,
                    sequence.logicalScreenHeight);
            imageDataIndex = 0;
            imageData = imageDataArray[imageDataIndex];

            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
            image = new Image(getDisplay(), imageData);
            offScreenImageGC.drawImage(image, 0, 0, imageData.width,
                    imageData.height, imageData.x, imageData.y, imageData.width,
                    imageData.height);
            offScreenImageGC.dispose();
        }

        /**
         * Releases the off-screen image and the current frame image; the canvas calls this from
         * its own dispose.
         */
        public void dispose() {
            if (offScreenImage != null && !offScreenImage.isDisposed()) {
                offScreenImage.dispose();
            }
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        }

        public IStatus runInUIThread(IProgressMonitor monitor) {
            if (AnimatedImage.this.isDisposed()) {
                return Status.OK_STATUS;
            }
            if(!AnimatedImage.this.running) {
                this.schedule(100);
                return Status.OK_STATUS;
            }
            // Example with a loop count of 2 and three frames: repeatCount drops to 1 once frame 2
            // is drawn, to 0 after frames 0, 1 and 2 again, and the next tick then returns without
            // rescheduling.
            if (sequence.repeatCount > 0 && repeatCount == 0) {
                return Status.OK_STATUS;
            }

            GC offScreenImageGC = new GC(offScreenImage);
            try {
                // The disposal method belongs to the frame still on screen and is applied before
                // the next frame is drawn over it.
                switch (imageData.disposalMethod) {
                case SWT.DM_FILL_BACKGROUND:
                    /* Fill with the background color before drawing. */
                    Color bgColor = null;
                    if (useGIFBackground
                            && sequence.backgroundPixel != -1) {
                        bgColor = new Color(
                                getDisplay(),
                                imageData.palette.getRGB(sequence.backgroundPixel));
                    }
                    offScreenImageGC
                            .setBackground(bgColor != null ? bgColor
                                    : AnimatedImage.this.getBackground());
                    offScreenImageGC.fillRectangle(imageData.x, imageData.y,
                            imageData.width, imageData.height);
                    if (bgColor != null)
                        bgColor.dispose();
                    break;
                case SWT.DM_FILL_PREVIOUS:
                    /* Restore the previous image before drawing. */
                    offScreenImageGC.drawImage(image, 0, 0, imageData.width,
                            imageData.height, imageData.x, imageData.y,
                            imageData.width, imageData.height);

                    break;
                default:
                    break;
                }

                // Advances in a cycle: with three frames the index goes 0, 1, 2, 0.
                imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;
                imageData = imageDataArray[imageDataIndex];
                image.dispose();
                image = new Image(getDisplay(), imageData);
                offScreenImageGC.drawImage(image, 0, 0, imageData.width,
                        imageData.height, imageData.x, imageData.y,
                        imageData.width, imageData.height);
    
                offScreenImageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
    
                /* Run again after the frame's delay time. */
                int ms = imageData.delayTime * 10;
                this.schedule(ms);
                // Queues a paint that copies the updated off-screen image onto the canvas.
                redraw();
    
                /* Count a completed loop through all frames. */
                if (imageDataIndex == imageDataArray.length - 1)
                    repeatCount--;
                return Status.OK_STATUS;
            }
            finally {
                offScreenImageGC.dispose();
            }
        }
    }

    public void paintControl(PaintEvent pe) {
        if (animationJob == null) {
            animationJob = new AnimationJob();
            // The first paint only starts the animation, and the frame appears on the paint that
            // the tick's redraw queues. The monitor passed is null because the tick never reads
            // it.
            animationJob.runInUIThread(null);
        } else if (offScreenImage != null && !offScreenImage.isDisposed()) {
            pe.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
            Rectangle area = getClientArea();
            // Subtracting 1 keeps the right and bottom lines inside the client area; the image is
            // drawn at (1, 1), inside that border.
            pe.gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);
            pe.gc.drawImage(offScreenImage, 1, 1);
        }
    }

    public void start() {
        this.running = true;
    }
    
    public void stop() {
        this.running = false;
    }
}
