package com.privavik.eclipse.webdesigner3.properties.jsf;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base form of the JSF components in the property sheet: the value (hasValue), the component's
 * own fields (addTextFields), the converter (hasConverter) and the style class, each bound to its
 * attribute. The grid has getColumns() columns; a text row is a label, the field and empty cells.
 */
public abstract class JSFGenericComponentPropertiesFormPart extends GenericPropertiesFormPart {

	private static final String[] CONVERTERS = { "", "javax.faces.DateTime", "javax.faces.Number", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"javax.faces.Boolean", "javax.faces.Integer", "javax.faces.Long", "javax.faces.Double", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"javax.faces.BigDecimal" }; //$NON-NLS-1$

	/** The managers of the text fields, by field. */
	protected final Map<Text, TextControlManager> textManagers = new HashMap<Text, TextControlManager>();

	/** The attribute of each combo, by combo. */
	private final Map<CCombo, String> comboProperties = new HashMap<CCombo, String>();

	private Text value;

	private CCombo converter;

	private Text styleClass;

	public final void createPart(Composite parent, FormToolkit toolkit) {
		setupForm(getColumns(), parent, toolkit);
		if (hasValue())
			value = createTextField(getValueLabel());
		addTextFields();
		if (hasConverter())
			converter = createComboBox(Messages.ComponentPropertiesWizardPage_label_converter_id, "converter", false, CONVERTERS); //$NON-NLS-1$
		styleClass = createTextField("Style class:"); //$NON-NLS-1$
		toolkit.paintBordersFor(parent);
	}

	/** A hook for the component's own fields. */
	protected void addTextFields() {
	}

	protected abstract int getColumns();

	protected abstract String getPageTitle();

	public String getTitle() {
		return getPageTitle();
	}

	protected String getValueLabel() {
		return Messages.ComponentPropertiesWizardPage_label_value;
	}

	protected boolean hasValue() {
		return true;
	}

	protected boolean hasConverter() {
		return true;
	}

	/** A row of a label and a text field bound by refresh(String, Text). */
	protected Text createTextField(String label) {
		TextControlManager manager = createTextField(label, formBody, toolkit);
		Text text = manager.getTextControl();
		textManagers.put(text, manager);
		fillRow(2);
		return text;
	}

	/**
	 * A row of a label and a combo of items for the attribute property; a choice is written at once,
	 * the empty item removes the attribute.
	 */
	protected CCombo createComboBox(String label, final String property, boolean readOnly, String[] items) {
		toolkit.createLabel(formBody, label);
		final CCombo combo = new CCombo(formBody, SWT.FLAT | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		toolkit.adapt(combo);
		combo.setItems(items);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.addListener(SWT.Selection, event -> setValue(property, combo.getText()));
		combo.addListener(SWT.DefaultSelection, event -> setValue(property, combo.getText()));
		comboProperties.put(combo, property);
		fillRow(2);
		return combo;
	}

	private void setValue(String property, String newValue) {
		if (newValue == null || newValue.trim().length() == 0)
			formInput.resetPropertyValue(property);
		else
			formInput.setPropertyValue(property, newValue.trim());
	}

	private void fillRow(int used) {
		for (int i = used; i < getColumns(); i++)
			toolkit.createLabel(formBody, ""); //$NON-NLS-1$
	}

	/** Shows the attribute's value in the text field and binds the field to it. */
	protected void refresh(String property, Text text) {
		refreshText(property, textManagers.get(text));
	}

	/** Shows the combo's attribute (empty when not set). */
	protected void refresh(CCombo combo) {
		Object current = formInput.getPropertyValue(comboProperties.get(combo));
		combo.setText(current == null ? "" : current.toString()); //$NON-NLS-1$
	}

	/** A hook to show the component's own attributes. */
	protected void refreshAttributes() {
	}

	public void refresh() {
		if (value != null)
			refresh("value", value); //$NON-NLS-1$
		refreshAttributes();
		if (converter != null)
			refresh(converter);
		refresh("styleClass", styleClass); //$NON-NLS-1$
	}
}
