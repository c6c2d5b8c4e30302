/*
 * Builds a full-width audio/video bar for a view: a status label, action controls, headphones and
 * a join/leave toggle, with a gray line drawn along its top. renderStatus, reached through
 * asyncExec from statusChanged, sets the label text and toggle look, hides and excludes the whole
 * bar when there is no session, then calls the superclass. checkVisibilityAndWrapping switches
 * between one row and a wrapped layout by comparing the parent's width with a width measured at
 * creation, and it runs on every parent resize. The hand cursor belongs to this object and is
 * freed when the body is disposed.
 */
package com.privavik.eclipse.codetogether.ui.av;

import com.privavik.eclipse.codetogether.av.BrowserAVService.BackendAVStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.UsersStatus;
import com.privavik.eclipse.codetogether.ui.visuals.Toggle;
import com.privavik.eclipse.codetogether.ui.visuals.Toggle.ActiveColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class AVControlsInView extends AVControls {

    private Label mainLabel;
    protected Toggle toggle;
    private int singleRowMinWidth;
    private boolean singleRowMode = false;
    private boolean firstLayout = true;
    private GridData bodyData;
    private boolean isToggleHovering = false;
    /**
     * Needs the workbench display at construction and is freed by the dispose listener on the
     * body.
     */
    private final Cursor handCursor = new Cursor(PlatformUI.getWorkbench().getDisplay(), SWT.CURSOR_HAND);

    public AVControlsInView(Composite parent) {
        super(parent);
    }

    protected void createControl(Composite parent) {
        //controls
        body = new Composite(parent, SWT.NONE);
        // Seven columns equals the single-row count computed in checkVisibilityAndWrapping (3 +
        // 4).
        GridLayoutFactory.swtDefaults() //
                .margins(5, 5) //
                .numColumns(7) //
                .spacing(4, 3) //
                .extendedMargins(0, 0, 1, 0) //
                .applyTo(body);
        // Kept as a field so renderStatus can flip its exclude flag.
        bodyData = GridDataFactory //
                .fillDefaults() //
                .grab(true, false) //
                .create();
        body.setLayoutData(bodyData);

        body.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                e.gc.setForeground(e.widget.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                Point size = body.getSize();
                // A one-pixel separator across the top edge, in the extra top margin of 1.
                e.gc.drawLine(0, 0, size.x, 0);
            }
        });

        mainLabel = new Label(body, SWT.NONE);
        // This text's width is part of the single-row minimum measured below.
        mainLabel.setText("ARandomName is presenting...");
        GridDataFactory.fillDefaults().grab(true, true).indent(2, 0).align(SWT.FILL, SWT.CENTER).applyTo(mainLabel);

        int iconSize = 16;
        
        // actions
        createActions(body, iconSize, iconSize + 6);
        // volume
        createHeadphones(body, iconSize, iconSize + 6);
        // toggle
        createToggle(iconSize);

        // minimum width that fits everything on a single row
        singleRowMinWidth = body.computeSize(-1, -1).x;

        // set work width
        ((GridData) mainLabel.getLayoutData()).widthHint = 10;

        parent.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                // Every parent resize re-evaluates wrapping against the service's current status.
                checkVisibilityAndWrapping(service.getGeneralStatus());
            }
        });

        body.addDisposeListener(e -> {
            if (handCursor != null && !handCursor.isDisposed()) {
                handCursor.dispose();
            }
        });
    }

    protected void createToggle(int iconSize) {
        toggle = new Toggle(body);
        toggle.setToolTipText("Join audio/video meeting");
        toggle.setToggleSize(16);
        toggle.setActiveColor(ActiveColor.orange);
        toggle.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The selection is read after the click has changed it, so true means the user is
                // joining.
                if (toggle.getSelection()) {
                    service.openBrowser();
                    toggle.setToolTipText("Leave audio/video meeting");
                } else {
                    service.endBrowser();
                    toggle.setToolTipText("Join audio/video meeting");
                }
            }
        });
        toggle.addMouseTrackListener(new MouseTrackListener() {
            
            @Override
            public void mouseHover(MouseEvent e) {
            }
            
            @Override
            public void mouseExit(MouseEvent e) {
                toggle.setCursor(null);
                // Redraw happens only on a real enter/exit transition, not on repeated events.
                if (isToggleHovering) {
                    isToggleHovering = false;
                    toggle.redraw();
                }
            }
            
            @Override
            public void mouseEnter(MouseEvent e) {
                toggle.setCursor(handCursor);
                if (!isToggleHovering) {
                    isToggleHovering = true;
                    toggle.redraw();
                }
            }
        });
        // Fixed 35x16 hint for the toggle.
        GridDataFactory.swtDefaults() //
                .hint(35, 16) //
                .align(SWT.FILL, SWT.CENTER) //
                .applyTo(toggle);
    }

    public Composite getControl() {
        return body;
    }

    public void statusChanged(BackendAVStatus status) {
        if (body.isDisposed())
            return;

        body.getDisplay().asyncExec(() ->renderStatus(status));
    }

    @Override
    protected void renderStatus(BackendAVStatus status) {
        if (body.isDisposed())
            return;
        
        // ON leaves the label unchanged; renderUsers writes it in that state.
        switch (status) {
        case NA:
            mainLabel.setText("No session active");
            break;
        case OFF:
            mainLabel.setText("");
            break;
        case OPENING:
            mainLabel.setText("Opening in browser...");
            break;
        case JOINING:
            mainLabel.setText("Connecting meeting...");
            break;
        }
        renderToggle(status);
        // NA hides the bar and excludes it from the parent's grid so it leaves no gap; the parent
        // is relaid out only when this changes.
        boolean hideUI = status == BackendAVStatus.NA;
        if (bodyData.exclude != hideUI) {
            bodyData.exclude = hideUI;
            body.setVisible(!hideUI);
            body.getParent().layout(true);
        }

        super.renderStatus(status);
    }

    @Override
    protected boolean checkVisibilityAndWrapping(BackendAVStatus status) {
        // Outside ON the bar always counts as single-row; in ON it does only when the parent is at
        // least as wide as the measured minimum, e.g. minimum 300 and parent 250 gives wrapped
        // mode.
        boolean excludeAVControls = status != BackendAVStatus.ON;
        boolean layout = super.checkVisibilityAndWrapping(status);
        boolean parentLayout = false;
        boolean singleRowNow = status != BackendAVStatus.ON || (body.getParent().getSize().x >= singleRowMinWidth);
        if (singleRowMode != singleRowNow) {
            singleRowMode = singleRowNow;
            layout = true;
            parentLayout = true;
        }
        if (layout || firstLayout) {
            // Examples: single row without controls gives 3 columns, single row in ON gives 7,
            // wrapped in ON gives 6, with the label spanning all 6 on its own row.
            int columns = (singleRowNow ? 3 : 2) + (excludeAVControls ? 0 : 4);
            ((GridLayout) body.getLayout()).numColumns = columns;
            ((GridData) mainLabel.getLayoutData()).horizontalSpan = singleRowNow ? 1 : columns;
            ((GridData) headphones.getLayoutData()).horizontalIndent = (singleRowNow && !excludeAVControls) ? 6 : 0;
            ((GridData) headphones.getLayoutData()).grabExcessHorizontalSpace = !singleRowNow;

            // The first pass only applies settings; later a row-mode change relays out the parent
            // and all descendants, otherwise just the body.
            if (firstLayout) {
                firstLayout = false;
            } else if (parentLayout) {
                body.getParent().layout(true, true);
            } else {
                body.layout(true);
            }
            body.redraw();
            return true;
        }
        return false;
    }

    @Override
    protected void renderUsers(UsersStatus usersStatus) {
        if (body.isDisposed())
            return;

        super.renderUsers(usersStatus);
        String activity = usersStatus.activity;
        // A lone connected user in ON sees the waiting text instead of the reported activity.
        if (usersStatus.connectedUsers == 1 && service.getGeneralStatus() == BackendAVStatus.ON) {
            activity = "Waiting for others...";
        }
        // A null activity becomes empty text.
        if (activity == null) {
            activity = "";
        }
        mainLabel.setText(activity);
    }

    /**
     * Orange while not joined or still connecting, green once ON; the tooltip follows the selected
     * state.
     */
    private void renderToggle(BackendAVStatus status) {
        switch (status) {
        case NA:
        case OFF:
            toggle.setActiveColor(ActiveColor.orange);
            toggle.setSelected(false);
            toggle.setToolTipText("Join audio/video meeting");
            break;
        case OPENING:
        case JOINING:
            toggle.setActiveColor(ActiveColor.orange);
            toggle.setSelected(true);
            toggle.setToolTipText("Leave audio/video meeting");
            break;
        case ON:
            toggle.setActiveColor(ActiveColor.green);
            toggle.setSelected(true);
            toggle.setToolTipText("Leave audio/video meeting");
            break;
        }
    }

}
