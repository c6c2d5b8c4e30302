/*
 * Dialog page for one exception entry, with fields for type, key and path; type and path have
 * browse buttons. Every edit of a field calls typePageDialogFieldChanged, which validates the
 * three values against the other entries in attributeList. It enables OK only when the entry
 * reports no error, and shows an error message when validate returns 2. update copies the field
 * text into the ExceptionConfig.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ExceptionDialogPage extends ConfigDialogPage{
        
    private StringButtonDialogField type;
    private StringDialogField key;
    private StringButtonDialogField path;
    
    /**
     * Entry shown and edited; createControl reads it, so it must be non-null by then.
     */
    private ExceptionConfig config = null;
    
    public ExceptionDialogPage(ExceptionConfig exceptionConfig, ListDialogField fProperties, boolean editMode) {
        super((editMode ? Messages.dialog_title_edit_struts_exception : Messages.dialog_title_new_struts_exception), exceptionConfig, fProperties, editMode);
        setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor("7"));                   //$NON-NLS-1$
        
        this.config = exceptionConfig;
        
        // The adapter is both button handler and change listener, so browsing and typing both go
        // through the base class hooks.
        type = new StringButtonDialogField(adapter);
        type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.label_exception_type);
        type.setButtonLabel(Messages.common_button_browse);                
        
        key = new StringDialogField();
        key.setDialogFieldListener(adapter);
        key.setLabelText(Messages.label_exception_key);
        
        path = new StringButtonDialogField(adapter);
        path.setDialogFieldListener(adapter);
        path.setLabelText(Messages.label_exception_path);
        path.setButtonLabel(Messages.common_button_browse);
    }

    protected void createTypeControls(Composite composite, int nColumns) {
        type.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());        
    }        
    
    protected void createKeyControls(Composite composite, int nColumns) {
        // Key has no button, so its label and text take three of the four columns and an empty
        // cell fills the fourth, keeping it aligned with the rows that have buttons.
        key.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(key.getTextControl(null), getMaxFieldWidth());
    }    
    
    protected void createPathControls(Composite composite, int nColumns) {
        path.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());        
    }
        
    public void createControl(Composite parent){
        int nColumns = 4;
        
        Composite composite = super.createControl(parent, nColumns);
                
        createTypeControls(composite, nColumns);
        createKeyControls(composite, nColumns);
        createPathControls(composite, nColumns);        
                
        //all controls were created, 
        //populate input values
        type.setTextWithoutUpdate(getString(config.getType()));        
        key.setTextWithoutUpdate(getString(config.getKey()));
        path.setTextWithoutUpdate(getString(config.getPath()));
        
        setControl(composite);
        // The shell title follows the page title, which the constructor chose by edit mode.
        getShell().setText(getTitle());
        
        type.setFocus();
    }

    protected void listAdapterSelectionChanged(DialogField field) {
    }

    /**
     * Type browsing fills in the fully qualified name of the chosen type; path browsing uses
     * EditorUtils.browseWebApp on the selected project. A cancelled choice leaves the field as it
     * was.
     */
    protected void typePageChangeControlPressed(DialogField field){
        if (field == type){
            IType choosed = chooseType();
            if(choosed != null){
                // setText, unlike setTextWithoutUpdate, fires the listener, so the new value is
                // validated at once.
                type.setText(choosed.getFullyQualifiedName());
            }                    
        }
        if (field == path){
            String choosed = EditorUtils.browseWebApp(ProjectEclipseUtils.getSelectedProject(), 0);
            if (choosed != null){
                path.setText(choosed);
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
        // All three current values are validated together on any field change, along with the list
        // and this entry's index; the returned code picks the message, while config.isError drives
        // the OK button.
        int errorCode = config.validate(type.getText(), key.getText(), path.getText(), attributeList, selectedIndex);
        
        // Needs setDialog to have been called; the button itself may still be null if the dialog
        // has not created it.
        Button btn = getDialog().getOKButton();
        if (btn != null){        
            btn.setEnabled(!config.isError());
        }
                
        // Only code 2 has a message here; any other code clears it, though OK stays disabled
        // whenever isError is true.
        if (errorCode == 2){
            setMessage(Messages.ExceptionDialogPage_dialog_error_message_exception_title_exists, IMessageProvider.ERROR);
        } else {      
            setMessage(null, IMessageProvider.NONE);
        }         
    }        

    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.dialogs.ConfigDialogPage#getConfig()
     */
    protected ConfigWriter getConfig() {
        // Creates an empty entry on demand so callers always get a non-null object.
        if (config == null)
            config = new ExceptionConfig();
        return config;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.struts.dialogs.ConfigDialogPage#update()
     */
    protected void update() {
        if (config == null)
            config = new ExceptionConfig();
        
        // Field text is stored as typed, so an empty field becomes an empty string, not null.
        config.setType(type.getText());
        config.setKey(key.getText());
        config.setPath(path.getText());
    }
}
