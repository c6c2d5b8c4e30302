/*
 * Plays the frames of an ImageLoader on a canvas with a one-pixel border. An inner UIJob draws
 * each frame onto an off-screen image and reschedules itself after that frame's delay; the paint
 * listener only copies the off-screen image to the screen. The first paint creates the job and
 * runs one step directly, which starts the chain of rescheduled steps. start and stop toggle a
 * running flag that the job checks every 100 ms while paused, and an optional callback runs at the
 * end of each pass.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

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

@SuppressWarnings("restriction")
public class AnimatedImage extends Canvas implements PaintListener {

	private ImageLoader sequence;
	private Image image;
	/**
	 * The loader's frames, shown in array order and wrapping back to index 0.
	 */
	private ImageData[] imageDataArray;
	private AnimationJob animationJob;
	/**
	 * When true, frames that fill their background use the colour at the loader's background pixel
	 * instead of the control background.
	 */
	private boolean useGIFBackground = false;
	/**
	 * Composite of the frames, sized to the loader's logical screen; each frame is drawn onto it
	 * and paint copies it to the control.
	 */
	private Image offScreenImage;
	/**
	 * Starts true, so playback begins as soon as the first paint happens.
	 */
	private boolean running = true;
	private Runnable onLoopDone;
	private Color borderColor;

	public AnimatedImage(Composite parent, ImageLoader sequence, Runnable onLoopDone) {
		this(parent, sequence);
		this.onLoopDone = onLoopDone;
	}
	
	public AnimatedImage(Composite parent, ImageLoader sequence) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.sequence = sequence;
		this.imageDataArray = sequence.data;
		offScreenImage = new Image(getDisplay(), sequence.logicalScreenWidth, sequence.logicalScreenHeight);
		
		borderColor = getDisplay().getSystemColor(SWT.COLOR_GRAY);		
		addPaintListener(this);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (animationJob != null) {
			animationJob.dispose();
		}
	}
	
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}
	
	@Override
	public Point computeSize(int wHint, int hHint) {
		// Logical screen size plus 2 pixels, one for the border on each side; size hints are
		// ignored. For example, 100x50 gives 102x52.
		return new Point(sequence.logicalScreenWidth+2, sequence.logicalScreenHeight+2);
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(sequence.logicalScreenWidth+2, sequence.logicalScreenHeight+2);
	}
	
	/**
	 * A UIJob that updates the control's image data.
	 */
	class AnimationJob extends UIJob {

		/**
		 * Passes left to play; it drops by one at the end of each pass.
		 */
		int repeatCount;
		private ImageData imageData;
		private int imageDataIndex;

		AnimationJob() {
			super("Animation"); //$NON-NLS-1$
			this.repeatCount = sequence.repeatCount;
			// Marks the job as a system job, so it does not appear in the progress UI.
			setSystem(true);

			// Clears the off-screen image to the control background, then draws frame 0 at its own
			// (x, y) offset.
			GC offScreenImageGC = new GC(offScreenImage);
			offScreenImageGC.setBackground(getBackground());
			offScreenImageGC.fillRectangle(0, 0, sequence.logicalScreenWidth, sequence.logicalScreenHeight);

			this.imageDataIndex = 0;
			this.imageData = imageDataArray[imageDataIndex];
			if (image != null && !image.isDisposed())
				image.dispose();
			image = new Image(getDisplay(), imageData);
			offScreenImageGC.drawImage(image, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);
			offScreenImageGC.dispose();
		}
		
		public void dispose() {
			if (offScreenImage != null && !offScreenImage.isDisposed())
				offScreenImage.dispose();
			if (image != null && !image.isDisposed())
				image.dispose();
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (isDisposed()) {
				return Status.OK_STATUS;
			}

			// While stopped, the job checks again after 100 ms without advancing, so a call to
			// start resumes playback within about that delay.
			if (!running) {
				schedule(100);
				return Status.OK_STATUS;
			}

			// A positive loader repeatCount means a fixed number of passes; once the counter
			// reaches 0 the job returns without rescheduling, which ends the animation. A loader
			// repeatCount of 0 skips this check, so the animation loops.
			if (sequence.repeatCount > 0 && repeatCount == 0) {
				return Status.OK_STATUS;
			}

			GC offScreenImageGC = new GC(offScreenImage);
			try {
				// The outgoing frame's disposal method decides how its area is cleared before the
				// next frame is drawn; any other method leaves the area as it is.
				switch (imageData.disposalMethod) {
				case SWT.DM_FILL_BACKGROUND:
					/* Fill with the background color before drawing. */
					Color bgColor = null;
					if (useGIFBackground && sequence.backgroundPixel != -1) {
						// Takes the colour from the frame palette at the loader's background
						// pixel; this Color is created here and disposed after filling.
						bgColor = new Color(getDisplay(), imageData.palette.getRGB(sequence.backgroundPixel));
					}
					offScreenImageGC.setBackground(bgColor != null ? bgColor : getBackground());
					offScreenImageGC.fillRectangle(imageData.x, imageData.y, imageData.width, imageData.height);
					if (bgColor != null)
						bgColor.dispose();
					break;
				case SWT.DM_FILL_PREVIOUS:
					/* Restore the previous image before drawing. */
					offScreenImageGC.drawImage(image, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);
					break;
				}

				// Advances and wraps: with 4 frames, index 3 goes back to 0.
				imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;
				imageData = imageDataArray[imageDataIndex];
				image.dispose();
				image = new Image(getDisplay(), imageData);
				offScreenImageGC.drawImage(image, 0, 0, imageData.width, imageData.height, imageData.x, imageData.y, imageData.width, imageData.height);
				offScreenImageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));				

				// Frame delays count in hundredths of a second, so a delayTime of 5 schedules the
				// next step after 50 ms.
				int ms = imageData.delayTime * 10;
				schedule(ms);
				AnimatedImage.this.redraw();

				// Reaching the last index ends a pass: the remaining-pass counter drops and
				// onLoopDone runs. With 4 frames this happens when index 3 is drawn.
				if (imageDataIndex == imageDataArray.length - 1) {
					repeatCount--;
					if (onLoopDone != null) {
						onLoopDone.run();
					}
				}

				return Status.OK_STATUS;
			} finally {
				// Releases the GC on every path after it was created.
				offScreenImageGC.dispose();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public void paintControl(PaintEvent pe) {
		// Method declared on PaintListener
		// Draw the current image at (1,1), inside the border
		if (animationJob == null) {
			// The first paint only builds the job and runs one step; that step schedules the next
			// steps and requests the repaint that actually draws.
			animationJob = new AnimationJob();
			animationJob.runInUIThread(null);
		} else {
			if (offScreenImage != null && !offScreenImage.isDisposed()) {
				if (borderColor != null) {
					pe.gc.setForeground(borderColor);
					Rectangle area = getClientArea();
					pe.gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);					
				}
				// Drawing at (1,1) keeps the image inside the border.
				pe.gc.drawImage(offScreenImage, 1, 1);
			}
		}
	}
	
	public void start() {
		// Takes effect the next time the job checks the flag.
		running = true;
	}
	
	public void stop() {
		running = false;
	}

}
