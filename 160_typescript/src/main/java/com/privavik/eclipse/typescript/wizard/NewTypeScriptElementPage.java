/*
 * Builds the single wizard page, with fields for source folder, type name and file name, each
 * bound to the matching data model property. Typing in a field updates the model through
 * synchHelper, which triggers the provider's file-name derivation and its validation of the listed
 * properties. The Browse button lets the user pick a workspace container and writes its path into
 * the source folder field.
 */
package com.privavik.eclipse.typescript.wizard;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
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
    
    private Text containerText;
    
    public NewTypeScriptElementPage( IDataModel model, String pageName, String description ) {
        super( model, pageName );
        setTitle( pageName );
        setDescription( description );
    }

    @Override
    protected String[] getValidationPropertyNames() {
        // TEMPLATE_NAME is set by the wizard, not the user, so it is left out of page validation.
        return new String[] { LOCATION, TYPE_NAME, FILE_NAME };
    }
    
    @Override
    protected Composite createTopLevelComposite( Composite parent ) {
        Composite container = new Composite( parent, SWT.NONE );
        // Three columns: the first row holds label, text and Browse button, and the other texts
        // span two columns so the rows line up.
        container.setLayout( new GridLayout(3, false) );
        containerText = createText(container, "&Source folder:", LOCATION, 1);
        Button button = new Button( container, SWT.PUSH );
        button.setText( "Browse..." );
        button.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleBrowse();
            }
        });
        
        Text typeNameText = createText(container, "&Name:", TYPE_NAME, 2);
        // When the wizard has already filled the source folder from the selection, focus goes
        // straight to the name field.
        if (!getDataModel().getStringProperty(LOCATION).isEmpty()) {
            typeNameText.setFocus();
        }
        
        createText(container, "&File name:", FILE_NAME, 2);

        return container;
    }
    
    @Override
    protected boolean showValidationErrorsOnEnter() {
        return true;
    }
    
    private Text createText(Composite container, String label, String propertyName, int span) {
        Label targetLabel = new Label(container, SWT.NONE);
        targetLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        targetLabel.setText(label);
        Text text = new Text( container, SWT.BORDER );
        text.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, span, 1) );
        // Binds the text to the named property, so edits update the model and model changes
        // refresh the text.
        synchHelper.synchText( text, propertyName, null );
        return text;
    }
    
    private void handleBrowse() {
      ContainerSelectionDialog dialog = new ContainerSelectionDialog(
          getShell(), ResourcesPlugin.getWorkspace().getRoot(), false,
          "Select a source folder:");
      if (dialog.open() == ContainerSelectionDialog.OK) {
        Object[] result = dialog.getResult();
        if (result.length == 1) {
          // Setting the text is enough, since the binding copies it into LOCATION; the dialog
          // returns paths, and only a single selection is used.
          containerText.setText(((Path)result[0]).toString());
        }
      }
    }

}
