/*
 * Collects the name, property (an inherited field), initial selection and ordered options of a
 * Struts select element for CreateStrutsListWizard. The options list has five buttons. Add and
 * edit open a StrutsOptionsDialog through dialogFieldCustomButtonPressed and store its result,
 * while remove, up and down are assigned by index to ListDialogField's own handling.
 * dialogFieldListSelectionChanged keeps edit enabled only for a single selection, starting from
 * the disabled state set in initializeDefaults. The list flag picks list or menu wording for the
 * title, description, page id and list label, and is passed to every options dialog.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.webdesigner3.Messages;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateStrutsListWizardPage extends StrutsWizardPage {

    private static final String PAGE_NAME = "CreateStrutsListWizardPage"; //$NON-NLS-1$

    private StringDialogField attributeName;
    private StringDialogField initialValue;
    private ListDialogField optionsList;
    /**
     * True for a multiple-selection list, false for a menu; fixed at construction.
     */
    private boolean list;
    
    public CreateStrutsListWizardPage( boolean list ) {
        super(PAGE_NAME, list ? Messages.CreateStrutsListWizardPage_name_struts_list 
                 : Messages.CreateStrutsListWizardPage_name_struts_menu, 
                list ? Messages.CreateStrutsListWizardPage_description_struts_list : Messages.CreateStrutsListWizardPage_description_struts_menu,
                list ? "wizard.list" : "wizard.combo"); //$NON-NLS-1$
        this.list = list;
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        if( field == optionsList ) {
            // Button 0 is Add: the dialog's result is appended to the end of the list, but only
            // when the dialog closes with OK.
            if( index == 0 ) {
                StrutsOptionsDialog dialog = new StrutsOptionsDialog(null, list);
                if( dialog.open() == Dialog.OK ) {
                    optionsList.addElement(dialog.getResult());
                }
            } else if( index == 1 ) {
                List selectedElements = optionsList.getSelectedElements();
                // Guards against a press with nothing selected, where get(0) would throw.
                if( selectedElements.size() > 0 ) {
                    Object element = selectedElements.get( 0 );
                    StrutsOptionsDialog dialog = new StrutsOptionsDialog(null, element, list);
                    if( dialog.open() == Dialog.OK ) {
                        optionsList.replaceElement(element, dialog.getResult());
                    }
                }
            }
        }  
    }
    
    protected void dialogFieldListSelectionChanged(DialogField field) {
        if( field == optionsList ) {
            // Edit handles one element at a time, so it is enabled for exactly one selection; zero
            // or several selections disable it.
            optionsList.enableButton(1, optionsList.getSelectedElements().size() == 1);
        }
    }
    
    public void createControl( Composite parent ) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: each text field puts its label in the first and stretches its text over
        // the other two, and the options list spans all three.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        attributeName = new StringDialogField();
        attributeName.setLabelText(Messages.CreateStrutsListWizardPage_label_attribute_name);
        attributeName.doFillIntoGrid(composite, 2);
        attributeName.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(attributeName.getTextControl(composite));
        ((GridData)attributeName.getTextControl(composite).getLayoutData()).horizontalSpan = 2;

        property = new StringDialogField();
        property.setLabelText(Messages.CreateStrutsListWizardPage_label_property);
        property.doFillIntoGrid(composite, 2);
        property.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(property.getTextControl(composite));
        ((GridData)property.getTextControl(composite).getLayoutData()).horizontalSpan = 2;
        
        initialValue = new StringDialogField();
        initialValue.setLabelText(Messages.CreateStrutsListWizardPage_label_initial_selection);
        initialValue.doFillIntoGrid(composite, 2);
        initialValue.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(initialValue.getTextControl(composite));
        ((GridData)initialValue.getTextControl(composite).getLayoutData()).horizontalSpan = 2;
        
        // Button labels in index order 0 to 4; dialogFieldCustomButtonPressed and the
        // set*ButtonIndex calls depend on these positions, so reordering them changes which action
        // each button runs. LabelProvider shows each entry by its toString.
        optionsList = new ListDialogField(getAdapter(), new String[] { 
                 // labels
                Messages.CreateStrutsListWizardPage_button_add, 
                Messages.CreateStrutsListWizardPage_button_edit, 
                Messages.CreateStrutsListWizardPage_button_remove, 
                Messages.CreateStrutsListWizardPage_button_up, 
                Messages.CreateStrutsListWizardPage_button_down }, new LabelProvider());
        // Remove, up and down are handled by ListDialogField itself, which leaves only add (0) and
        // edit (1) for the custom handler.
        optionsList.setRemoveButtonIndex(2);
        optionsList.setUpButtonIndex(3);
        optionsList.setDownButtonIndex(4);
        if( list ) {
            optionsList.setLabelText(Messages.CreateStrutsListWizardPage_label_list_items);
        } else {
            optionsList.setLabelText(Messages.CreateStrutsListWizardPage_label_manu_items);
        }
        optionsList.doFillIntoGrid(composite, 3);
        LayoutUtil.setHorizontalGrabbing(optionsList.getListControl(composite));

        // Must run after optionsList exists, since it disables the edit button.
        initializeDefaults();
        
        setControl(composite);
        IStatus status = validate();
        setPageComplete(status.isOK());
    }

    protected void initializeDefaults() {
        // Nothing is selected when the page opens, so edit starts disabled until exactly one
        // element is selected.
        optionsList.enableButton(1, false);
    }
    
    public String getAttributeName() {
        return attributeName.getText();
    }
    
    public String getInitialValue() {
        return initialValue.getText();
    }
    
    public List getOptions() {
        // Returns the entries in displayed order, which the wizard turns into option markup in
        // that same order.
        return optionsList.getElements();
    }

}
