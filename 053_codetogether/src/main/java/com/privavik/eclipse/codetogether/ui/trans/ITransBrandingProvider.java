/*
 * Shared look settings: a background image, a common indent, and radio and checkbox images chosen
 * by selection and focus state.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import org.eclipse.swt.graphics.Image;

public interface ITransBrandingProvider {
    public Image getBackgroundImage();

    public int getCommonIndent();

    public Image getRadioButtonImage(boolean selected, boolean focused);

    public Image getCheckboxImage(boolean checked, boolean focused);
}
