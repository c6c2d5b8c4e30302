/*
 * Builds a version-picking UI. The constructor adds a text label from getLabel. createChooser then
 * builds a combo viewer over an array input, which the subclass fills in initializeContent and
 * which is labelled by a VerLabelProvider. The entry shown as "Latest (x)" can be turned back into
 * x with unBracket.
 */
package com.privavik.eclipse.code.common.core.versions;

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
     * getLabel runs here, before any subclass constructor body has run, so it must not rely on
     * subclass fields.
     */
    public AbstractVerSelectionController(Composite parent) {
        createLabel(parent);
    }

    protected void createLabel(Composite parent) {
        Label verLabel = new Label(parent, SWT.NONE);
        verLabel.setText(getLabel());
    }

    /**
     * Providers are set before initializeContent so any input it sets is rendered; the viewer is
     * returned but not stored in the versionChooser field.
     */
    protected ComboViewer createChooser(Composite parent) {
        ComboViewer versionChooser = createViewer(parent);
        versionChooser.setContentProvider(ArrayContentProvider.getInstance());
        versionChooser.setLabelProvider(createLabelProvider());
        initializeContent(versionChooser);
        return versionChooser;
    }

    protected abstract void initializeContent(ComboViewer versionChooser);

    protected ComboViewer createViewer(Composite parent) {
        return new ComboViewer(parent);
    }

    protected LabelProvider createLabelProvider() {
        verLabelProvider = new VerLabelProvider();
        return verLabelProvider;
    }

    protected abstract void saveToModel(String v);

    /**
     * Example: "Latest (1.2.3)" gives "1.2.3"; "(1.2.3)" comes back unchanged because the opening
     * bracket must not be at index 0.
     */
    public static String unBracket(String ver) {
        int startIdx = ver.indexOf("(");
        int endIdx = ver.indexOf(")");
        if (startIdx > 0 && endIdx > startIdx)
            return ver.substring(startIdx + 1, endIdx);
        return ver;
    }
}
