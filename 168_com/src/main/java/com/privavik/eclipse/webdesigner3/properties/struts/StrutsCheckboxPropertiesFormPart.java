/*
 * Builds the properties page for a Struts checkbox, with text fields for the name, property and
 * value attributes and a check button that switches the element between a checkbox and a multibox.
 * That choice is stored in the element's local name, not in an attribute. So refresh reads it from
 * checkboxElement, and the button's listener replaces the element. setElement must be called
 * before refresh or before the button is toggled.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.IElementEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StrutsCheckboxPropertiesFormPart extends GenericPropertiesFormPart implements IElementEditor {

	private TextControlManager nameTextManager;
	private TextControlManager propertyTextManager;
	private TextControlManager valueTextManager;
	private Button multibox;
	private Element checkboxElement;
	
	@Override
	public String getTitle() {
		return Messages.StrutsCheckboxPropertiesFormPart_title;
	}

	@Override
	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);
		nameTextManager = createTextField(Messages.StrutsCheckboxPropertiesFormPart_label_attribute_name, formBody, toolkit);
		propertyTextManager = createTextField(Messages.StrutsCheckboxPropertiesFormPart_label_property, formBody, toolkit);
		valueTextManager = createTextField(Messages.StrutsCheckboxPropertiesFormPart_label_value, formBody, toolkit);

		toolkit.createLabel(formBody, Messages.StrutsCheckboxPropertiesFormPart_label_multibox);
		multibox = toolkit.createButton(formBody, "", SWT.CHECK);
		multibox.addSelectionListener(new StrutsMultiboxCheckboxControlManager("", multibox));
		toolkit.paintBordersFor(formBody);
	}

	@Override
	public void refresh() {
		refreshText("name", nameTextManager);
		refreshText("property", propertyTextManager);
		refreshText("value", valueTextManager);
		// The button is checked only when the local name after the colon is multibox, ignoring
		// case.
		multibox.setSelection("multibox".equalsIgnoreCase(checkboxElement.getNodeName().split(":")[1]));
		
	}

	public void setElement(Element theElement) {
		checkboxElement = theElement;
	}

	class StrutsMultiboxCheckboxControlManager extends CheckboxControlManager {

		public StrutsMultiboxCheckboxControlManager(String property, Button button) {
			super(property, button);
		}

		/**
		 * Creates a new element with the same prefix and the new local name, then copies the
		 * attributes. Every child is moved across, since appendChild detaches each one and empties
		 * the old element. The new element is then swapped into the parent and becomes the edited
		 * element. E.g. checking the button on "p:checkbox" produces "p:multibox", and unchecking
		 * it turns "p:multibox" back into "p:checkbox".
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			Document doc = checkboxElement.getOwnerDocument();
			String nodeName = button.getSelection() ? "multibox" : "checkbox";
			String oldName = checkboxElement.getNodeName();
			Node node = doc.createElement(oldName.substring(0, oldName.indexOf(':') + 1) + nodeName);
			copyAttributes(doc, checkboxElement, node);
			while (checkboxElement.getFirstChild() != null) {
				node.appendChild(checkboxElement.getFirstChild());
			}
			checkboxElement.getParentNode().replaceChild(node, checkboxElement);
			setElement((Element)node);
		}
	}
}
