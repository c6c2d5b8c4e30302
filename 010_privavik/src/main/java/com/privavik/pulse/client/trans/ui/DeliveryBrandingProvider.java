/*
 * Fixed branding for trans dialogs and widgets. The class implements both the dialog and the
 * general branding interfaces and answers getParentBranding with itself, so a single instance
 * serves both roles. Sizes and colours are constants and button labels are English strings. Images
 * are loaded by resource path from the PlatformCommonUI plug-in, and null means no image. The
 * startup proxy warning passes a new instance to TransNotificationPopup.open.
 */
package com.privavik.pulse.client.trans.ui;

import com.privavik.eclipse.core.PlatformCommonUI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class DeliveryBrandingProvider implements ITransDialogBrandingProvider,
		ITransBrandingProvider {

	@Override
	public ITransBrandingProvider getParentBranding() {
		// Returns this object because it also implements ITransBrandingProvider, so
		// parent-branding lookups get the same constants.
		return this;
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
	public Image getButtonBarBackgroundImage() {
		return PlatformCommonUI.getDefault().getImage(
		"resources/dialog-buttonbar-background.png");
	}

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
		// Same RGB(230, 245, 255) as getButtonBarBackground, so the contents area and the button
		// bar match.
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

	/**
	 * Maps MessageDialog image types to the 48-pixel icons in resources. CONFIRM, QUESTION and
	 * QUESTION_WITH_CANCEL share the question image, while NONE and any unknown type fall to the
	 * default and get null.
	 */
	@Override
	public Image getMessageDialogImage(int dialogImageType) {
		switch (dialogImageType) {
		case MessageDialog.ERROR:
			return PlatformCommonUI.getDefault().getImage(
					"resources/error48.png");
		case MessageDialog.INFORMATION:
			return PlatformCommonUI.getDefault().getImage("resources/info48.png");
		case MessageDialog.WARNING:
			return PlatformCommonUI.getDefault().getImage("resources/warning48.png");
		case MessageDialog.CONFIRM:
		case MessageDialog.QUESTION:
		case MessageDialog.QUESTION_WITH_CANCEL:
			return PlatformCommonUI.getDefault().getImage("resources/question48.png");
		default:
			return null;
		}
	}

	@Override
	public Image getRadioButtonImage(boolean selected, boolean focused) {
		return null;
	}

	/**
	 * Only the checked state changes the image. Checked and focused uses the focus image, and
	 * checked but unfocused uses the inactive one. Both unchecked cases return the same unchecked
	 * image.
	 */
	@Override
	public Image getCheckboxImage(boolean checked, boolean focused) {
		Image image;
		if (checked && focused) {
			image = PlatformCommonUI.getDefault().getImage("resources/checkbox-checked-focus.png");
		} else if (checked && !focused) {
			image = PlatformCommonUI.getDefault().getImage("resources/checkbox-checked-inactive.png");
		} else if (!checked && focused) {
			image = PlatformCommonUI.getDefault().getImage("resources/checkbox-unchecked.png");
		} else {
			image = PlatformCommonUI.getDefault().getImage("resources/checkbox-unchecked.png");
		}
		return image;
	}
}
