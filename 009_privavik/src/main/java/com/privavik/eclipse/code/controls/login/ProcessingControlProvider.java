/*
 * Shows a waiting screen with a message above an indeterminate progress bar. It has no title and
 * adds nothing to the tab order, so a container can show it while work runs elsewhere and then
 * swap in other content.
 */
package com.privavik.eclipse.code.controls.login;

import com.privavik.eclipse.code.controls.AbstractControlProvider;
import com.privavik.eclipse.code.ui.LicensingUIUtil;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Holds only the message text passed in at construction; the screen has no state that changes.
 */
public class ProcessingControlProvider extends AbstractControlProvider {
    private String message;

    public ProcessingControlProvider( String message) {
        this.message = message;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void createBody(Composite parent) {
        // The parent must already carry GridData: other layout data fails the cast, and none gives
        // a NullPointerException. Setting FILL lets the body take the container's full height.
        GridData layoutData = (GridData) parent.getLayoutData();
        layoutData.verticalAlignment = SWT.FILL;

        Label label = LicensingUIUtil.createLabel( parent, message);
        // Both widgets grab extra vertical space. Pinning the label to the bottom of its half and
        // the bar to the top of its half keeps the pair together in the middle of the area.
        GridDataFactory.swtDefaults().align( SWT.CENTER, SWT.BOTTOM)
            .grab( true, true).applyTo( label);
        ProgressBar bar = new ProgressBar( parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
        bar.setLayoutData( GridDataFactory.swtDefaults()
                .align( SWT.CENTER, SWT.TOP).grab( true, true).create());
    }

    /**
     * Left empty because the screen has no control that should take keyboard focus.
     */
    @Override
    protected void populateTabOrder(List<Control> elements) {
    }

}
