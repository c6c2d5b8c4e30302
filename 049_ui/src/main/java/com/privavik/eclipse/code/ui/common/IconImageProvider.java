/*
 * Turns an IconData into PNG bytes at a given zoom. The icon is rendered through an
 * IconDataImageDescriptor; if that fails with a FileNotFoundException as its cause, a bundled
 * fallback image at zoom 100 is used instead, and whichever ImageData results is encoded with
 * ImageLoader.
 */
package com.privavik.eclipse.code.ui.common;

import com.privavik.eclipse.code.core.common.IIconImageProvider;
import com.privavik.eclipse.code.core.engine.model.IconData;
import com.privavik.eclipse.code.ui.languages.IconDataImageDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class IconImageProvider implements IIconImageProvider {

	private static ImageDescriptor DEFAULT_ICON_DESCRIPTOR = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.privavik.eclipse.code.ui",
					"images/question-16.png");
	
	@Override
	public byte[] getImageData(IconData icon, int zoom)  {
		ImageData imageData;
		try {
			IconDataImageDescriptor descriptor = new IconDataImageDescriptor(icon);
			imageData = descriptor.getImageData(zoom);
		} catch (Exception e) {
			// Only a missing-file cause selects the fallback; any other exception goes to the
			// caller unchanged.
			if (e.getCause() instanceof FileNotFoundException) {
				imageData = DEFAULT_ICON_DESCRIPTOR.getImageData(100);
			} else {
				throw e;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageLoader loader = new ImageLoader();
		// A single-element data array makes the saved PNG hold exactly this one image.
		loader.data = new ImageData[] {imageData};
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

}
