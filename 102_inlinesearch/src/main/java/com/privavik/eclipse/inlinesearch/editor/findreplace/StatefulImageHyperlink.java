/*
 * Toggle button built on the enhanced hyperlink. The superclass image, made in the selected
 * colors, becomes the active image, and a second image in the unselected color is the inactive
 * one. The link starts unchecked with the inactive image. Clicking or pressing space flips the
 * checked state and swaps the image; setChecked sets the state without firing hyperlink listeners.
 */
package com.privavik.eclipse.inlinesearch.editor.findreplace;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class StatefulImageHyperlink extends EnhancedImageHyperlink {

    private Image activeWebIcon;

    private Image inactiveWebicon;

    private boolean checked;

    StatefulImageHyperlink(Composite parent, int style, String webIcon, IconColor selectedDark, IconColor selectedLight, IconColor unselected,
            int width, int height) {
        super(parent, style, webIcon, selectedDark, selectedLight, width, height);

        // The active image is also in the superclass dispose list; both dispose paths check
        // isDisposed, so it is released only once.
        activeWebIcon = getImage();
        // The inactive image has the same width and height as the active one.
        inactiveWebicon = WebIcon.lookupByID(webIcon, true).createImage(unselected, width, height);
        // Starts in the unchecked look, matching the false default of checked.
        setImage(inactiveWebicon);
        
        addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent event) {
                checked = !checked;
                // The image always follows the newly toggled state.
                StatefulImageHyperlink.super.setImage(checked ? activeWebIcon: inactiveWebicon);
        }
       });
        
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // the space key activates the link
                if (e.keyCode == SWT.SPACE) {
                    // handleActivate notifies the hyperlink listeners, including the toggle above;
                    // clearing doit keeps the space key from further default handling.
                    handleActivate(new Event());
                    e.doit = false;
                }
            }
        });
    }

    /**
     * Changes state and image without notifying hyperlink listeners.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        super.setImage(checked ? activeWebIcon: inactiveWebicon);
    }

    @Override
    public void dispose() {
        if ((inactiveWebicon != null) && !inactiveWebicon.isDisposed()) {
            inactiveWebicon.dispose();
        }

        if ((activeWebIcon != null) && !activeWebIcon.isDisposed()) {
            activeWebIcon.dispose();
        }
        super.dispose();
    }

    public boolean isChecked() {
        return checked;
    }
}
