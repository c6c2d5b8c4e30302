/*
 * Provides a 32-pixel canvas that shows an available extension's icon with a round status badge in
 * its bottom-right corner, and starts a download of the extension when it is clicked while not
 * installed. The first constructor loads the icon from the extension's file, falling back to a
 * placeholder, and stores it and the extension as widget data. It paints everything through
 * QuickInstallPaintListener, which asks ExtensionsService on each paint whether the extension is
 * installed. The second constructor leaves the icon to a supplied painter and draws a check badge
 * only after setMarkedAsInstalled(true). Badge images are created lazily and disposed with the
 * widget.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class QuickInstallWidget extends Canvas {
    /**
     * One painter per widget, so its cached badge images belong to this widget and are freed by
     * its dispose listener.
     */
    private final QuickInstallPaintListener quickInstallPainter = new QuickInstallPaintListener();
    /**
     * Badge diameter in pixels, also the size the badge icons are rendered at.
     */
    private static final int OVERLAY_SIZE = 12;
    private AvailableExtension extension;
    /**
     * Read only by the badge painter added in the second constructor.
     */
    private boolean markedAsInstalled;
    private Image installedMark;

    private final class QuickInstallMouseListener implements MouseListener {
        /**
         * Set on press and cleared on every release, so a release with no earlier press on this
         * widget starts nothing.
         */
        private boolean clicking;
        private AvailableExtension extension;

        QuickInstallMouseListener(AvailableExtension extension) {
            this.extension = extension;
        }

        @Override
        public void mouseUp(MouseEvent event) {
            if(clicking){
                // Builds the same "provider.id" key that getId returns; the download starts only
                // when no installed extension has that id, so clicking an installed one does
                // nothing.
                if(ExtensionsService.getInstance().getInstalledExtensionById(extension.getProvider()+"."+extension.getId(), false) == null){
                    ExtensionsService.getInstance().downloadExtension(extension.getProvider()+"."+extension.getId());
                }
            }
            clicking = false;
        }
        @Override
        public void mouseDown(MouseEvent e) {
            clicking = true;
        }
        @Override
        public void mouseDoubleClick(MouseEvent e) {
        }
    }

    public class QuickInstallPaintListener implements PaintListener {
        Image installImage;
        Image installedImage;
        @Override
        public void paintControl(PaintEvent e) {
            // Reads the icon and extension from widget data rather than fields; the "image" entry
            // must be non-null, which the first constructor ensures by always setting an image or
            // the placeholder.
            Image image = (Image)e.widget.getData("image");
            AvailableExtension extension = (AvailableExtension)e.widget.getData("extension");
            Rectangle imgBounds = image.getBounds();
            Rectangle widgetBounds = ((Control)e.widget).getBounds();
            // Clears the whole widget with the background colour before drawing.
            e.gc.fillRectangle(0, 0, widgetBounds.width, widgetBounds.height);
            e.gc.setAntialias(0);
            int overlaySize = OVERLAY_SIZE;
            // Asked on every paint, so the badge and tooltip follow the install state each time
            // the widget is redrawn.
            boolean installed = ExtensionsService.getInstance().getInstalledExtensionById(extension.getProvider()+"."+extension.getId(), false) != null;
            Image overlayImage = null;
            if(installed) {
                // Each badge image is created once and cached for later paints.
                if(installedImage == null) {
                    installedImage = WebIcon.lookupByID("fontawesome:check-circle", false).createImage(IconColor.orange, overlaySize);
                }
                overlayImage = installedImage;
                ((Control)e.widget).setToolTipText(extension.getName()+" is installed");
            }else {
                if(installImage == null) {
                    installImage = WebIcon.lookupByID("fontawesome:circle-o", false).createImage(IconColor.orange, overlaySize);
                }
                overlayImage = installImage;
                ((Control)e.widget).setToolTipText("Click to install "+extension.getName());
            }
            e.gc.setAlpha(255);
            // Scales the whole icon to the widget's size, e.g. a 64 by 64 icon into the 32 by 32
            // widget is drawn at half size.
            e.gc.drawImage(image, 0, 0, imgBounds.width, imgBounds.height, 0, 0, widgetBounds.width, widgetBounds.height);
            if(installed){
                e.gc.setAlpha(255);
            }else{
                // When not installed, the circle behind the badge is drawn at alpha 80 of 255,
                // about a third opaque, instead of fully opaque.
                e.gc.setAlpha(80);
            }
            // Places the badge in the bottom-right square: for a 32 by 32 widget and size 12 the
            // oval starts at 20, 20.
            e.gc.fillOval(widgetBounds.width - overlaySize, widgetBounds.height - overlaySize, overlaySize, overlaySize);
            // Restores full opacity so the badge icon is not drawn faded.
            e.gc.setAlpha(255);
            e.gc.drawImage(overlayImage, widgetBounds.width - overlaySize, widgetBounds.height - overlaySize);
        }

    }

    public QuickInstallWidget(Composite parent, AvailableExtension extension) {
        super(parent, SWT.NONE);
        File icon = extension.getIconFile();
        // A missing icon file, or any exception while loading it, gives the plugin's placeholder
        // image; a loading failure is also logged.
        if(icon != null){
            try {
                Image img = CodeUIUtil.getImageFromFile(parent.getDisplay(), icon);
                setData("image", img);
            } catch (Exception e) {
                CodeUI.getDefault().log(e);
                setData("image", CodeUI.getDefault().getImage("images/placeholder.png"));
            }
        }else {
            setData("image", CodeUI.getDefault().getImage("images/placeholder.png"));
        }
        this.extension = extension;
        setData("extension", extension);
        setSize(32, 32);
        addPaintListener(quickInstallPainter);
        // Frees only the badge images the painter created lazily.
        addDisposeListener(e -> {
            if (quickInstallPainter.installImage != null) {
                quickInstallPainter.installImage.dispose();
            }
            if (quickInstallPainter.installedImage != null) {
                quickInstallPainter.installedImage.dispose();
            }
        });
        addMouseListener(new QuickInstallMouseListener(extension));
    }

    /**
     * A widget of the extensions editor's quick install row: the shared icon painter draws the
     * extension's icon (its "filename" data), and a check badge shows once the extension is marked
     * as installed. A click starts a download if the extension is not installed.
     */
    public QuickInstallWidget(Composite parent, IconPaintListener iconPainter, AvailableExtension extension) {
        super(parent, SWT.NONE);
        this.extension = extension;
        setData("extension", extension);
        addPaintListener(iconPainter);
        // Added after the icon painter, so the badge is drawn over the icon.
        addPaintListener(e -> {
            if (markedAsInstalled) {
                if (installedMark == null) {
                    installedMark = WebIcon.lookupByID("fontawesome:check-circle", false).createImage(IconColor.orange, OVERLAY_SIZE);
                }
                // Only width and height of the bounds are used, which places the badge in the
                // widget's own bottom-right corner.
                Rectangle bounds = getBounds();
                e.gc.drawImage(installedMark, bounds.width - OVERLAY_SIZE, bounds.height - OVERLAY_SIZE);
            }
        });
        addDisposeListener(e -> {
            if (installedMark != null) {
                installedMark.dispose();
            }
        });
        addMouseListener(new QuickInstallMouseListener(extension));
    }

    /**
     * The extension's full id, "provider.id", as the installed extensions know it.
     */
    public String getId() {
        return extension.getProvider() + "." + extension.getId();
    }

    /**
     * Queues a repaint so the badge appears or disappears without waiting for another paint.
     */
    public void setMarkedAsInstalled(boolean installed) {
        markedAsInstalled = installed;
        redraw();
    }
}
