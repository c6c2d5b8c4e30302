package com.privavik.eclipse.codetogether.webicons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

/**
 * Provides image descriptor returning setup {@link IconDefinition}.
 *
 */
public class IconImageDescriptor extends ImageDescriptor {
	
	private IconDefinition icon;

	private static class IconImageDataProvider implements ImageDataProvider {
	
		private IconDefinition icon;

		public IconImageDataProvider(final IconDefinition icon) {
			this.icon = icon;
		}

		public ImageData getImageData(final int zoom) {
			return icon.createImageData(zoom);
		}
		
		/**
		 * The disabled variant is rebuilt from this icon's JSON with the disabled colour set. null
		 * is returned if the definition does not parse.
		 */
		public ImageDataProvider getDisabledProvider() {
			try {
				IconDefinition disabledIcon = IconDefinition.fromJSON(icon.getJSONDefinition());
				disabledIcon.setColorSet(IconColorSet.DISABLE_COLOR_SET);
				return new IconImageDataProvider(disabledIcon);
			} catch (InvalidIconDefinition e) {
				return null;
			}
		}
	};

	public IconImageDescriptor(final IconDefinition icon) {
		super();
		this.icon = icon;
	}
	
	@Override
	public Image createImage(final boolean returnMissingImageOnError, final Device device) {
		// The image draws from a provider, so SWT can ask for image data at each zoom level it
		// needs.
		return new Image(device, new IconImageDataProvider(icon));
	}
	
	@Override
	public ImageData getImageData() {
		// 100 is the unscaled zoom.
		return icon.createImageData(100);
	}
	
	@Override
	public ImageData getImageData(final int zoom) {
		return icon.createImageData(zoom);
	}
	
	
}
