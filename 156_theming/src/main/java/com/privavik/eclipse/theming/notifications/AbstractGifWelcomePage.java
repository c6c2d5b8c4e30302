/*
 * Welcome page whose left column plays an animated GIF loaded from the theming bundle at the path
 * that getGifPath returns. The animation resumes when the page becomes active and pauses before
 * Back or Next passes control to the controller.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.theming.ui.internal.ThemingActivator;

import java.io.InputStream;

import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractGifWelcomePage  extends AbstractCodeWelcomePage {
	private AnimatedImage gif;
	
	@Override
	public void createLeftColumn(Composite parent) {
		
		ImageLoader loader = new ImageLoader();
		try (InputStream in = ThemingActivator.getDefault().getBundle().getEntry(getGifPath()).openStream()) {
			loader.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}

		gif = new AnimatedImage(parent, loader);
	}
	
	public abstract String getGifPath();
	
    @Override
	protected void pageActive() {
        // Relies on createLeftColumn having run, because gif is assigned there.
        gif.start();
	}

	@Override
	protected void nextPressed() {
		// While stopped, the animation job only polls and draws no frames once the page is left.
		gif.stop();
		super.nextPressed();
	}

	@Override
	protected void backPressed() {
		gif.stop();
		super.backPressed();
	}
}
