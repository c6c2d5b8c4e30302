package com.privavik.eclipse.server.ui.editor.preview;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * An image hyperlink that shows a second image while it is disabled.
 */
public class ImageHyperlink extends org.eclipse.ui.forms.widgets.ImageHyperlink {

	private Image enabledImage;
	private Image disabledImage;

	public ImageHyperlink(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void setImage(Image image) {
		enabledImage = image;
		super.setImage(isEnabled() || disabledImage == null ? image : disabledImage);
	}

	public void setDisabledImage(Image image) {
		disabledImage = image;
		if (!isEnabled()) {
			super.setImage(image);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		super.setImage(enabled || disabledImage == null ? enabledImage : disabledImage);
	}
}
