/*
 * Gives a branding with no images: each image getter returns null and the common indent is zero;
 * FeatureIntroButton hands one to its superclass.
 */
package com.privavik.eclipse.featureintro.ui;

import com.privavik.pulse.client.trans.ui.ITransBrandingProvider;

import org.eclipse.swt.graphics.Image;

public class FeatureIntroBranding implements ITransBrandingProvider {

	@Override
	public Image getBackgroundImage() {
		return null;
	}

	@Override
	public Image getCheckboxImage( boolean selected, boolean enabled ) {
		return null;
	}

	@Override
	public Image getRadioButtonImage( boolean selected, boolean enabled ) {
		return null;
	}

	@Override
	public int getCommonIndent() {
		return 0;
	}

}
