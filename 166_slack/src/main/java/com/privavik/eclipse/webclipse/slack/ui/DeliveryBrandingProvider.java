/*
 * Supplies fixed branding for dialogs built by the trans UI library. This covers pixel sizes and
 * margins, one light blue for both the contents and the button bar, plain button labels, and a
 * button-bar background image taken from the plugin. Every other image method returns null and
 * supplies no image.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.Activator;
import com.privavik.pulse.client.trans.ui.ITransBrandingProvider;
import com.privavik.pulse.client.trans.ui.ITransDialogBrandingProvider;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class DeliveryBrandingProvider implements ITransDialogBrandingProvider, ITransBrandingProvider {

	@Override
	public int getButtonBarPlacementHeight() {
		return 54;
	}

	@Override
	public int getButtonBarTopMargin() {
		return 10;
	}

	@Override
	public RGB getContentsBackground() {
		// Same RGB as getButtonBarBackground, so the bar matches the contents area.
		return new RGB(230, 245, 255);
	}

	@Override
	public RGB getButtonBarBackground() {
		return new RGB(230, 245, 255);
	}

	@Override
	public int getMinimumButtonWidth() {
		return 90;
	}

	@Override
	public String getCancelButtonLabel() {
		return "Cancel";
	}

	@Override
	public String getOKButtonLabel() {
		return "Ok";
	}

	@Override
	public String getNoButtonLabel() {
		return "No";
	}

	@Override
	public String getYesButtonLabel() {
		return "Yes";
	}

	@Override
	public Image getBackgroundImage() {
		return null;
	}

	@Override
	public int getCommonIndent() {
		return 10;
	}

	@Override
	public Image getRadioButtonImage(boolean checked, boolean hover) {
		return null;
	}

	@Override
	public Image getButtonBarBackgroundImage() {
		return Activator.getDefault().getImage("icons/dialog-buttonbar-background.png");
	}

	@Override
	public Image getMessageDialogImage(int style) {
		return null;
	}

	/**
	 * Returns itself, so the dialog branding and the general branding are the same object.
	 */
	@Override
	public ITransBrandingProvider getParentBranding() {
		return this;
	}

	@Override
	public Image getCheckboxImage(boolean checked, boolean hover) {
		return null;
	}

}
