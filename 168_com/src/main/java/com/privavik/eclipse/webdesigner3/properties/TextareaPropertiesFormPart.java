/*
 * Builds a three-column form for a textarea element's name, rows, cols and wrap attributes.
 * createPart lays out the controls, and refresh reloads the attribute values from formInput. Each
 * text field is rebound to a new manipulator for its attribute, and the wrap combo's selection is
 * reset.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.ComboConstants;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TextareaPropertiesFormPart extends GenericPropertiesFormPart {

    private Text areaName;
    private Text rows;
    private Text columns;
    private TextControlManager areaNameTextManager;
    private TextControlManager rowsTextManager;
    private TextControlManager columnsTextManager;
    private ComboPartControlManager wrapComboManager;

    public String getTitle() {
        return Messages.TextareaPropertiesFormPart_title;
    }

    /**
     * Three cells per row: name spans the last two. The rows and columns texts each add one empty
     * cell to finish their row, and the wrap combo comes from the base class's createComboField.
     */
    public void createPart(Composite formBody, FormToolkit toolkit) {
        setupForm(3, formBody, toolkit);
        toolkit.createLabel(formBody, Messages.TextareaPropertiesFormPart_label_name);
        areaName = toolkit.createText(formBody, ""); //$NON-NLS-1$
        areaNameTextManager = new TextControlManager(areaName);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        areaName.setLayoutData(gridData);
        toolkit.createLabel(formBody, Messages.TextareaPropertiesFormPart_label_rows);
        rows = toolkit.createText(formBody, ""); //$NON-NLS-1$
        rowsTextManager = new TextControlManager(rows);

        DialogField.createEmptySpace(formBody);
        toolkit.createLabel(formBody, Messages.TextareaPropertiesFormPart_label_columns);
        columns = toolkit.createText(formBody, ""); //$NON-NLS-1$
        columnsTextManager = new TextControlManager(columns);

        DialogField.createEmptySpace(formBody);

        // The manager maps the combo index shown from uiWrapSettings to the entry at the same
        // index in htmlWrapSettings for the "wrap" attribute, so the two arrays must stay
        // parallel.
        wrapComboManager = new ComboPartControlManager("wrap", ComboConstants.htmlWrapSettings); //$NON-NLS-1$
        createComboField(Messages.TextareaPropertiesFormPart_combo_wrap, ComboConstants.uiWrapSettings, wrapComboManager, formBody, toolkit);

        toolkit.paintBordersFor(formBody);
    }

    public void refresh() {
        XMLStringManipulator bean = new XMLStringManipulator(formInput,
                "name"); //$NON-NLS-1$
        areaName.setText(bean.getValue());
        areaNameTextManager.setXMLStringManipulator(bean);

        // The displayed field is "rows", but the attribute read and written for columns below is
        // "cols".
        bean = new XMLStringManipulator(formInput, "rows"); //$NON-NLS-1$
        rows.setText(bean.getValue());
        rowsTextManager.setXMLStringManipulator(bean);

        bean = new XMLStringManipulator(formInput, "cols"); //$NON-NLS-1$
        columns.setText(bean.getValue());
        columnsTextManager.setXMLStringManipulator(bean);
        // Case-insensitive lookup of the stored wrap value; it gives -1 when the attribute is
        // missing or its value is not in htmlWrapSettings.
        int index = PropertiesUtil.getItemIndex(
                ComboConstants.htmlWrapSettings,
                (String) formInput.getPropertyValue("wrap")); //$NON-NLS-1$
        wrapComboManager.initialSelect(index);
    }
}
