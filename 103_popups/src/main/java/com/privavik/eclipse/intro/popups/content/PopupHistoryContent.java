/*
 * Carousel popup body that pages through the popup history, one entry at a time. createBody lays
 * out three columns: a left chevron, a StackLayout area and a right chevron. It then reveals the
 * newest entry. reveal disposes the page on display and builds the chosen definition's content
 * afresh inside the stack. That content gets a callback without a close button whose close
 * disposes the whole shell, and its location requests go to this popup's own callback. The arrows
 * wrap around the ends of the list, and each move asks the host to reposition.
 */
package com.privavik.eclipse.intro.popups.content;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.intro.popups.service.PopupService.PopupDefinition;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class PopupHistoryContent extends TitledContent {
    /**
     * Chevron icon size in pixels, width by height.
     */
    private static final Point ICON_SIZE = new Point(10, 12);

    private List<PopupDefinition> history;
    private ImageHyperlink left;
    private ImageHyperlink right;
    private Composite stackComposite;
    private StackLayout stackLayout;
    private UIHelper helper;
    private PopupDefinition activePopup;

    public PopupHistoryContent() {
        super("Working with CodeMix");
    }

    @Override
    protected void createBody(UIHelper helper, Composite content, int width) {
        // History is read once per build; the final reveal below requires at least one entry.
        history = PopupService.getInstance().getPopupHistory();
        this.helper = helper;

        left = new ImageHyperlink(content, SWT.NONE);
        final Image leftImage = WebIcon.lookupByID("ionicons:chevron-left", true).createImage(IconColor.foreground,
                ICON_SIZE.x, ICON_SIZE.y);
        left.setImage(leftImage);
        // Each chevron image lives only as long as its hyperlink.
        left.addDisposeListener(e -> leftImage.dispose());
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(10, SWT.DEFAULT).applyTo(left);
        left.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                int index = history.indexOf(activePopup);
                // Wraps from the first entry to the last: with 4 entries, index 0 reveals index 3.
                if (index == 0) {
                    reveal(history.get(history.size() - 1));
                } else {
                    reveal(history.get(index - 1));
                }
                // The new page may differ in size, so the host is asked to reposition.
                popupCallback.updateLocation();
            }
        });

        stackComposite = new Composite(content, SWT.NONE);
        stackLayout = new StackLayout();
        stackComposite.setLayout(stackLayout);
        // The stack fills the middle column and takes the remaining space.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(stackComposite);

        right = new ImageHyperlink(content, SWT.NONE);
        final Image rightImage = WebIcon.lookupByID("ionicons:chevron-right", true).createImage(IconColor.foreground,
                ICON_SIZE.x, ICON_SIZE.y);
        right.setImage(rightImage);
        right.addDisposeListener(e -> rightImage.dispose());
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(10, SWT.DEFAULT).applyTo(right);
        right.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                int index = history.indexOf(activePopup);
                // Wraps from the last entry to the first: with 4 entries, index 3 reveals index 0.
                if (index == history.size() - 1) {
                    reveal(history.get(0));
                } else {
                    reveal(history.get(index + 1));
                }
                popupCallback.updateLocation();
            }
        });

        // Opens on the newest entry, the last in the list.
        reveal(history.get(history.size() - 1));
    }

    public void reveal(PopupDefinition popupDefinition) {
        // The previous page is disposed so only one page exists; on the first call there is none.
        if (stackLayout.topControl != null) {
            stackLayout.topControl.dispose();
        }

        Composite control = new Composite(stackComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(control);
        IPopupContent content = popupDefinition.createContentProvider();
        content.init(new IPopupUXCallback() {

            @Override
            public boolean supportsAcknowledgement() {
                // Returning false makes nested TitledContent pages skip their own close icon and
                // use zero margins.
                return false;
            }

            @Override
            public void acknowledgeAndClose() {
                // Closing from inside a page disposes the whole shell hosting the carousel, not
                // only that page.
                if (stackComposite != null) {
                    if (!stackComposite.getShell().isDisposed()) {
                        stackComposite.getShell().dispose();
                    }
                }
            }

            @Override
            public void updateLocation() {
                popupCallback.updateLocation();
            }
        });
        content.createContents(helper, control);

        // Recorded so the arrows can find the current index with indexOf.
        activePopup = popupDefinition;

        // StackLayout shows only topControl, so the new page becomes the visible one.
        stackLayout.topControl = control;

        history.indexOf(popupDefinition);
    }

    @Override
    protected int calculateContentWidth(UIHelper helper, Control target) {
        // Adds 10 pixels to the shared base width: a base of 300 gives 310.
        return super.calculateContentWidth(helper, target) + 10;
    }

    @Override
    protected GridLayoutFactory setupContentLayout() {
        // Three columns for left arrow, stack and right arrow, with 5 pixels extra above and 11
        // below.
        return GridLayoutFactory.fillDefaults().margins(3, 0).extendedMargins(0, 0, 5, 11).numColumns(3).spacing(2, 4);
    }

    @Override
    protected Label createTitle(UIHelper helper, Composite parent, int width) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(title);
        label.setFont(helper.getDialogItalics());
        label.setAlignment(SWT.CENTER);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).span(3, 1).indent(2, 0).hint(width, SWT.DEFAULT)
                .grab(false, false).applyTo(label);
        return label;
    }

}
