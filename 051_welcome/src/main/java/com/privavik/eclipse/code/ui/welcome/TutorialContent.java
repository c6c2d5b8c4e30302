/*
 * Popup body that recommends a getting-started tutorial. The TitledContent base supplies the
 * "Recommended Tutorial" title. createBody adds a wrapping description naming the tutorial, and a
 * link that opens the tutorial's URL and then closes the popup.
 */
package com.privavik.eclipse.code.ui.welcome;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class TutorialContent extends TitledContent implements IPopupContent {

    private AvailablePack.GettingStarted tutorial;

    public TutorialContent(AvailablePack.GettingStarted tutorial) {
        super("Recommended Tutorial");
        this.tutorial = tutorial;
    }

    @Override
    protected void createBody(UIHelper helper, Composite contentComposite, int width) {
        Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
        descriptionLabel
                .setText(tutorial.getName() + " is recommended reading based on your activities.");
        descriptionLabel.setFont(helper.getSmallFont());
        // A width hint equal to the caller's width makes the SWT.WRAP label wrap at that width
        // instead of growing into one long line.
        GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false)
                .applyTo(descriptionLabel);

        // SWT.NO_FOCUS keeps the link from taking keyboard focus when the popup is built.
        Link link = new Link(contentComposite, SWT.NO_FOCUS);
        link.setText("<a>Open In Browser</a>");
        link.setFont(helper.getSmallFont());
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the URL first, then calls the inherited popupCallback so the popup is
                // acknowledged and closed in one click.
                PlatformUIUtil.openLink(tutorial.getUrl());
                popupCallback.acknowledgeAndClose();
            }
        });
    }

}
