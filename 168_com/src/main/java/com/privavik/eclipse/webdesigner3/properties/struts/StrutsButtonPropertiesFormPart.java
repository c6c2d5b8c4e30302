/*
 * Builds the properties page for a Struts button, with text fields for the property and value
 * attributes and a read-only combo of button types. The button type is not an attribute but the
 * element's local name after its prefix. So refresh reads the type from buttonElement, and the
 * combo's manager replaces the element when the selection changes. setElement must be called
 * before refresh or any commit, because both read buttonElement.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.IElementEditor;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsButtonWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StrutsButtonPropertiesFormPart extends GenericPropertiesFormPart implements IElementEditor {
	
	private TextControlManager propertyTextManager;
	private TextControlManager valueTextManager;
	private ComboPartControlManager typeComboManager;
	private Text property;
	private Text value;
	private ComboPart typeCombo;
	private Element buttonElement;

	/**
	 * Shares the wizard page's array, so the combo items and the getTypeIndex search use the same
	 * list.
	 */
	private String[] buttonTypeStrings = CreateStrutsButtonWizardPage.buttonTypeStrings;
	
	@Override
	public String getTitle() {
		return Messages.StrutsButtonPropertiesFormPart_title;
	}

	@Override
	public void createPart(Composite formBody, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		formBody.setLayout(layout);

		// A thin separator spans both columns with a 3-pixel height hint and sits above the
		// fields.
		Composite sep = toolkit.createCompositeSeparator(formBody);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 3;
		sep.setLayoutData(gd);
		
		toolkit.createLabel(formBody, Messages.StrutsButtonPropertiesFormPart_label_property);
		property = toolkit.createText(formBody, "");
		property.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		propertyTextManager = new TextControlManager(property);
		
		toolkit.createLabel(formBody, Messages.StrutsButtonPropertiesFormPart_label_value);
		value = toolkit.createText(formBody, "");
		value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		valueTextManager = new TextControlManager(value);

		toolkit.createLabel(formBody, Messages.StrutsButtonPropertiesFormPart_label_type);
		typeCombo = new ComboPart();
		typeCombo.createControl(formBody, toolkit, SWT.READ_ONLY);
		for (int i = 0; i<buttonTypeStrings.length; i++) {
			typeCombo.add(buttonTypeStrings[i]);
		}
		typeComboManager = new ButtonTypeComboPartControlManager("type", typeCombo);
		typeCombo.addSelectionListener(typeComboManager);
		
		toolkit.paintBordersFor(formBody);
	}

	@Override
	public void refresh() {
		refreshText("property", propertyTextManager);
		refreshText("value", valueTextManager);
		// Splitting "p:submit" on the colon gives "submit". Its case-insensitive position in the
		// type list picks the combo item to select.
		typeComboManager.initialSelect(getTypeIndex(buttonElement.getNodeName().split(":")[1]));
	}

	public void setElement(Element theElement) {
		buttonElement = theElement;
	}

	private int getTypeIndex(String value) {
		for (int i=0; i<buttonTypeStrings.length; i++) {
			if(buttonTypeStrings[i].compareToIgnoreCase(value) == 0) {
				return i;
			}
		}
		
		// -1 means the local name matches none of the listed types.
		return -1;
	}
	
	class ButtonTypeComboPartControlManager extends ComboPartControlManager {

		public ButtonTypeComboPartControlManager(String property,
				ComboPart comboPart) {
			super(property, comboPart);
		}

		/**
		 * Replaces the element instead of changing an attribute. For "p:submit" with "Cancel"
		 * selected, the new element is "p:cancel". With no colon, indexOf gives -1, so the prefix
		 * is empty. Attributes are copied first. Then each child moves to the new node, because
		 * appendChild detaches it from the old parent, and the loop ends when no children remain.
		 * After replaceChild, setElement points later edits at the new node.
		 */
		@Override
		public void commit() {
			Document doc = buttonElement.getOwnerDocument();
			String oldName = buttonElement.getNodeName();
			Node node = doc.createElement(oldName.substring(0, oldName.indexOf(':') + 1) + comboPart.getSelection().toLowerCase());
			copyAttributes(doc, buttonElement, node);
			while (buttonElement.getFirstChild() != null) {
				node.appendChild(buttonElement.getFirstChild());
			}
			buttonElement.getParentNode().replaceChild(node, buttonElement);
			setElement((Element)node);
		}
	}	
}
