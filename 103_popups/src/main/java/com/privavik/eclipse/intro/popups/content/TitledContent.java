/*
 * Base for popup bodies made of a title over a subclass-built body. createContents adds a close
 * icon when the host supports acknowledgement, then builds a content composite, applies its
 * layout, computes a width, and creates the title and the body with that width. Finally it gives
 * the parent a custom layout that sizes everything from the content composite and pins the close
 * icon to the top right. init must be called first, because this path queries the callback.
 */
package com.privavik.eclipse.intro.popups.content;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public abstract class TitledContent implements IPopupContent {
    /**
     * Margin used around content when a close icon is shown.
     */
    protected static final int CONTENT_MARGIN = 10;
    protected static final int ICON_SIZE = 12;
    protected static final int ICON_MARGIN = 3;

    protected String title;
    protected IPopupUXCallback popupCallback;
    protected Label closeButtonLabel;
    /**
     * Static cache of the measured width, -1 until first measured; every instance of every
     * subclass reuses the first measurement.
     */
    protected static int defaultWidth = -1;

    public TitledContent(String title) {
        this.title = title;
    }

    @Override
    public void init(IPopupUXCallback callback) {
        popupCallback = callback;
    }

    @Override
    public Control createContents(UIHelper helper, Composite parent) {
        final Composite contentComposite;
        // Reset so a later call never positions a label left from an earlier build.
        closeButtonLabel = null;
        if (popupCallback.supportsAcknowledgement()) {
            closeButtonLabel = new Label(parent, SWT.NONE);
            Image closeImage = WebIcon.lookupByID("ionicons:close", false).createImage(IconColor.foreground, ICON_SIZE);
            closeButtonLabel.setImage(closeImage);
            // The icon image is freed together with its label.
            closeButtonLabel.addListener(SWT.Dispose, e -> closeImage.dispose());
            closeButtonLabel.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
            closeButtonLabel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseDown(MouseEvent e) {
                    popupCallback.acknowledgeAndClose();
                }

            });
        }

        contentComposite = new Composite(parent, SWT.NONE);
        contentComposite.setFont(helper.getDialogFont());

        // The layout is applied before the title is created, because createTitle reads numColumns
        // from it.
        setupContentLayout().applyTo(contentComposite);

        int width = calculateContentWidth(helper, contentComposite);

        createTitle(helper, contentComposite, width);

        createBody(helper, contentComposite, width);

        parent.setLayout(new Layout() {
            // Size queries are delegated to the content composite alone; the close icon adds
            // nothing.
            protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
                return contentComposite.computeSize(wHint, hHint, flushCache);
            }

            protected void layout(Composite composite, boolean flushCache) {
                // With a close icon, the content is measured 20 pixels wider: width 300 is
                // measured at 320.
                Point contentSize = contentComposite.computeSize(
                        width + (popupCallback.supportsAcknowledgement() ? 20 : 0),
                        SWT.DEFAULT);
                if (closeButtonLabel != null) {
                    // The icon sits 3 pixels from the top and right edges: content 320 wide puts
                    // it at x = 320 - 12 - 3 = 305.
                    closeButtonLabel
                            .setBounds(new Rectangle(contentSize.x - ICON_SIZE - ICON_MARGIN, ICON_MARGIN, ICON_SIZE,
                                    ICON_SIZE));
                }
                contentComposite.setBounds(0, 0, contentSize.x, contentSize.y);
            }
        });

        return contentComposite;
    }

    protected GridLayoutFactory setupContentLayout() {
        GridLayoutFactory factory = GridLayoutFactory.fillDefaults();
        // The 10-pixel margins leave room for the close icon in the corner; without it the content
        // sits flush.
        if (popupCallback.supportsAcknowledgement()) {
            factory.margins(CONTENT_MARGIN, CONTENT_MARGIN);
        } else {
            factory.margins(0, 0);
        }
        return factory;
    }

    /**
     * Subclasses build the body here, given the same width as the title.
     */
    protected abstract void createBody(UIHelper helper, Composite contentComposite, int width);

    protected Label createTitle(UIHelper helper, Composite parent, int width) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(title);
        label.setFont(helper.getHeaderFont());
        int cols = 1;
        // The title spans every column, so a three-column layout gives span 3.
        if (parent.getLayout() instanceof GridLayout) {
            // reuse number of cols from parent layout
            cols = ((GridLayout) parent.getLayout()).numColumns;
        }
        GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(false, false).span(cols, 1).applyTo(label);
        return label;
    }

    protected int calculateContentWidth(UIHelper helper, Control target) {
        // Measured once from a reference sentence in the dialog font; the GC is disposed right
        // after.
        if (defaultWidth <= 0) {
            GC gc = new GC(target);
            gc.setFont(helper.getDialogFont());
            defaultWidth = gc.textExtent("This is a Standard String to calculate DEFAULT width").x;
            gc.dispose();
        }
        return defaultWidth;
    }
}
