/*
 * Action with an image, a label and an enabled state; run receives x and y coordinates.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import org.eclipse.swt.graphics.Image;

public interface ITransAction {
    public Image getImage();

    public String getText();

    public void run(int x, int y);

    public boolean isEnabled();
}
