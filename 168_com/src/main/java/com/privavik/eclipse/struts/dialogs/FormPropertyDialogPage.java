/*
 * Dialog page for one form property: name, Java type with a browse button, and a combo for the JSP
 * input kind, separated by a spacer row. createControl loads the FormPropertyConfig, locks name
 * and type when setEditMode(true) was called, and fills in defaults. Each field change validates
 * name and type against the other properties in attributeList, updates the OK button and maps
 * error codes 2, 3 and 4 to their messages. update writes the three values back into the config.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.FormPropertyConfig;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FormPropertyDialogPage extends ConfigDialogPage{
        
    private StringDialogField name;
    private StringButtonDialogField type;
    private StringDialogField initial;
    private ComboDialogField input;
    
    /**
     * Set only through setEditMode and separate from the base editMode; when true, the name and
     * type fields are disabled.
     */
    private boolean isEditMode;    
    
    private FormPropertyConfig config = null;
    
    public FormPropertyDialogPage(FormPropertyConfig propertyConfig, ListDialogField fProperties, boolean editMode) {
        super((editMode ? Messages.dialog_title_update_property : Messages.dialog_title_create_property ), propertyConfig, fProperties, editMode);
        setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor("5"));                   //$NON-NLS-1$
        
        this.config = propertyConfig;
        name = new StringDialogField();
        name.setDialogFieldListener(adapter);
        name.setLabelText(Messages.common_label_name);
        
        type = new StringButtonDialogField(adapter);
        type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.common_label_type);
        type.setButtonLabel(Messages.common_button_browse);                
        
        // DROP_DOWN lets the user type a value that is not in the list; the first item, "text", is
        // the starting value.
        input = new ComboDialogField(SWT.DROP_DOWN);
        input.setItems(new String[] { "text", "textarea", "password", "checkbox", "select", "radio", "file", "hidden" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        input.setTextWithoutUpdate(input.getItems()[0]);
        input.setLabelText(Messages.label_JSP_input_type);
        input.setDialogFieldListener(adapter);
        
        // Replaces the index the base constructor chose, so it comes from the list lookup in both
        // edit and create mode.
        this.selectedIndex = fProperties.getIndexOfElement(propertyConfig);
    }

    protected void createNameControls(Composite composite, int nColumns) {
        name.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());
    }        
    
    protected void createTypeControls(Composite composite, int nColumns) {
        type.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());        
    }        
    
    protected void createInputControls(Composite composite, int nColumns) {
        // Like the name row, three columns plus an empty cell; the combo is narrower, 20
        // characters.
        input.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(input.getComboControl(null), getMaxFieldWidth(20));        
    }    
    
    public void createControl(Composite parent){
        int nColumns = 4;
        
        Composite composite = super.createControl(parent, nColumns);
                
        createNameControls(composite, nColumns);
        createTypeControls(composite, nColumns);
        
        createSeparator(composite, nColumns);
        
        createInputControls(composite, nColumns);
        
        //all controls were created, 
        //populate input values
        name.setTextWithoutUpdate(getString(config.getName()));                
        // Name and type are disabled when editing is flagged, so only the input kind can change.
        name.setEnabled(!isEditMode());                        
        type.setTextWithoutUpdate(getString(config.getType()));
        type.setEnabled(!isEditMode());        
        // An empty type defaults to java.lang.String; setText fires the listener, so validation
        // runs here, which needs the dialog already set and the message widgets from
        // super.createControl.
        if ("".equals(type.getText())){                  //$NON-NLS-1$
            type.setText("java.lang.String");               //$NON-NLS-1$
        }
        input.setTextWithoutUpdate(getString(config.getInput()));
        // An empty input kind defaults to "text", again through setText so validation runs.
        if ("".equals(input.getText())){                  //$NON-NLS-1$
            input.setText("text");               //$NON-NLS-1$            
        }
        setControl(composite);
        getShell().setText(getTitle());            
        
        name.setFocus();
    }

    protected void listAdapterSelectionChanged(DialogField field) {                
    }

    protected void typePageChangeControlPressed(DialogField field){
        if (field == type){
            IType choosed = chooseType();
            if(choosed != null){
                type.setText(choosed.getFullyQualifiedName());
            }                    
        }
                
    }

    protected void typePageCustomButtonPressed(DialogField field, int index){                
    }        
    
    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.struts.dialogs.ConfigDialogPage#typePageDialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
     */
    protected void typePageDialogFieldChanged(DialogField field) {        
        // Only name and type are validated; the input kind is not passed, so a combo change
        // revalidates the same two values.
        int errorCode = config.validate(name.getText(), type.getText(), attributeList, selectedIndex);
        
        Button btn = getDialog().getOKButton();
        if (btn != null){        
            btn.setEnabled(!config.isError());
        }
                
        // Codes 2, 3 and 4 each get their own error message; any other code clears it.
        if (errorCode == 2){            
            setMessage(Messages.FormPropertyDialogPage_dialog_error_message_property_exists, IMessageProvider.ERROR);
        } else if (errorCode == 3){
            setMessage(Messages.FormPropertyDialogPage_dialog_error_message_property_not_javaidentifier, IMessageProvider.ERROR);
        } else if (errorCode == 4){
            setMessage(Messages.FormPropertyDialogPage_dialog_error_message_property_begin_lowercase, IMessageProvider.ERROR);
        } else {
            setMessage(null, IMessageProvider.NONE);
        }
    }        

    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.dialogs.ConfigDialogPage#getConfig()
     */
    protected ConfigWriter getConfig() {
        if (config == null)
            config = new FormPropertyConfig();
        return config;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.dialogs.ConfigDialogPage#update()
     */
    protected void update() {
        // Unlike getConfig, this creates no config, so it needs the one given to the constructor.
        config.setName(name.getText());
        config.setType(type.getText());
        config.setInput(input.getText());
    }
    
    /**
     * @return the isEditMode
     */
    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * @param theB the isEditMode to set theB.
     */
    public void setEditMode(boolean theB) {
        this.isEditMode = theB;
    }
}
