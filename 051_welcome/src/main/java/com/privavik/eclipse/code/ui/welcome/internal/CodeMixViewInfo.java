/*
 * Builds the body of a titled popup that points the user to a tutorials view: a wrapping
 * description label sized to the given width, then a link. Clicking the link asks a new startup
 * helper to open that view and then closes the popup through the inherited popupCallback.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomeStartup;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class CodeMixViewInfo extends TitledContent {

    public CodeMixViewInfo() {
        super("Explore CodeMix Tutorials");
    }

    @Override
    protected void createBody(UIHelper helper, Composite parent, int width) {
        Label descriptionLabel = new Label(parent, SWT.WRAP);
        descriptionLabel.setText(
                "Take a moment to look around the CodeMix view to access all sorts of great information about CodeMix including interactive tutorials.");
        descriptionLabel.setFont(helper.getSmallFont());
        // The -1 height hint lets the wrapped text set the label height while its width stays
        // fixed to the popup.
        GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);
        Link link = new Link(parent, SWT.NO_FOCUS);
        link.setFont(helper.getSmallFont());
        link.setText("<a>Open CodeMix View</a>");
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new startup instance is created for each click, and only its view-opening
                // method is used.
                new CodeWelcomeStartup().openCodeMixView();
                // Closing comes after the open request, so the popup goes away once the view has
                // been asked for.
                popupCallback.acknowledgeAndClose();
            }
        });
    }
}
