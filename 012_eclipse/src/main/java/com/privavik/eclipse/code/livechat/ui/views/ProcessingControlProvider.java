/*
 * Shows a busy placeholder: a centred message over an indeterminate progress bar, with no title
 * and nothing to tab to. Both widgets grab vertical space, and the label sits at the bottom of its
 * cell while the bar sits at the top of its own, which keeps the pair together near the vertical
 * middle.
 */
package com.privavik.eclipse.code.livechat.ui.views;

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

public class ProcessingControlProvider extends AbstractControlProvider {

    private String message;

    public ProcessingControlProvider(String message) {
        this.message = message;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void createBody(Composite parent) {
        ((GridData) parent.getLayoutData()).verticalAlignment = SWT.FILL;

        Label label = LicensingUIUtil.createLabel(parent, this.message);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BOTTOM).grab(true,
                true).applyTo(label);

        ProgressBar progressBar = new ProgressBar(parent, SWT.INDETERMINATE | SWT.HORIZONTAL);
        progressBar.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.CENTER, SWT.TOP).grab(true, true).create());
    }

    /**
     * Left empty on purpose: the label and progress bar need no keyboard focus.
     */
    @Override
    protected void populateTabOrder(List<Control> controls) {
    }

}
