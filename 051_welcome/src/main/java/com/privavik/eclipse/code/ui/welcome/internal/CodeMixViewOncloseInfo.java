/*
 * Builds the body of a titled popup that holds only one wrapping label, with no link or button,
 * telling the user how to reach the view again; the label is sized to the width it is given.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CodeMixViewOncloseInfo extends TitledContent {

    public CodeMixViewOncloseInfo() {
        super("Look over here!");
    }

    @Override
    protected void createBody(UIHelper helper, Composite parent, int width) {
        Label descriptionLabel = new Label(parent, SWT.WRAP);
        descriptionLabel.setText(
                "If you ever need the CodeMix view again, you can use the CodeMix icon below to access key information from bindings to tutorials. We're glad to have you using CodeMix!");
        descriptionLabel.setFont(helper.getSmallFont());
        // The width hint with -1 height makes the label wrap at the popup width and take whatever
        // height the wrapped text needs.
        GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);
    }
}
