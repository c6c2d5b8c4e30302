package com.privavik.eclipse.code.webicons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

/**
 * Image descriptor drawing an {@link IconDefinition}, at each zoom level that SWT asks for.
 */
public class IconImageDescriptor extends ImageDescriptor {

	private final IconDefinition icon;

	public IconImageDescriptor(IconDefinition icon) {
		this.icon = icon;
	}

	@Override
	public Image createImage(boolean returnMissingImageOnError, Device device) {
		return new Image(device, (ImageDataProvider) icon::createImageData);
	}

	@Override
	public ImageData getImageData(int zoom) {
		return icon.createImageData(zoom);
	}
}
