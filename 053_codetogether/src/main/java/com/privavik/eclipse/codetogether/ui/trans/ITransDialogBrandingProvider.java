/*
 * Dialog-level branding: button-bar image, height, margin and color, contents color, minimum
 * button width, button labels, and an icon per message type. getParentBranding links to the
 * general ITransBrandingProvider.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface ITransDialogBrandingProvider {
    public ITransBrandingProvider getParentBranding();

    public Image getButtonBarBackgroundImage();

    public int getButtonBarPlacementHeight();

    public int getButtonBarTopMargin();

    public RGB getContentsBackground();

    public RGB getButtonBarBackground();

    public int getMinimumButtonWidth();

    public String getOKButtonLabel();

    public String getCancelButtonLabel();

    public String getYesButtonLabel();

    public String getNoButtonLabel();

    /**
     * dialogImageType takes the TransNotificationPopup type constants.
     */
    public Image getMessageDialogImage(int dialogImageType);
}
