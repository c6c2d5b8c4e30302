/*
 * Fixed light-blue branding for Trans dialogs and widgets. It serves as both the dialog and the
 * general branding provider and supplies colors, sizes, button labels, message icons and checkbox
 * images. The four message icons are created when the instance is built, and dispose releases
 * them.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class DeliveryBrandingProvider implements ITransDialogBrandingProvider,
        ITransBrandingProvider {
    /**
     * Each icon is rendered at 48 pixels in its own color when the instance is created; these
     * images belong to this object and are freed in dispose.
     */
    Image info = WebIcon.lookupByID("materialdesign:information-outline", false)
            .createImage(IconColor.blue, 48);
    Image warning = WebIcon.lookupByID("ionicons:android-warning", false)
            .createImage(IconColor.orange, 48);
    Image error = WebIcon.lookupByID("fontawesome:exclamation", false)
            .createImage(IconColor.red, 48);
    Image question = WebIcon.lookupByID("fontawesome:question-circle-o", false)
            .createImage(IconColor.blue, 48);

    /**
     * The class implements both interfaces, so the parent branding is itself.
     */
    @Override
    public ITransBrandingProvider getParentBranding() {
        return this;
    }

    @Override
    public Image getButtonBarBackgroundImage() {
        return null;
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
        // The contents and the button bar share the same RGB(230, 245, 255), so the dialog reads
        // as one surface.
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
     * The TransNotificationPopup type constants map to icons. QUESTION, CONFIRM and
     * QUESTION_WITH_CANCEL share the question icon, and any other value returns null, meaning no
     * image.
     */
    @Override
    public Image getMessageDialogImage(int dialogImageType) {
        switch (dialogImageType) {
        case TransNotificationPopup.ERROR:
            return this.error;
        case TransNotificationPopup.INFORMATION:
            return this.info;
        case TransNotificationPopup.QUESTION:
        case TransNotificationPopup.CONFIRM:
        case TransNotificationPopup.QUESTION_WITH_CANCEL:
            return this.question;
        case TransNotificationPopup.WARNING:
            return this.warning;
        }
        return null;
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
    public Image getRadioButtonImage(boolean selected, boolean focused) {
        return null;
    }

    /**
     * Checked boxes get separate focused and inactive images. Unchecked boxes use
     * checkbox-unchecked.png whether focused or not. All of these come from
     * CodeTogetherCore.getImage.
     */
    @Override
    public Image getCheckboxImage(boolean checked, boolean focused) {
        Image image;
        if (checked && focused) {
            image = CodeTogetherCore.getDefault().getImage(
                    "images/checkbox-checked-focus.png");
        } else if (checked && !focused) {
            image = CodeTogetherCore.getDefault().getImage(
                    "images/checkbox-checked-inactive.png");
        } else if (!checked && focused) {
            image = CodeTogetherCore.getDefault().getImage(
                    "images/checkbox-unchecked.png");
        } else {
            image = CodeTogetherCore.getDefault().getImage(
                    "images/checkbox-unchecked.png");
        }
        return image;
    }

    /**
     * Only the four message icons are disposed here; the checkbox images obtained from
     * CodeTogetherCore are not.
     */
    public void dispose() {
        info.dispose();
        warning.dispose();
        error.dispose();
        question.dispose();
    }
}
