/*
 * Base class for a labelled version combo. The constructor adds a label whose text comes from
 * getLabel. createChooser builds a ComboViewer with an array content provider and a
 * VerLabelProvider, then lets the subclass fill it. unBracket reverses the "Latest (x)" label
 * form.
 */
package com.privavik.eclipse.modernweb.common.ui.common;

import com.privavik.eclipse.modernweb.startup.AbstractVersionHandler;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractVerSelectionController extends AbstractVersionHandler {
    public static final String LATEST_VER = "Latest";

    protected ComboViewer versionChooser;

    protected VerLabelProvider verLabelProvider;

    /**
     * getLabel runs during construction, so it must not depend on subclass instance fields.
     */
    public AbstractVerSelectionController(Composite parent) {
        createLabel(parent);
    }

    protected void createLabel(Composite parent) {
        Label verLabel = new Label(parent, SWT.NONE);
        verLabel.setText(getLabel());
    }

    protected ComboViewer createChooser(Composite parent) {
        ComboViewer versionChooser = createViewer(parent);

        versionChooser.setContentProvider(ArrayContentProvider.getInstance());
        versionChooser.setLabelProvider(createLabelProvider());

        // Content is supplied only after both providers are set, so every item is rendered through
        // the label provider.
        initializeContent(versionChooser);

        return versionChooser;
    }

    protected abstract void initializeContent(ComboViewer chooser);

    protected ComboViewer createViewer(final Composite parent) {
        return new ComboViewer(parent);
    }

    protected LabelProvider createLabelProvider() {
        verLabelProvider = new VerLabelProvider();
        return verLabelProvider;
    }

    protected abstract void saveToModel(String ver);

    /**
     * Returns the text between the first '(' and the first ')', for example "Latest (18.2.0)"
     * gives indices 7 and 14 and returns "18.2.0". A '(' at index 0 or a missing ')' returns the
     * input unchanged. A null argument throws.
     */
    public static String unBracket(String ver) {
        int startIdx = ver.indexOf("(");
        int endIdx = ver.indexOf(")");
        if (startIdx > 0 && endIdx > startIdx) {
            return ver.substring(startIdx + 1, endIdx);
        }
        return ver;
    }

}
