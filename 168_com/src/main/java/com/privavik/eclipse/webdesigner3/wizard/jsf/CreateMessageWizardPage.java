/*
 * Builds the wizard page for a message component. createComponentSpecificControls makes a combo
 * for the target component id and checkboxes for show detail, show summary and tooltip, then
 * presets defaults. validate requires the target id. appendSpecificAttributeValues writes the
 * target as for, the three checkbox states, and the error, fatal, info and warn class and style
 * fields under their own attribute names. The page reports no value or converter property.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public final class CreateMessageWizardPage extends ComponentPropertiesWizardPage {
    private static final String PAGE_DESCRIPTION = Messages.CreateMessageWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFMessage"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateMessageWizardPage_message;

    private StringDialogField errorClass;

    private StringDialogField errorStyle;

    private StringDialogField fatalClass;

    private StringDialogField fatalStyle;

    private ComboDialogField forId;

    private StringDialogField infoClass;

    private StringDialogField infoStyle;

    private SelectionButtonDialogField showDetail;

    private SelectionButtonDialogField showSummary;

    private SelectionButtonDialogField tooltip;

    private StringDialogField warnClass;

    private StringDialogField warnStyle;

    private static Group createGroup(Composite parent, String label) {
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        group.setLayoutData(gd);
        group.setLayout(new GridLayout(3, false));
        group.setText(label);
        return group;
    }

    public CreateMessageWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "no_image");
    }

    /**
     * Order of output: for, showDetail, showSummary, then the class and style pairs for error,
     * fatal, info and warn, and tooltip last.
     */
    protected void appendSpecificAttributeValues(StringBuffer sb) {
        JSFWizardUtil.appendAttribute(sb, forId, "for"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, showDetail, "showDetail"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, showSummary, "showSummary"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, errorClass, "errorClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, errorStyle, "errorStyle"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, fatalClass, "fatalClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, fatalStyle, "fatalStyle"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, infoClass, "infoClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, infoStyle, "infoStyle"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, warnClass, "warnClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, warnStyle, "warnStyle"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, tooltip, "tooltip"); //$NON-NLS-1$
    }

    /**
     * Same rule as the label page: a null or empty target id blocks the page with an error status,
     * and anything else passes.
     */
    protected IStatus validate() {
        if (Util.isNullOrEmpty(forId.getText())) {
            return new StatusInfo(
                IStatus.ERROR,
                Messages.CreateMessageWizardPage_error_missing_for_component_id);
        }

        return OK_STATUS;
    }

    protected void createComponentSpecificControls(Composite parent) {
        forId = JSFWizardUtil.createCombo(
            parent,
            Messages.CreateMessageWizardPage_label_for_component,
            false,
            getAdapter());

        // The three checkboxes map to the showDetail, showSummary and tooltip attributes written
        // in appendSpecificAttributeValues.
        showDetail = JSFWizardUtil.createCheckBox(
            parent,
            Messages.CreateMessageWizardPage_check_show_details,
            getAdapter());

        showSummary = JSFWizardUtil.createCheckBox(
            parent,
            Messages.CreateMessageWizardPage_check_show_summary,
            getAdapter());

        tooltip = JSFWizardUtil.createCheckBox(
            parent,
            Messages.CreateMessageWizardPage_check_show_as_tooltip,
            getAdapter());

        // Runs last because it sets the showSummary checkbox created just above; calling it
        // earlier would hit a null field.
        initDefaults();
    }

    /**
     * Together with hasValueProperty below, reports to the base page that this component has
     * neither a converter nor a value property.
     */
    protected boolean hasConverterProperty() {
        return false;
    }

    protected boolean hasValueProperty() {
        return false;
    }

    /**
     * Only show summary starts checked; show detail and tooltip keep the checkbox's initial state.
     */
    private void initDefaults() {
        showSummary.setSelection(true);
    }
}
