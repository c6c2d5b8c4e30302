/*
 * Turns the left edge of a browser-with-navigation control into a horizontal resize handle. A
 * press within the first DRAG_BAR_WIDTH pixels starts a drag and notifies the PreviewBrowser, and
 * moves while dragging pass it the x coordinate. Releasing the button, leaving the control or
 * calling stop() ends the drag with draggingDone. The resizing flag is the only state shared
 * between the handlers. Every end path clears it before notifying, so draggingDone is called at
 * most once per drag.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Display;

public class DragResizeListener implements MouseListener, MouseMoveListener, MouseTrackListener
{
    /**
     * Width in pixels of the grab zone at the control's left edge; public and mutable, so changes
     * affect every instance.
     */
    public static int DRAG_BAR_WIDTH = 4;
    private BrowserWithNav browser;
    private boolean resizing = false;
    private int dragBasis;
    private PreviewBrowser browserManager;

    public DragResizeListener(PreviewBrowser browserManager, BrowserWithNav browser)
    {
        this.browser = browser;
        this.browserManager = browserManager;

        // Moving over the navigation area resets the cursor, unless a drag is in progress.
        this.browser.getNavigationComposite().addMouseMoveListener(e -> {
            if (!resizing)
                browser.setCursor(null);
        });
        browser.addMouseListener(this);
        browser.addMouseMoveListener(this);
        browser.addMouseTrackListener(this);
    }

    public void stop()
    {
        if (resizing)
        {
            resizing = false;
            browserManager.draggingDone();
            browser.setCursor(null);
        }

        browser.removeMouseListener(this);
        browser.removeMouseMoveListener(this);
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
    }

    @Override
    public void mouseDown(MouseEvent e)
    {
        // With the default width of 4, a press at x=3 starts a drag and a press at x=4 does not.
        if (e.x < DRAG_BAR_WIDTH)
        {
            resizing = true;
            dragBasis = e.x;
            browserManager.draggingStart();
        }
    }

    @Override
    public void mouseUp(MouseEvent e)
    {
        if (resizing)
        {
            resizing = false;
            browserManager.draggingDone();
            browser.setCursor(null);
        }
    }

    @Override
    public void mouseMove(MouseEvent e)
    {
        if (resizing)
        {
            // Passes the raw x coordinate relative to the browser control, not a delta from the
            // press point.
            browserManager.draggingResize(e.x);
        }
        else
        {
            // While not dragging, hovering over the grab zone shows the west-east resize cursor.
            if (e.x < DRAG_BAR_WIDTH)
                browser.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_SIZEWE));
            else
                browser.setCursor(null);
        }
    }

    @Override
    public void mouseEnter(MouseEvent e)
    {
    }

    @Override
    public void mouseExit(MouseEvent e)
    {
        // Leaving the control also ends any drag, so a release outside the control cannot leave
        // resizing stuck on.
        browser.setCursor(null);

        if (resizing)
        {
            resizing = false;
            browserManager.draggingDone();
            browser.setCursor(null);
        }
    }

    @Override
    public void mouseHover(MouseEvent e)
    {
    }
}
