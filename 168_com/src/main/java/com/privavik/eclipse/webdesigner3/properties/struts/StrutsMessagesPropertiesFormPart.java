/*
 * Property form part for a Struts messages tag. A two-column form binds id, bean name and property
 * text fields to the attributes of the same names, and a checkbox to the message attribute.
 * refresh loads all four from formInput, while the checkbox writes back through its own selection
 * listener.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsMessagesPropertiesFormPart extends
        GenericPropertiesFormPart {

    private WebdesignerFormPart.TextControlManager nameTextManager;

    private WebdesignerFormPart.TextControlManager propertyTextManager;

    private WebdesignerFormPart.TextControlManager idTextManager;

    private Button message;

    public String getTitle() {
        return Messages.StrutsMessagesPropertiesFormPart_title;
    }

    public void createPart(Composite formBody, FormToolkit toolkit) {
        // Two columns: each createTextField row is a label and a text control, and the message
        // label and checkbox form the last row.
        setupForm(2, formBody, toolkit);
        idTextManager = createTextField(
                Messages.StrutsMessagesPropertiesFormPart_label_id, formBody,
                toolkit);
        nameTextManager = createTextField(
                Messages.StrutsMessagesPropertiesFormPart_label_bean_name,
                formBody, toolkit);
        propertyTextManager = createTextField(
                Messages.StrutsMessagesPropertiesFormPart_label_property,
                formBody, toolkit);
        toolkit.createLabel(formBody,
                Messages.StrutsMessagesPropertiesFormPart_label_message);
        message = toolkit.createButton(formBody, "", SWT.CHECK); //$NON-NLS-1$
        // Registered only as a selection listener, so each click writes the attribute at once.
        message.addSelectionListener(new StrutsMessagesCheckboxControlManager(
                "message", message)); //$NON-NLS-1$
        
        toolkit.paintBordersFor(formBody);
    }

    public void refresh() {
        refreshText("id", idTextManager); //$NON-NLS-1$
        refreshText("name", nameTextManager); //$NON-NLS-1$
        refreshText("property", propertyTextManager); //$NON-NLS-1$
        // Boolean.valueOf gives false for a missing attribute or any string other than "true"
        // (case ignored), so the box then starts unchecked.
        message.setSelection(Boolean
                .valueOf((String) formInput.getPropertyValue("message"))); //$NON-NLS-1$
    }

    class StrutsMessagesCheckboxControlManager extends
            WebdesignerFormPart.CheckboxControlManager {

        public StrutsMessagesCheckboxControlManager(String property, Button part) {
            super(property, part);
        }
        /**
         * Always writes an explicit "true" or "false" rather than removing the attribute, so after
         * any click the attribute is present.
         */
        public void widgetSelected(SelectionEvent e) {
            if (button.getSelection())
                formInput.setPropertyValue(property, "true"); //$NON-NLS-1$
            else
                formInput.setPropertyValue(property, "false"); //$NON-NLS-1$
        }
    }
}
