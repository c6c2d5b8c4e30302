/*
 * Property form part for a Struts radio tag: a two-column form of four labelled text fields bound
 * to the name, idName, property and value attributes. createPart builds the fields and keeps their
 * managers, and refresh reloads each field from formInput through refreshText.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsRadioPropertiesFormPart extends
        GenericPropertiesFormPart {

    private WebdesignerFormPart.TextControlManager nameTextManager;

    private WebdesignerFormPart.TextControlManager idNameTextManager;

    private WebdesignerFormPart.TextControlManager propertyTextManager;

    private WebdesignerFormPart.TextControlManager valueTextManager;

    public String getTitle() {
        return Messages.StrutsRadioPropertiesFormPart_title;
    }

    public void createPart(Composite formBody, FormToolkit toolkit) {
        // Two columns, so each createTextField call fills one row with a label and its text
        // control.
        setupForm(2, formBody, toolkit);
        nameTextManager = createTextField(
                Messages.StrutsRadioPropertiesFormPart_label_attribute_name,
                formBody, toolkit);
        idNameTextManager = createTextField(
                Messages.StrutsRadioPropertiesFormPart_label_id_name,
                formBody, toolkit);
        propertyTextManager = createTextField(
                Messages.StrutsRadioPropertiesFormPart_label_property,
                formBody, toolkit);
        valueTextManager = createTextField(
                Messages.StrutsRadioPropertiesFormPart_label_value,
                formBody, toolkit);
        toolkit.paintBordersFor(formBody);
    }

    /**
     * Must run after createPart, since it fills the managers created there. Each call rereads one
     * attribute into its field.
     */
    public void refresh() {
        refreshText("name", nameTextManager); //$NON-NLS-1$
        refreshText("idName", idNameTextManager); //$NON-NLS-1$
        refreshText("property", propertyTextManager); //$NON-NLS-1$
        refreshText("value", valueTextManager); //$NON-NLS-1$
    }
}
