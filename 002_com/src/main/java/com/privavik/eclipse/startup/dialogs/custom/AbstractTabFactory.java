/*
 * Base for tab factories whose label is fixed at construction and returned unchanged, while
 * subclasses decide how content is built and which icon is shown.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractTabFactory implements ITabFactory {

    public static final String CLOSE_ICON="ionicons:close";

    protected String label;

    @Override
    public abstract void createContents(Composite parent, FormToolkit toolkit);

    public AbstractTabFactory(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    };

    @Override
    public abstract String getImageId();
}
