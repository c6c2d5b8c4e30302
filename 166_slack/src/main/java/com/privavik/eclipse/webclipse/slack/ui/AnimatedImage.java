/*
 * Plays a multi-frame image, such as an animated GIF loaded into an ImageLoader, on a canvas.
 * Frames are composited into an off-screen image the size of the loader's logical screen, and
 * painting simply copies that image onto the canvas. A UI job advances one frame per run,
 * reschedules itself after that frame's delay, and requests a redraw. The first paint creates the
 * job and runs its first step directly, which starts the loop. The job stops when the canvas is
 * disposed or, for a finite loop count, when its repeats run out.
 */
package com.privavik.eclipse.webclipse.slack.ui;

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
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

/**
 * Canvas that plays an animated image sequence, frame by frame.
 */
public class AnimatedImage extends Canvas implements PaintListener {
    
    private ImageLoader sequence;
    /**
     * Holds the frame most recently drawn into the off-screen image; the job replaces it and
     * disposes the old one on each step.
     */
    private Image image;
    private ImageData[] imageDataArray;
    private AnimationJob animationJob;
    /**
     * While this is false, background-disposal frames are cleared with the canvas background
     * instead of the GIF's own background color.
     */
    private boolean useGIFBackground = false;
    private GC canvasGC;
    private Image offScreenImage;

    public AnimatedImage(Composite parent, ImageLoader sequence) {
        super(parent, SWT.NONE);
        this.sequence = sequence;
        this.imageDataArray = sequence.data;
        canvasGC = new GC (this);
        // Frames are drawn at their own x and y offsets inside this buffer, so it must cover the
        // whole logical screen, not just the first frame.
        offScreenImage = new Image (getDisplay(), sequence.logicalScreenWidth, sequence.logicalScreenHeight);
        addPaintListener(this);
    }
    
    
    /**
     * Disposing the job releases the off-screen buffer and the current frame; the job then sees
     * the canvas as disposed and stops rescheduling itself.
     */
    public void dispose() {
        super.dispose();
        if (animationJob != null) {
            animationJob.dispose();
        }
        canvasGC.dispose();
    }

    /**
     * Ignores both hints and always asks for the exact logical screen size, so a layout never
     * stretches or crops the animation.
     */
    public Point computeSize(int wHint, int hHint) {
        return new Point(sequence.logicalScreenWidth, sequence.logicalScreenHeight);
    }
    
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(sequence.logicalScreenWidth, sequence.logicalScreenHeight);
    }
    
    class AnimationJob extends UIJob {
        int repeatCount;
        private ImageData imageData;
        private int imageDataIndex;

        /**
         * Paints the canvas background and then frame 0 into the buffer, so the first paint has a
         * complete picture before any run.
         */
        AnimationJob () {
            super ("animate");
            repeatCount = sequence.repeatCount;
            setSystem(true);
            GC offScreenImageGC = new GC (offScreenImage);
            offScreenImageGC.setBackground(getBackground());
            offScreenImageGC.fillRectangle(0, 0, sequence.logicalScreenWidth, sequence.logicalScreenHeight);
            imageDataIndex = 0;
            imageData = imageDataArray[imageDataIndex];
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
            image = new Image(getDisplay(), imageData);
            offScreenImageGC.drawImage(image,
                               0, 0,
                               imageData.width, imageData.height, 
                               imageData.x, imageData.y, 
                               imageData.width, imageData.height);
            offScreenImageGC.dispose();
        }
        
        public void dispose() {
            if (offScreenImage != null && !offScreenImage.isDisposed()) {
                offScreenImage.dispose();
            }
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        }
        
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            // This checks the enclosing canvas; returning without a schedule call is what ends the
            // animation loop.
            if (isDisposed()) return Status.OK_STATUS;
            
            // A loader repeat count of 0 means loop forever, so the counter only limits playback
            // when the loader's count is positive.
            if (sequence.repeatCount > 0 && repeatCount == 0) {
                return Status.OK_STATUS;
            }
            
            GC offScreenImageGC = new GC(offScreenImage);
            try {
                // Applies the disposal rule of the frame being left before the next one is drawn;
                // any other disposal method leaves its pixels in place.
                switch (imageData.disposalMethod) {
                    case SWT.DM_FILL_BACKGROUND: {
                        /* Fill with the background color before drawing. */
                        Color bgColor = null;
                        if (useGIFBackground && sequence.backgroundPixel != -1) {
                            bgColor = new Color (getDisplay(), imageData.palette.getRGB(sequence.backgroundPixel));
                        }
                        offScreenImageGC.setBackground(bgColor != null ? bgColor : getBackground());
                        offScreenImageGC.fillRectangle(imageData.x, imageData.y, imageData.width, imageData.height);
                        if (bgColor != null) bgColor.dispose();
                        break;
                    }
                    case SWT.DM_FILL_PREVIOUS: {
                        /* Restore the previous image before drawing. */
                        offScreenImageGC.drawImage(image,
                                                   0, 0, 
                                                   imageData.width, imageData.height, 
                                                   imageData.x, imageData.y, 
                                                   imageData.width, imageData.height);
                        break;
                    }
                }
                
                // Wraps from the last frame back to 0; with 5 frames, index 4 becomes 0.
                imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;
                imageData = imageDataArray[imageDataIndex];
                image.dispose();
                image = new Image (getDisplay(), imageData);
                offScreenImageGC.drawImage(image,
                                   0, 0,
                                   imageData.width, imageData.height, 
                                   imageData.x, imageData.y, 
                                   imageData.width, imageData.height);
                
                offScreenImageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                
                // GIF delays are in hundredths of a second, so a delay of 10 schedules the next
                // step after 100 ms.
                final int ms = imageData.delayTime * 10;
                schedule(ms);
                redraw();
                // One pass is counted each time the last frame is drawn; with a loader count of 2,
                // the counter reaches 0 after two passes and the next run stops.
                if (imageDataIndex == imageDataArray.length-1) {
                    repeatCount--;
                }
            } finally {        
                offScreenImageGC.dispose();
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * The first paint only creates the job and runs one step, which schedules the next step and
     * requests a redraw. Later paints copy the buffer.
     */
    public void paintControl(PaintEvent pe) {
        if (animationJob == null) {
            animationJob = new AnimationJob();
            animationJob.runInUIThread(null);
        } else {
            if (offScreenImage != null && !offScreenImage.isDisposed()) {
                pe.gc.drawImage (offScreenImage, 0, 0);
            }
        }
    }
    
}
