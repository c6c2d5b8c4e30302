/*
 * Supplies fixed branding values for the transfer dialogs. These are a light blue background for
 * the contents and the button bar, a button bar background image from the activator, button sizes,
 * margins and labels. Methods for images it does not provide return null. It returns itself as its
 * parent branding.
 */
package com.privavik.eclipse.code.slack.ui;

import com.privavik.eclipse.code.slack.Activator;
import com.privavik.pulse.client.trans.ui.ITransBrandingProvider;
import com.privavik.pulse.client.trans.ui.ITransDialogBrandingProvider;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class DeliveryBrandingProvider implements ITransDialogBrandingProvider, ITransBrandingProvider {

	public int getButtonBarPlacementHeight() {
		// Height in pixels reserved for the button bar, which is 54, with a 10 pixel top margin.
		return 54;
	}

	public int getButtonBarTopMargin() {
		return 10;
	}

	public Image getButtonBarBackgroundImage() {
		return Activator.getDefault().getImage("icons/dialog-buttonbar-background.png");
	}

	public RGB getContentsBackground() {
		// Same colour as the button bar, so the dialog body and bar blend.
		return new RGB(230,245,255);
	}

	public RGB getButtonBarBackground() {
		return new RGB(230,245,255);
	}

	public int getMinimumButtonWidth() {
		return 90;
	}

	public String getCancelButtonLabel() {
		return "Cancel";
	}

	public String getOKButtonLabel() {
		return "Ok";
	}

	public String getNoButtonLabel() {
		return "No";
	}

	public String getYesButtonLabel() {
		return "Yes";
	}

	public Image getBackgroundImage() {
		return null;
	}

	public int getCommonIndent() {
		return 10;
	}

	public Image getRadioButtonImage(boolean selected, boolean focused) {
		return null;
	}

	public Image getMessageDialogImage(int messageType) {
		return null;
	}

	public ITransBrandingProvider getParentBranding() {
		// Serves as its own parent, so lookups through the parent branding return the same values.
		return this;
	}

	@Override
	public Image getCheckboxImage(boolean selected, boolean focused) {
		return null;
	}
}
