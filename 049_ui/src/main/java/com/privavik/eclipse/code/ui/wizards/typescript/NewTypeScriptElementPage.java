/*
 * Builds the single wizard page: a three-column grid with the source folder field and a Browse
 * button, then the name and file name fields. Each text field is bound to its model property
 * through synchHelper, so typing updates the model and model changes, such as the derived default
 * file name, appear in the fields. Validation of the listed properties drives the page's error
 * messages.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

public class NewTypeScriptElementPage extends DataModelWizardPage implements INewTypeScriptElementModelProperties {
    
    /**
     * Kept so handleBrowse can write the chosen folder into the field, which the binding then
     * pushes into LOCATION.
     */
    private Text containerText;

    public NewTypeScriptElementPage(IDataModel pageModel, String title, String description) {
        super(pageModel, title);
        setTitle(title);
        setDescription(description);
    }

    @Override
    protected String[] getValidationPropertyNames() {
        // Properties checked through the model provider's validate for this page; TEMPLATE_NAME is
        // set by the wizard and is not checked here.
        return new String[] { LOCATION, TYPE_NAME, FILE_NAME };
    }
    
    @Override
    protected boolean showValidationErrorsOnEnter() {
        return true;
    }

    @Override
    protected Composite createTopLevelComposite(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Three columns: label, field and button on the folder row; on the other rows the field
        // spans two columns to line up with the folder field and button.
        container.setLayout( new GridLayout(3, false) );
        
        containerText = createText(container, "&Source folder:", LOCATION, 1);
        Button button = new Button( container, SWT.PUSH );
        button.setText( "Browse..." ); //$NON-NLS-1$
        button.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                handleBrowse();
            }
        } );
        
        Text typeNameText = createText(container, "&Name:", TYPE_NAME, 2);
        // When init already filled the folder from the selection, focus starts on the name field.
        if(! getDataModel().getStringProperty(LOCATION).isEmpty()) {
            typeNameText.setFocus();
        }
        createText(container, "&File name:", FILE_NAME, 2);
        return container;
    }

    private Text createText(Composite container, String label, String propertyName, int span) {
        Label targetLabel = new Label(container, SWT.NONE);
        targetLabel.setLayoutData( new GridData(SWT.LEFT,SWT.CENTER, false, false) );
        targetLabel.setText( label );
        Text text = new Text( container, SWT.BORDER );
        text.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1) );
        synchHelper.synchText(text, propertyName, null);
        return text;
    }
    
    /**
     * The dialog returns workspace paths such as /proj/src; only a single selection is used, and
     * nothing changes on cancel.
     */
    private void handleBrowse() {
        ContainerSelectionDialog dialog =
            new ContainerSelectionDialog(
                getShell(),
                ResourcesPlugin.getWorkspace().getRoot(),
                false,
                "Select a source folder:"); //$NON-NLS-1$
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if (result.length == 1) {
                containerText.setText(((Path) result[0]).toString());
            }
        }
    }
}
