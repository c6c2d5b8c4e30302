/*
 * Builds the wizard page that declares or edits a Struts message-resources entry. It has a
 * parameter field, a key field and a class-name field (the last two each with a status label), and
 * one checkbox. When constructed with a MessageResourcesConfig the page works as an editor and
 * fills its fields from that config once the controls exist. Every field change reaches
 * typePageDialogFieldChanged through the shared adapter, which recomputes four status objects and
 * passes them to updateStatus together. Browse presses reach typePageChangeControlPressed, which
 * fills the class name from a type chooser.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;

import java.text.MessageFormat;

import org.easystruts.struts.config.MessageResourcesConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonStatusDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class NewMessageResourcesWizardPage extends NewEasyStrutsWizardPage {
    /**
     * Used as the page name given to the superclass and as the first argument of every toolTip
     * lookup in createControl.
     */
    protected static String PAGE_NAME = "message-resources";

    /**
     * The entry being edited, or null when creating a new one; isEditor tests only this field.
     */
    protected MessageResourcesConfig msgResourcesConfig;

    /**
     * Built in the field initializer, which Java runs after super(PAGE_NAME) and before the
     * constructor body, so the body below can configure it straight away.
     */
    protected StringButtonStatusDialogField key = new StringButtonStatusDialogField(adapter);

    protected StringDialogField parameter;

    protected StringButtonStatusDialogField type;

    protected SelectionButtonDialogFieldGroup att;

    /**
     * Status of each field; all start as fresh StatusInfo objects so doStatusUpdate never hands a
     * null to updateStatus.
     */
    protected IStatus typeStatus;

    protected IStatus keyStatus;

    protected IStatus parameterStatus;

    /**
     * Calls this() first so every field and status is built, then stores the config; the fields
     * are filled from it only later, in createControl.
     */
    public NewMessageResourcesWizardPage(MessageResourcesConfig theConfig) {
        this();
        msgResourcesConfig = theConfig;
    }

    public NewMessageResourcesWizardPage()  {
        super(PAGE_NAME);

        key.setDialogFieldListener(adapter);
        key.setLabelText(Messages.label_key);
        // Sizes the status label to fit the default-resource text that it shows while the field is
        // empty.
        key.setStatusWidthHint(Messages.label_message_resource_default);
        key.setButtonLabel(Messages.common_button_browse);

        parameter = new StringDialogField();
        parameter.setDialogFieldListener(adapter);
        parameter.setLabelText(Messages.common_label_parameter);

        type = new StringButtonStatusDialogField(adapter);
        type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.label_classname);
        type.setStatusWidthHint(Messages.label_message_resource_default);
        type.setButtonLabel(Messages.common_button_browse);

        // A check group with a single box laid out in one column; index 0 is the box that
        // initFromMessageResourcesConfig and the tooltip use.
        att = new SelectionButtonDialogFieldGroup(SWT.CHECK,
                new String[] { Messages.check_return_null_undefined_keys
                }, 1);
        att.setDialogFieldListener(adapter);
        att.setLabelText("");

        // The inherited project/module status is reset here too, because doStatusUpdate reads it
        // before any field change has set it.
        projectModuleNameStatus = new StatusInfo();

        parameterStatus = new StatusInfo();
        keyStatus = new StatusInfo();
        typeStatus = new StatusInfo();

    }

    /**
     * Collects the project/module, key, parameter and type statuses into one array so updateStatus
     * weighs all four at once rather than only the field that changed.
     */
    private void doStatusUpdate() {
        IStatus[] status = new IStatus[] { projectModuleNameStatus, keyStatus,
                parameterStatus, typeStatus };
        updateStatus(status);
    }

    /**
     * Copies the key, parameter and class name only when they are non-empty, so null or "" leaves
     * a field as it was. It uses setTextWithoutUpdate so no listener fires and the statuses stay
     * untouched. The null-keys flag is always applied.
     */
    protected void initFromMessageResourcesConfig(
            MessageResourcesConfig theMessageResourcesConfig) {
        if (!Util.isNullOrEmpty(theMessageResourcesConfig.getKey()))
            key.setTextWithoutUpdate(theMessageResourcesConfig.getKey());
        if (!Util.isNullOrEmpty(theMessageResourcesConfig.getParameter()))
            parameter.setTextWithoutUpdate(theMessageResourcesConfig
                    .getParameter());
        if (!Util.isNullOrEmpty(theMessageResourcesConfig.getClassName()))
            type.setTextWithoutUpdate(theMessageResourcesConfig.getClassName());
        att.setSelection(0, theMessageResourcesConfig.getNull());
    }

    /**
     * The parameter has no button, so it takes nColumns - 1 cells and an empty cell fills the row;
     * with 4 columns that is 3 cells plus 1 spacer.
     */
    protected void createParameterControls(Composite composite, int nColumns) {
        parameter.doFillIntoGrid(composite, nColumns - 1);
        LayoutUtil.setWidthHint(parameter.getTextControl(null),
                getMaxFieldWidth(30));
        LayoutUtil.setHorizontalGrabbing(parameter.getTextControl(null));
        DialogField.createEmptySpace(composite);
    }

    /**
     * Fills only two cells whatever nColumns is.
     */
    protected void createAttControls(Composite composite, int nColumns) {
        att.doFillIntoGrid(composite, 2);
    }

    /**
     * The key fills the whole row, but its browse button is hidden, not removed, so the row keeps
     * the same cell count as the type row. The status starts as the default-resource text.
     */
    protected void createKeyControls(Composite composite, int nColumns) {
        key.doFillIntoGrid(composite, nColumns);
        key.setStatusWidthHint(Messages.label_message_resource_default.length());
        LayoutUtil
                .setWidthHint(key.getTextControl(null), getMaxFieldWidth(30));
        LayoutUtil.setHorizontalGrabbing(key.getTextControl(null));
        key.getChangeControl(null).setVisible(false);
        key.setStatus(Messages.label_message_resource_default);
    }

    /**
     * Unlike the key, the class-name button stays visible; pressing it reaches
     * typePageChangeControlPressed.
     */
    protected void createTypeControls(Composite composite, int nColumns) {
        type.doFillIntoGrid(composite, nColumns);
        type.setStatusWidthHint(Messages.label_message_resource_default.length());
        LayoutUtil
                .setWidthHint(type.getTextControl(null), getMaxFieldWidth(30));
        LayoutUtil.setHorizontalGrabbing(type.getTextControl(null));
        type.setStatus(Messages.label_message_resource_default);
    }

    /**
     * Sets the title from the Struts version, and the description from the version and the
     * create/edit mode. It then lays out a 4-column grid with the project/module row, a separator,
     * and the parameter, key, class and checkbox rows in that order. After that it fills the
     * fields in edit mode, focuses the parameter and attaches tooltips and help.
     */
    public void createControl(Composite parent) {
        String strutsVersion = Integer.toString(getStrutsVersion());
        setTitle(MessageFormat
                .format(
                        Messages.NewMessageResourcesWizardPage_dialog_title_struts_message_resource_declration,
                        strutsVersion));
        setDescription(MessageFormat
                .format(
                        Messages.NewMessageResourcesWizardPage_dialog_description_create_edit_message_resource,
                        isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit
                                : Messages.NewActionMultipageWizardPage_common_text_create,
                        strutsVersion));

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);

        int nColumns = 4;

        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;

        composite.setLayout(layout);

        createProjectModuleNameControls(composite, nColumns);
        createSeparator(composite, nColumns);

        createParameterControls(composite, nColumns);
        createKeyControls(composite, nColumns);
        createTypeControls(composite, nColumns);
        createAttControls(composite, nColumns);

        setControl(composite);

        // Runs after setControl, once the widgets of every field exist, so the copied values land
        // in real controls.
        if (isEditor()) {
            initFromMessageResourcesConfig(getMessageResourcesConfig());
        }
        parameter.setFocus();

        // Left incomplete here; completion follows from the status updates that field changes
        // trigger.
        setPageComplete(false);

        toolTip(PAGE_NAME, key, "key");
        toolTip(PAGE_NAME, parameter, "parameter");
        toolTip(PAGE_NAME, type, "type");

        toolTip(PAGE_NAME, att.getSelectionButton(0), "null");

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                "org.eclipse.jdt.ui.new_class_wizard_page_context");
    }

    public boolean isEditor() {
        if (getMessageResourcesConfig() != null)
            return true;
        return false;
    }

    public MessageResourcesConfig getMessageResourcesConfig() {
        return msgResourcesConfig;
    }

    public void init(IStructuredSelection iStructuredSelection) {
    }

    /**
     * Recomputes every status on each change. When the class name is blank, the result of
     * typeNameChanged is discarded for an empty StatusInfo and the label shows the
     * default-resource text, so a blank class is accepted; a non-blank one clears the label and
     * keeps the check result. The key follows the same rule.
     */
    protected void typePageDialogFieldChanged(DialogField field) {
        projectModuleNameStatus = projectModuleNameChanged();
        typeStatus = typeNameChanged(type, false);
        if ("".equals(type.getText())) {
            type.setStatus(Messages.label_message_resource_default);
            typeStatus = new StatusInfo();
        } else
            type.setStatus("");
        keyStatus = nameChanged(key);
        if ("".equals(key.getText())) {
            key.setStatus(Messages.label_message_resource_default);
            keyStatus = new StatusInfo();
        } else
            key.setStatus("");
        // The parameter is re-checked only when it is the field that changed; other changes keep
        // its last status.
        if (field == parameter)
            parameterStatus = nameChanged(parameter);

        doStatusUpdate();
    }

    protected void listAdapterSelectionChanged(DialogField field) {

    }

    /**
     * The project/module button opens the module chooser. The class button opens a type chooser,
     * where a cancel returning null leaves the text unchanged. A chosen type goes in with setText,
     * which does fire the listener, so the statuses are recomputed.
     */
    protected void typePageChangeControlPressed(DialogField field) {
        if (field == projectModuleName)
            chooseStrutsModuleRef(1);
        if (field == type) {
            IType choosed = chooseType();
            if (choosed != null)
                type.setText(choosed.getFullyQualifiedName());
        }
    }

    protected void typePageCustomButtonPressed(DialogField field, int index) {

    }

}
