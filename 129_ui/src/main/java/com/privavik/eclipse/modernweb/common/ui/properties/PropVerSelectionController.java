/*
 * Base for a checkbox plus editable combo version chooser on the Node.js property page. The combo
 * first shows a reversed copy of the default list, then asks the VersionProvider for versions.
 * Either callback sends the list through doUpdateVersions, which refreshes the combo on the UI
 * thread. Edits in the combo go through saveToModel, which stores value and revalidates the page,
 * unless isSaving is false while the code updates the combo itself. getValue returns null when the
 * checkbox is off.
 */
package com.privavik.eclipse.modernweb.common.ui.properties;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.ui.common.AbstractVerSelectionController;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Base class for Nodejs and NPM version selectors.
 */
public abstract class PropVerSelectionController extends
        AbstractVerSelectionController {

    /**
     * Specifies whether changes in the chooser are saved to the value. It is
     * set to false while the controls are updated programmatically.
     */
    protected boolean isSaving = true;
    /**
     * True while the shown list came from the cached callback. The page reads it to show a load
     * warning.
     */
    protected boolean cachedUsed = false;

    /**
     * Can hold typed text that is not in the list. It stays null until a value is initialized,
     * edited or auto-picked.
     */
    protected String value;

    private NodejsPropertyPage nodejsPropertyPage;
    private Button enableCheck;

    public PropVerSelectionController(Composite parent,
            NodejsPropertyPage nodejsPropertyPage) {
        super(parent);
        this.nodejsPropertyPage = nodejsPropertyPage;
        versionChooser = createChooser(parent);
        GridDataFactory.fillDefaults().grab(true, false)
                .applyTo(versionChooser.getControl());
    }

    @Override
    protected void createLabel(Composite parent) {
        // The checkbox replaces a plain label. Toggling it enables the combo and revalidates,
        // because getValue depends on the check state.
        enableCheck = new Button(parent, SWT.CHECK);
        enableCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Guards against the checkbox firing before the chooser has been assigned.
                if (versionChooser != null) {
                    boolean enabled = enableCheck.getSelection();
                    versionChooser.getControl().setEnabled(enabled);
                    nodejsPropertyPage.validate();
                }
            }
        });
        enableCheck.setText(getLabel());
    }

    /**
     * Initialized the content of the chooser, adds listener and so forth.
     */
    protected void initializeContent(final ComboViewer versionChooser) {
        // Show the default list of versions until the full list is obtained.
        String[] defaultList = ArrayUtils.clone(getDefaultVersions());
        // Subclasses put the placeholder first, so reversing moves it last. For example, defaults
        // [a, b] become [loading..., a, b] and then [b, a, loading...], and b is selected.
        ArrayUtils.reverse(defaultList);
        versionChooser.setInput(defaultList);
        versionChooser.setSelection(new StructuredSelection(defaultList[0]));
        // A fresh list clears the cached flag. A cached list sets it and queues a page validation
        // so the load warning appears.
        doGetVersions(new IVersionCallback() {
            @Override
            public void versionsObtained(String[] versions) {
                setCachedUsed(false);
                doUpdateVersions(versions);
            }

            @Override
            public void cachedVersionsObtained(String[] versions) {
                setCachedUsed(true);
                doUpdateVersions(versions);
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        nodejsPropertyPage.validate();
                    }
                });
            }
        });

        // add listener to version chooser for version changes
        versionChooser.getCombo().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                String text = versionChooser.getCombo().getText();
                // Placeholder texts that appear in the combo are ignored, so they never become the
                // stored version.
                if (shouldSave(text)) {
                    saveToModel(text);
                }
            }
        });
    }

    protected boolean shouldSave(String text) {
        if ("Loading list of versions...".equals(text)) {
            return false;
        }
        if ("loading more versions...".equals(text)) {
            return false;
        }
        return true;
    }

    /**
     * Method delegating version-obtaining to version provider.
     * 
     * @param versionCallback
     */
    protected void doGetVersions(IVersionCallback versionCallback) {
        getVersionProvider().getVersions(versionCallback);
    }

    /**
     * Initializes given nodejs project property.
     * 
     * @param project
     */
    protected void init(INodejsProject project) {
    }

    @Override
    protected ComboViewer createViewer(Composite parent) {
        return new ComboViewer(parent, SWT.BORDER);
    }

    /**
     * Applies currently selected value to given project.
     * 
     * @param nodejsProject
     */
    public abstract void apply(INodejsProject nodejsProject);

    /**
     * Ignored while isSaving is false. Texts starting with "Latest" go through unBracket before
     * being stored, and every accepted save revalidates the page.
     */
    protected void saveToModel(String value) {
        if (isSaving) {
            if (value != null && value.startsWith("Latest")) {
                value = unBracket(value);
            }
            this.value = value;
            nodejsPropertyPage.validate();
        }
    }

    /**
     * Updates the chooser with the obtained versions.
     * 
     * @param versions
     */
    protected void doUpdateVersions(final String[] versions) {
        // update the controls with the list of versions in the UI thread
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the page has closed, so a disposed combo is skipped.
                if (versionChooser.getCombo() != null
                        && !versionChooser.getCombo().isDisposed()) {
                    // Turns off saving so the modify events caused by setInput and setSelection do
                    // not overwrite value.
                    isSaving = false;
                    if (versions != null && versions.length > 0) {
                        versionChooser.setInput(versions);
                        if (value != null) {
                            versionChooser
                                    .setSelection(new StructuredSelection(value));
                        }
                        // A value not in the list, such as a typed version, is written into the
                        // combo text. With no value, the first entry is selected.
                        if (versionChooser.getCombo().getSelectionIndex() == -1) {
                            if (value != null) {
                                versionChooser.getCombo().setText(value);
                            } else {
                                versionChooser.getCombo().select(0);
                            }
                        }
                    } else if (value != null) {
                        // With an empty list the combo shows only the current value.
                        versionChooser.setInput(new String[] { value });
                        versionChooser
                                .setSelection(new StructuredSelection(value));
                    }
                    isSaving = true;
                    // check if the property should be saved
                    if (value == null && versions != null && versions.length > 0
                            && !Arrays.equals(versions, getDefaultVersions())) {
                        // With no value yet, the first entry of a real list becomes the value. The
                        // default list is skipped so a placeholder or default entry is not stored
                        // automatically.
                        saveToModel(versions[0]);
                    }
                }
            }
        });
    }

    /**
     * An unchecked selector reports null, which the page and project treat as no version chosen.
     */
    public String getValue() {
        if (!enableCheck.getSelection()) {
            return null;
        }
        return this.value;
    }

    /**
     * Initializes the UI and this property with the given value.
     * 
     * @param value
     *            The value to initialize with.
     */
    protected void initializeValue(String value) {
        // Saving is off while the widgets are set up. The checkbox and combo are enabled only for
        // a non-null value.
        isSaving = false;
        enableCheck.setSelection(value != null);
        versionChooser.getControl().setEnabled(value != null);
        if (value != null) {
            this.value = value;
            Widget found = versionChooser.testFindItem(value);
            // For a value not in the current list, the input becomes [value, "loading more
            // versions..."] so it can be selected until the real list arrives.
            if (found == null) {
                versionChooser.setInput(new String[] { value,
                        "loading more versions..." });
            }
            versionChooser.setSelection(new StructuredSelection(value));
        }
        isSaving = true;
    }

    public boolean isCachedUsed() {
        return cachedUsed;
    }

    /**
     * @param cachedUsed
     *            the cachedUsed to set
     */
    public void setCachedUsed(boolean cachedUsed) {
        this.cachedUsed = cachedUsed;
    }

}
