/*
 * Supplies a single tab whose content is one plain text label filling its parent, and reports the
 * label text and icon identifier that the tab strip shows for it.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AboutExpTabFactory implements ITabFactory {

    @Override
    public void createContents(Composite parent, FormToolkit toolkit) {
        parent.setLayout(new FillLayout());
        toolkit.createLabel(parent, "About startup Experience");
    }

    @Override
    public String getLabel() {
        return "About Startup";
    }

    @Override
    public String getImageId() {
        return "fontawesome:question-circle";
    }

}
