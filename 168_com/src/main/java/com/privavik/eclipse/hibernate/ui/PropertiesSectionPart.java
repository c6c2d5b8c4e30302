/*
 * Shows the property entries of a Hibernate configuration as a table section and lets the user
 * add, edit and remove them. PropertiesProvider feeds the table: getElements takes the values of
 * the configuration's property map, and getText casts each one to a DOM Node and renders its name
 * attribute and first child as "name - value". Adding and editing both go through the modal
 * PropertyDialog, whose OK button is disabled while either the key combo or the value field is
 * empty. The dialog copies its results into fields on OK, and they are read back after open
 * returns. Every change is written to the object returned by getConfiguration, not to the table
 * widget.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Node;

public class PropertiesSectionPart extends TableSectionPart{
    
    /**
     * Collects one key and one value. The key can be picked from the names listed for the project
     * or typed in. The two-argument constructor opens it empty.
     */
    public static class PropertyDialog extends TitleAreaDialog {
        /**
         * Package-private so the static nested listeners below can read the current texts.
         */
        Combo _keyCombo;
        Text _valueText;
        /**
         * These hold the initial values shown on open and are replaced by the entered text only on
         * OK. On cancel they keep the initial values, which are null for a new property.
         */
        private String _propertyKey;
        private String _propertyValue;
        private IProject _project;
        
        public PropertyDialog(Shell parentShell, IProject project) {
            this(parentShell, project, null, null);
        }
        
        public PropertyDialog(Shell parentShell, IProject project, String key, String value){
            super(parentShell);
            _propertyKey = key;
            _project = project;
            _propertyValue = value;
        }
        
        public String getPropertyKey() {
            return _propertyKey;
        }
        
        public String getPropertyValue() {
            return _propertyValue;
        }
        
        /**
         * The widgets are read before super.okPressed closes the dialog, because the getters are
         * called after open returns, when the widgets are already disposed.
         */
        protected void okPressed() {
            _propertyKey = _keyCombo.getText();
            _propertyValue = _valueText.getText();
            super.okPressed();
        }
        
        /**
         * JFace runs this after createDialogArea, so both fields exist here. A dialog prefilled by
         * editItem starts with OK enabled; an empty one starts with it disabled.
         */
        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            getButton(IDialogConstants.OK_ID).setEnabled(!Util.isNullOrEmpty(_keyCombo.getText()) && !Util.isNullOrEmpty(_valueText.getText()));
        }
        
        protected Control createDialogArea(Composite parent) {
            
            setTitleImage(HibernateCore.getDefault().getImage("property.wizban_image"));
            getShell().setText(Messages.PropertiesSectionPart_dialog_title_hibernate_properties_wizard);
            
            // create dialog area
            final int nColumns = 2;          
            Composite control = new Composite(parent, SWT.NONE);
            // FILL_BOTH lets the two-column grid grow with the dialog. Each row below is a label
            // in the first column and a field filling the second.
            GridData gd = new GridData(GridData.FILL_BOTH);

            gd.horizontalSpan = 1;
            control.setLayoutData(gd);
            GridLayout layout = new GridLayout(nColumns, false);
            control.setLayout(layout);
            
            Label keyLabel = new Label(control, SWT.NONE);
            keyLabel.setText(Messages.PropertiesSectionPart_label_property);
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.horizontalSpan = 1;
            keyLabel.setLayoutData(gd);
            
            _keyCombo = new Combo(control, SWT.FLAT);
            _keyCombo.setItems(HibernateUtils.getHibernateProperties(_project));
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 1;
            _keyCombo.setLayoutData(gd);
            // The combo is prefilled before its modify listener is attached, so this setText
            // cannot reach a listener that calls getButton(OK_ID) before the button bar exists.
            setupKeyCombo();
            // Selection and modify events both recompute the OK state from the current texts of
            // both fields.
            _keyCombo.addSelectionListener(new KeyComboSelectionListener(this));
            _keyCombo.addModifyListener(new KeyComboModifyListener(this));
            
            Label valueLabel = new Label(control, SWT.NONE);
            valueLabel.setText(Messages.PropertiesSectionPart_label_value);
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.horizontalSpan = 1;
            valueLabel.setLayoutData(gd);
            
            _valueText = new Text(control, SWT.BORDER | SWT.SINGLE);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 1;
            _valueText.setLayoutData(gd);
            // Prefilled before the listener is added, for the same reason as the key combo.
            setupValueText();
            _valueText.addModifyListener(new ValueTextModifyListener(this));
            return control;
        }
        
        private void setupKeyCombo() {
            if (_propertyKey != null) {
                _keyCombo.setText(_propertyKey);
            }
        }
        
        private void setupValueText() {
            if (_propertyValue != null) {
                _valueText.setText(_propertyValue);
            }
        }

        // OK is enabled only while both the key and the value are filled in
        static final class KeyComboSelectionListener implements SelectionListener {
            final PropertyDialog dialog;
            KeyComboSelectionListener(PropertyDialog dialog) {
                this.dialog = dialog;
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
                enableOkButton();
            }
            
            public void widgetSelected(SelectionEvent e) {
                enableOkButton();
            }
            
            private void enableOkButton() {
                if(Util.isNullOrEmpty(this.dialog._keyCombo.getText())) {
                    this.dialog.getButton(IDialogConstants.OK_ID).setEnabled(false);
                } else {
                    this.dialog.getButton(IDialogConstants.OK_ID).setEnabled(!Util.isNullOrEmpty(this.dialog._valueText.getText()));
                }
            }
        }

        static final class KeyComboModifyListener implements ModifyListener {
            final PropertyDialog dialog;
            KeyComboModifyListener(PropertyDialog dialog) {
                this.dialog = dialog;
            }
            public void modifyText(ModifyEvent e) {
                // An empty key always disables OK. Otherwise OK follows whether the value is
                // non-empty, mirroring the value listener.
                if(Util.isNullOrEmpty(dialog._keyCombo.getText())) {
                    dialog.getButton(IDialogConstants.OK_ID).setEnabled(false);
                } else {
                    dialog.getButton(IDialogConstants.OK_ID).setEnabled(!Util.isNullOrEmpty(dialog._valueText.getText()));
                }
            }
        }

        static final class ValueTextModifyListener implements ModifyListener {
            final PropertyDialog dialog;
            ValueTextModifyListener(PropertyDialog dialog) {
                this.dialog = dialog;
            }
            public void modifyText(ModifyEvent e) {
                if(Util.isNullOrEmpty(dialog._valueText.getText())) {
                    dialog.getButton(IDialogConstants.OK_ID).setEnabled(false);
                } else {
                    dialog.getButton(IDialogConstants.OK_ID).setEnabled(!Util.isNullOrEmpty(dialog._keyCombo.getText()));
                }
            }
        }
    }
    
    /**
     * One instance serves as both content and label provider. getText writes the error flag and
     * getImage reads it, so the icon reflects the element most recently passed to getText.
     */
    class PropertiesProvider extends LabelProvider implements
            IStructuredContentProvider {
        private boolean error;

        public String getText(Object element) {
            error = false;
            String key = Messages.MappingsSectionPart_common_text_unknown;
            String value = Messages.MappingsSectionPart_common_text_unknown;

            // A null element renders as the unknown text on both sides and leaves error false.
            if (element != null) {
                Node property = (Node) element;
                Node name = property.getAttributes().getNamedItem("name"); //$NON-NLS-1$
                if (name != null) {
                    key = name.getNodeValue();
                } else {
                    error = true;
                }

                // Only the first child is read, so the value is the node value of whatever comes
                // first inside the element.
                Node body = property.getFirstChild();
                if (body != null) {
                    value = body.getNodeValue();
                }
            }

            // Both parts start as the unknown text and are replaced only when found. A node with
            // name="show_sql" and a text child "true" gives "show_sql - true". Without a name
            // attribute the key part stays the unknown text and getImage returns the error icon.
            return key + " - " + value; //$NON-NLS-1$
        }

        public Image getImage(Object element) {
            if(error) {
                return HibernateCore.getDefault().getImage("error_image"); //$NON-NLS-1$
            }
            
            return HibernateCore.getDefault().getImage("java_hibernate_property_image"); //$NON-NLS-1$
        }

        /**
         * Ignores inputElement and reads the configuration's property map on every call, in that
         * map's value order.
         */
        public Object[] getElements(Object inputElement) {
            return getConfiguration().getProperties().values().toArray();
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // nothing
        }
    }

    /**
     * The same PropertiesProvider instance is installed as both content and label provider, which
     * the shared error flag depends on.
     */
    public PropertiesSectionPart(HibernateConfigFormPage page, Composite parent) {
        super(page, parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE);

        createClient(getSection(), page.getManagedForm().getToolkit());

        PropertiesProvider provider = new PropertiesProvider();
        getViewer().setContentProvider(provider);
        getViewer().setLabelProvider(provider);
    }

    public String getText() {
        return Messages.PropertiesSectionPart_text_properties;
    }

    public String getDescription() {
        return Messages.PropertiesSectionPart_description_specify_additional_properties;
    }

    /**
     * dialog.create() must come before setTitle and setMessage, because the title area widgets
     * exist only once the dialog is created. open then blocks until OK or Cancel, and Cancel
     * leaves the configuration untouched.
     */
    protected void addItem() {
        PropertyDialog dialog = new PropertyDialog(getViewer().getControl().getShell(), getPage().getProject());
        dialog.create();
        dialog.setTitle(Messages.PropertiesSectionPart_dialog_title_hibernate_configuration_property);
        dialog.setMessage(Messages.PropertiesSectionPart_dialog_message_new_configuration_property);
        
        int status=dialog.open();
        if(status==Window.OK) {
            getConfiguration().createProperty(dialog.getPropertyKey(),dialog.getPropertyValue());
        }
    }

    /**
     * The dialog is seeded with the item's current key and value. An unchanged key only updates
     * the value in place. A changed key, or an item whose key was null, becomes a new property
     * followed by removal of the old one: renaming show_sql to format_sql creates format_sql with
     * the entered value, then removes the show_sql entry.
     */
    protected void editItem(Object item) {
        String key = getConfiguration().getPropertyKey(item);
        String value = getConfiguration().getPropertyValue(item);
        PropertyDialog dialog = new PropertyDialog(getViewer().getControl().getShell(), getPage().getProject(), key, value);
        dialog.create();
        dialog.setTitle(Messages.PropertiesSectionPart_dialog_title_hibernate_configuration_property);
        dialog.setMessage(Messages.PropertiesSectionPart_dialog_message_edit_configuration_property);
        int status = dialog.open();
        if(status == Window.OK) {
            if(key != null && key.equals(dialog.getPropertyKey())) {
                getConfiguration().updateProperty(item, dialog.getPropertyValue());
            } else {
                getConfiguration().createProperty(dialog.getPropertyKey(), dialog.getPropertyValue());
                getConfiguration().removeProperty(item);
            }
        }
    }

    protected void removeItem(Object item) {
        getConfiguration().removeProperty(item);
    }
}
