package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;

import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Page for one set-property entry (of a plug-in, data source, ...): a property name, unique in its list, and a value.
 */
public class SetPropertyDialogPage extends ConfigDialogPage {
    private StringDialogField property;
    private StringDialogField value;
    private SetPropertyConfig config;

    public SetPropertyDialogPage(SetPropertyConfig setPropertyConfig, ListDialogField fProperties, boolean editMode) {
        super((editMode ? Messages.dialog_title_update_property : Messages.dialog_title_create_property), setPropertyConfig, fProperties, editMode);
        this.config = setPropertyConfig;
        property = new StringDialogField();
        property.setDialogFieldListener(adapter);
        property.setLabelText(Messages.label_property);
        value = new StringDialogField();
        value.setDialogFieldListener(adapter);
        value.setLabelText(Messages.label_value);
    }

    public void createControl(Composite parent) {
        int nColumns = 3;
        Composite composite = super.createControl(parent, nColumns);
        property.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(property.getTextControl(null), getMaxFieldWidth());
        value.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(value.getTextControl(null), getMaxFieldWidth());
        property.setTextWithoutUpdate(getString(config.getProperty()));
        value.setTextWithoutUpdate(getString(config.getValue()));
        setControl(composite);
        getShell().setText(getTitle());
        property.setFocus();
    }

    /** 0 when the entry is fine, 1 when the property name is empty, 2 when another entry of the list has it. */
    static int validate(String name, ListDialogField list, int selectedIndex) {
        if (name.trim().length() == 0)
            return 1;
        for (int i = 0; list != null && i < list.getSize(); i++)
            if (i != selectedIndex && list.getElement(i) instanceof SetPropertyConfig
                    && name.trim().equals(((SetPropertyConfig) list.getElement(i)).getProperty()))
                return 2;
        return 0;
    }

    protected void typePageDialogFieldChanged(DialogField field) {
        int errorCode = validate(property.getText(), attributeList, selectedIndex);
        Button btn = getDialog().getOKButton();
        if (btn != null)
            btn.setEnabled(errorCode == 0);
        if (errorCode == 2)
            setMessage(Messages.FormPropertyDialogPage_dialog_error_message_property_exists, IMessageProvider.ERROR);
        else
            setMessage(null, IMessageProvider.NONE);
    }

    protected void typePageChangeControlPressed(DialogField field) {
    }

    protected void typePageCustomButtonPressed(DialogField field, int index) {
    }

    protected void listAdapterSelectionChanged(DialogField field) {
    }

    protected ConfigWriter getConfig() {
        if (config == null)
            config = new SetPropertyConfig();
        return config;
    }

    protected void update() {
        if (config == null)
            config = new SetPropertyConfig();
        config.setProperty(property.getText().trim());
        config.setValue(value.getText());
    }
}
