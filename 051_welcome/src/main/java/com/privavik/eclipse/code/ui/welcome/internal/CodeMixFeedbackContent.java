/*
 * Builds the body of a titled popup that asks the user how things are going and offers a link to a
 * chat view. createBody lays out a wrapping description label sized to the width it is given, then
 * a link. Clicking the link tries to show the chat view in the active workbench page and then
 * tells the popup, through the inherited popupCallback, to acknowledge and close.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CodeMixFeedbackContent extends TitledContent {

    public CodeMixFeedbackContent() {
        super("Just Checking In!");
    }

    @Override
    protected void createBody(UIHelper helper, Composite parent, int width) {
        Label descriptionLabel = new Label(parent, SWT.WRAP);
        descriptionLabel.setText(
                "How's it going with CodeMix? We love to hear what our users are up to, even if all is going great. Hit us up on Live Chat and say Hi!");
        descriptionLabel.setFont(helper.getSmallFont());
        // A width hint with -1 height lets the label wrap at the popup width while its height
        // follows the wrapped text, and horizontal grab keeps it filling the row.
        GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);
        Link link = new Link(parent, SWT.NO_FOCUS);
        link.setFont(helper.getSmallFont());
        link.setText("<a>Open Live Chat</a>");
        link.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
                } catch (PartInitException e1) {
                    // A failure to open the view is only logged, so control still reaches the
                    // close call below.
                    CodeUI.getDefault().log(e1);
                }
                // Runs whether or not the view opened, so every click dismisses the popup.
                popupCallback.acknowledgeAndClose();
            }
        });
    }

}
