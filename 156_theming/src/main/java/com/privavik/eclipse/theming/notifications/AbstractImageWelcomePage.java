/*
 * Welcome page whose left column shows one static image, loaded from the theming bundle at the
 * path a subclass returns from getImagePath.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.theming.ui.internal.ThemingActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractImageWelcomePage extends AbstractCodeWelcomePage {
    @Override
    public void createLeftColumn(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        
        final Image image = ImageDescriptor.createFromURL(
                ThemingActivator.getDefault().getBundle().getEntry(getImagePath())).createImage();
        label.setImage(image);

        // Each page creates its own image, so the image is disposed together with its label
        // instead of through the base class's toDispose list.
        label.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
    }
    
    public abstract String getImagePath();
}
