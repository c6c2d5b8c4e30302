/*
 * Builds a two-column form of label and text pairs for a text input element's name, value, size
 * and maxlength attributes. createPart creates each text with its TextControlManager. refresh
 * reads each attribute from formInput into its text and binds the manager to a new manipulator for
 * that attribute, so edits go to the element currently shown.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TextfieldPropertiesFormPart extends GenericPropertiesFormPart {

    private Text textName;
    private Text textValue;
    private Text charWidth;
    private Text maxChars;
    private TextControlManager textNameTextManager;
    private TextControlManager textValueTextManager;
    private TextControlManager charWidthTextManager;
    private TextControlManager maxCharsTextManager;

    public String getTitle() {
        return Messages.TextfieldPropertiesFormPart_title;
    }

    /**
     * Name and value fill the row width, while the two numeric fields get a fixed 30-pixel hint.
     */
    public void createPart(Composite formBody, FormToolkit toolkit) {
        setupForm(2, formBody, toolkit);
        toolkit.createLabel(formBody, Messages.TextfieldPropertiesFormPart_label_name);
        textName = toolkit.createText(formBody, ""); //$NON-NLS-1$
        textName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        textNameTextManager = new TextControlManager(textName);
        toolkit.createLabel(formBody, Messages.TextfieldPropertiesFormPart_label_value);
        textValue = toolkit.createText(formBody, ""); //$NON-NLS-1$
        textValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        textValueTextManager = new TextControlManager(textValue);
        toolkit.createLabel(formBody, Messages.TextfieldPropertiesFormPart_label_width_in_chars);
        charWidth = toolkit.createText(formBody, ""); //$NON-NLS-1$
        GridData gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 30;
        charWidth.setLayoutData(gd);
        charWidthTextManager = new TextControlManager(charWidth);

        toolkit.createLabel(formBody, Messages.TextfieldPropertiesFormPart_label_max_chars);
        maxChars = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 30;
        maxChars.setLayoutData(gd);
        maxCharsTextManager = new TextControlManager(maxChars);

        toolkit.paintBordersFor(formBody);
    }

    /**
     * Each field gets a new XMLStringManipulator for its own attribute. Its value is shown first
     * and then the manipulator is handed to the text's manager, the same order used for all four
     * fields.
     */
    public void refresh() {
        XMLStringManipulator bean = new XMLStringManipulator(formInput,
                "name"); //$NON-NLS-1$
        textName.setText(bean.getValue());
        textNameTextManager.setXMLStringManipulator(bean);

        bean = new XMLStringManipulator(formInput, "value"); //$NON-NLS-1$
        textValue.setText(bean.getValue());
        textValueTextManager.setXMLStringManipulator(bean);

        // The "width in chars" field edits the "size" attribute, and max chars edits "maxlength".
        bean = new XMLStringManipulator(formInput, "size"); //$NON-NLS-1$
        charWidth.setText(bean.getValue());
        charWidthTextManager.setXMLStringManipulator(bean);

        bean = new XMLStringManipulator(formInput, "maxlength"); //$NON-NLS-1$
        maxChars.setText(bean.getValue());
        maxCharsTextManager.setXMLStringManipulator(bean);
    }
}
