/*
 * Builds a compact audio/video widget for a toolbar: a headphones icon beside a StackLayout that
 * shows one of three panels, either a join hyperlink, a "Joining..." label or the action buttons.
 * Status updates go through statusChanged, which posts renderStatus to the UI thread with
 * asyncExec, and both steps skip disposed widgets. checkVisibilityAndWrapping picks the panel for
 * a status and reports whether it changed. The stack container is given a size hint equal to the
 * largest panel, so switching panels keeps the same footprint.
 */
package com.privavik.eclipse.codetogether.ui.av;

import com.privavik.eclipse.codetogether.av.BrowserAVService.BackendAVStatus;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class AVControlsInToolbar extends AVControls {

    private Composite stackContainer;
    private StackLayout stackLayout;
    private Composite joinLinkContainer;
    private Composite actionsContainer;
    private Composite joiningContainer;

    public AVControlsInToolbar(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        body = new Composite(parent, SWT.NONE);
        // Two columns: the headphones icon, then the stack container.
        GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(3, 0).applyTo(body);

        // The headphone and action helpers are passed 14 and 16.
        int iconSize = 14;

        //headphones
        createHeadphones(body, iconSize, iconSize + 2);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 0).applyTo(headphones);

        //stack container
        stackContainer = new Composite(body, SWT.NONE);
        stackLayout = new StackLayout();
        // The local variable shadows the field but refers to the same layout, so both margin
        // assignments land on one object.
        StackLayout stackLayout = this.stackLayout;
        this.stackLayout.marginWidth = 0;
        stackLayout.marginHeight = 0;
        stackContainer.setLayout(this.stackLayout);

        //stack: join link
        joinLinkContainer = new Composite(stackContainer, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).applyTo(joinLinkContainer);
        Hyperlink joinLink = new Hyperlink(joinLinkContainer, SWT.NONE);
        joinLink.setText("Join Audio");
        joinLink.setUnderlined(true);
        joinLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
        joinLink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                service.openBrowser();
            }
        });
        // The join link is on top until the first status chooses another panel.
        this.stackLayout.topControl = joinLinkContainer;
        Point joinSize = joinLink.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        GridDataFactory.swtDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).indent(0, 0).applyTo(joinLink);

        //stack: joining
        joiningContainer = new Composite(stackContainer, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).applyTo(joiningContainer);
        Label joining = new Label(joiningContainer, SWT.NONE);
        joining.setText("Joining...");
        Point joiningSize = joining.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // Takes each dimension's maximum separately, e.g. a 60x15 link and a 55x17 label give
        // 60x17.
        Point joinMaxSize = new Point(Math.max(joiningSize.x, joinSize.x), Math.max(joiningSize.y, joinSize.y));
        
        GridDataFactory.swtDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).indent(0, 0).applyTo(joining);
        
        //stack: controls
        actionsContainer = new Composite(stackContainer, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(4).margins(0, 0).spacing(3, 0).applyTo(actionsContainer);
        createActions(actionsContainer, iconSize, iconSize + 2);
        Point actionsSize = actionsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // The hint fixes the stack to the larger of the join/joining maximum and the actions size
        // in each dimension.
        GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).hint(Math.max(joinMaxSize.x, actionsSize.x), Math.max(joinMaxSize.y, actionsSize.y)).applyTo(stackContainer);
    }

    public Composite getControl() {
        return body;
    }

    public void statusChanged(BackendAVStatus status) {
        // Checked before getDisplay, which SWT refuses on a disposed widget.
        if (body.isDisposed())
            return;

        body.getDisplay().asyncExec(() ->renderStatus(status));
    }

    @Override
    protected void renderStatus(BackendAVStatus status) {
        // Checked again because the body may be disposed between posting and running this.
        if (body.isDisposed())
            return;
        
        super.renderStatus(status);
    }

    @Override
    protected boolean checkVisibilityAndWrapping(BackendAVStatus status) {
        // The join link is the default for any status the switch does not name.
        Control target = joinLinkContainer; 
        switch (status) {
        case JOINING:
        case OPENING:
            target = joiningContainer;
            break;
        case NA:
        case OFF:
            target = joinLinkContainer;
            break;
        case ON:
            target = actionsContainer;
            break;
        }

        // A layout is forced only when the top panel actually changes, and the true result reports
        // that change.
        if (target != stackLayout.topControl) {
            stackLayout.topControl = target;
            stackContainer.layout(true);
            return true;
        }
        return false;
    }
}
