/*
 * Wraps an editor composite in a custom layout that insets the editor control, draws a 4-pixel
 * border around it and places a small status link in the lower right corner. The constructor adds
 * the link container, swaps in this layout in place of the editor's original FillLayout, and
 * registers a paint listener. Colors and message come from the manager, which pushes later changes
 * through updateVisual. Clicks on the link are forwarded to the manager. dispose removes the
 * additions and puts the original layout back.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.ui.preferences.CodeTogetherPreferencePage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;

/**
 * Layout wrapped around an editor composite. Draws a colored border around
 * the editor and shows a status link in its lower right corner.
 */
public class EditorEnhancer extends Layout {
    /**
     * A plain Composite subclass; SWT accepts Composite subclasses without overriding
     * checkSubclass.
     */
    public class UnstyledComposite extends Composite {

        public UnstyledComposite(Composite parent, int style) {
            super(parent, style);
        }
    }

    /**
     * SWT refuses subclasses of most widgets unless checkSubclass is overridden, so the empty
     * override below is what lets this Link subclass be created.
     */
    private class UnstyledLink extends Link {

        public UnstyledLink(Composite parent, int style) {
            super(parent, style);
        }

        @Override
        protected void checkSubclass() {
        }
    }

    private Composite editorComposite;

    private Control child;

    private UnstyledLink link;

    /**
     * Kept so dispose can hand the composite back to its previous layout.
     */
    private FillLayout originalLayout;

    private AbstractEditorEnhancerManager manager;

    private Composite linkComposite;

    private PaintListener paintListener;

    public EditorEnhancer(AbstractEditorEnhancerManager manager, String uri, Composite editorComposite, FillLayout originalLayout) {
        this.manager = manager;
        this.originalLayout = originalLayout;
        linkComposite = new UnstyledComposite(editorComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(linkComposite);

        // NO_FOCUS keeps clicks on the status link from taking focus away from the editor.
        link = new UnstyledLink(linkComposite, SWT.NO_FOCUS);
        link.setFont(JFaceResources.getFontRegistry().get("org.eclipse.jface.dialogfont"));
        link.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        link.setLinkForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        link.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // For an SWT Link, the event text is the href or id of the anchor that was
                // clicked, so the manager can tell apart several links in one message.
                manager.linkClicked(e.text);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(link);
        linkComposite.setVisible(CodeTogetherPreferencePage.isShowStatusLabel());

        // Runs before the editorComposite field is set, so updateVisual skips its layout and
        // redraw calls here.
        updateVisual(manager.colorsForState(), manager.messageForState());
        // The link composite was just appended as the last child, so index 0 is still the editor
        // control that existed before.
        this.child = editorComposite.getChildren()[0];
        // Moves the link container to the top of the z-order so it paints over the editor control
        // it overlaps.
        linkComposite.moveAbove(null);

        this.editorComposite = editorComposite;
        paintListener = e -> paint(e);
        editorComposite.addPaintListener(paintListener);
        editorComposite.setLayout(this);
        // Forces an immediate layout so the editor is inset and the link is placed at once.
        editorComposite.layout(true, true);
    }

    public void dispose() {
        if (!linkComposite.isDisposed()) {
            linkComposite.dispose();
        }
        if (!link.isDisposed()) {
            link.dispose();
        }
        if (!editorComposite.isDisposed()) {
            editorComposite.removePaintListener(paintListener);
            // Restoring the saved FillLayout and laying out again makes the editor control fill
            // the whole composite again.
            editorComposite.setLayout(originalLayout);
            editorComposite.layout(true, true);
        }
    }

    private void paint(PaintEvent e) {
        Rectangle r = editorComposite.getClientArea();
        AbstractEditorEnhancerManager.EnhancerColors colors = manager.colorsForState();

        // When the status label is turned off in preferences, the border is not drawn either.
        if (!CodeTogetherPreferencePage.isShowStatusLabel()) {
            return;
        }

        if (colors.border.isDisposed()) {
            return;
        }

        //outer rectangle
        e.gc.setForeground(colors.border);
        e.gc.setLineWidth(4);
        // The rectangle runs along the client-area edges. With a line width of 4, the stroke
        // reaches the area the layout leaves free by insetting the child 3 pixels.
        e.gc.drawRectangle(0, 0, r.width, r.height);
    }
    
    public void updateVisual(AbstractEditorEnhancerManager.EnhancerColors colors, String message) {
        if (linkComposite.isDisposed()) {
            return;
        }
        
        linkComposite.setBackground(colors.labelBackground);
        link.setBackground(colors.labelBackground);
        link.setForeground(colors.labelForeground);
        link.setLinkForeground(colors.labelForeground);

        // Colors are applied on every call, but text and layout only change when the message
        // differs. redraw always runs so the border picks up a new color.
        if (!link.getText().equals(message)) {
            // only update the text and relayout when the message changed
            link.setText(message);
            if (editorComposite != null) {
                editorComposite.layout(true, false);
            }
        }
        if (editorComposite != null) {
            editorComposite.redraw();
        }
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // Reports the editor control's preferred size, so the wrapper does not ask for extra space
        // for the border or the link.
        return child.computeSize(wHint, hHint, flushCache);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle r = composite.getClientArea();
        // Example: an 800x600 client area gives the editor bounds (3, 3, 794, 594), leaving a
        // 3-pixel frame for the border.
        child.setBounds(3, 3, r.width - 6, r.height - 6);
        Point p = linkComposite.computeSize(-1, -1);
        // With a link size of 120x20, the bounds are (670, 576, 128, 22): 4 extra pixels of
        // padding on each side horizontally and 1 vertically, ending 2 pixels inside the right and
        // bottom edges.
        linkComposite.setBounds(r.width - p.x - 10, r.height - p.y - 4, p.x + 8, p.y + 2);
    }

    public void updateStatusVisibility(boolean showLabel) {
        linkComposite.setVisible(showLabel);
    }
}
