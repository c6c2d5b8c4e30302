package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A designer form part laid out as rows of a label and a field on a grid. The fields edit the
 * attributes of the selected element: refreshText binds a text field to its attribute, and a
 * combo field commits through its manager.
 */
public abstract class GenericPropertiesFormPart extends WebdesignerFormPart {

	/** The composite the fields are created in, set by setupForm. */
	protected Composite formBody;

	protected FormToolkit toolkit;

	protected IManagedForm managedForm;

	/**
	 * Lays formBody out as a grid of the given number of columns; call first in createPart.
	 */
	protected void setupForm(int columns, Composite formBody, FormToolkit toolkit) {
		this.formBody = formBody;
		this.toolkit = toolkit;
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		formBody.setLayout(layout);
	}

	/**
	 * Adds a row of a label and a text field, and returns the field's manager.
	 */
	protected TextControlManager createTextField(String label, Composite parent, FormToolkit toolkit) {
		toolkit.createLabel(parent, label);
		Text text = toolkit.createText(parent, ""); //$NON-NLS-1$
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return new TextControlManager(text);
	}

	/**
	 * Adds a row of a label and a read-only combo holding items, handed to manager, which commits
	 * each new choice. Returns the combo.
	 */
	protected ComboPart createComboField(String label, String[] items, ComboPartControlManager manager,
			Composite parent, FormToolkit toolkit) {
		toolkit.createLabel(parent, label);
		ComboPart combo = new ComboPart();
		combo.createControl(parent, toolkit, SWT.READ_ONLY);
		combo.getControl().setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		combo.setItems(items);
		manager.setComboPart(combo);
		combo.addSelectionListener(manager);
		return combo;
	}

	/**
	 * The index of a link target in the target list of the link wizard and forms
	 * (CreateLinkWizardPage.targetStrings, whose entries after the first hold the target in
	 * parentheses); 0, not set, for no target or one the list does not hold.
	 */
	protected int getTargetIndex(String target) {
		String[] targets = { Messages.CreateLinkWizardPage_combo_not_set, Messages.CreateLinkWizardPage_combo_blank,
				Messages.CreateLinkWizardPage_combo_parent, Messages.CreateLinkWizardPage_combo_self,
				Messages.CreateLinkWizardPage_combo_top };
		for (int i = 1; i < targets.length; i++)
			if (target != null && targets[i].endsWith("(" + target + ")")) //$NON-NLS-1$ //$NON-NLS-2$
				return i;
		return 0;
	}

	/**
	 * Binds manager's text field to the attribute property of the current input and shows its
	 * value (empty when the attribute is not set).
	 */
	protected void refreshText(String property, TextControlManager manager) {
		XMLStringManipulator manipulator = new XMLStringManipulator(formInput, property);
		String value = manipulator.getValue();
		manager.getTextControl().setText(value == null ? "" : value); //$NON-NLS-1$
		manager.setXMLStringManipulator(manipulator);
	}

	/**
	 * Gives target (an element of doc) a copy of each attribute of source; used when an element
	 * is replaced by one of another tag.
	 */
	protected void copyAttributes(Document doc, Element source, Node target) {
		NamedNodeMap attributes = source.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			Attr copy = doc.createAttribute(attribute.getNodeName());
			copy.setValue(attribute.getNodeValue());
			target.getAttributes().setNamedItem(copy);
		}
	}

	public void initialize(IManagedForm form) {
		managedForm = form;
	}

	public void dispose() {
	}

	/** Each field writes to the document as it is edited, so nothing waits to be saved. */
	public boolean isDirty() {
		return false;
	}

	public void commit(boolean onSave) {
	}

	public void setFocus() {
		if (formBody != null && !formBody.isDisposed()) {
			formBody.setFocus();
		}
	}

	public boolean isStale() {
		return false;
	}

	/** Reloads the fields from the input; parts override it. */
	public void refresh() {
	}
}
