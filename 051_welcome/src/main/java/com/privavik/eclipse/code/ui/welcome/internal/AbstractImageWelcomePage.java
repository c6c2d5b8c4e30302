/*
 * Shows a still image from the plug-in bundle in the left column. The image is loaded through a
 * descriptor built from the bundle entry for getImagePath, set on a label, and freed when that
 * label is disposed.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Template class for displaying a given image.
 *
 */
public abstract class AbstractImageWelcomePage extends AbstractCodeWelcomePage {

	@Override
	public void createLeftColumn(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		final Image image = ImageDescriptor.createFromURL(
				CodeWelcomePlugin.getDefault().getBundle().getEntry(getImagePath())).createImage();
		l.setImage(image);
		l.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				image.dispose();
			}
		});
	}
	
	/**
	 * The result is resolved as a bundle entry path when createLeftColumn runs.
	 */
	public abstract String getImagePath();
}
