/*
 * Shows an animated GIF from the plug-in bundle in the left column. The animation plays while the
 * page is active and stops before the page moves forward or back. pageActive and the navigation
 * overrides use the widget built in createLeftColumn, so that method must run first.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;

import java.io.InputStream;

import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;

/**
 * Welcome page that shows an animated GIF from the plug-in bundle in its left
 * column.
 *
 */
public abstract class AbstractGifWelcomePage extends AbstractCodeWelcomePage {

	private AnimatedImage gif;
	
	@Override
	public void createLeftColumn(Composite parent) {
		ImageLoader loader = new ImageLoader();
		// A missing bundle entry or a read failure is logged, not thrown; the animated image is
		// still created from whatever the loader holds.
		try (InputStream in = CodeWelcomePlugin.getDefault().getBundle().getEntry(getGifPath()).openStream()) {
			loader.load(in);
		} catch (Exception e) {
			CodeWelcomePlugin.getDefault().log(e);
		}
		gif = new AnimatedImage(parent, loader);
	}
	
	public abstract String getGifPath();

	@Override
	protected void pageActive() {
		gif.start();
	}
	
	@Override
	protected void nextPressed() {
		// The animation is stopped before the controller switches page, so it does not keep
		// running in a hidden page.
		gif.stop();
		super.nextPressed();
	}
	
	@Override
	protected void backPressed() {
		gif.stop();
		super.backPressed();
	}
}
