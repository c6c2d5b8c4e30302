package com.privavik.eclipse.struts2.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The page of the Struts 2 element wizards: one labelled field a tag attribute (a combo where the
 * wizard offers choices), filled from the tag being edited. The page is complete once every
 * required field holds a value and the wizard's check passes.
 */
public abstract class Struts2ElementWizardPage extends WizardPage {

  private final Map<String, Combo> fields = new LinkedHashMap<String, Combo>();
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  protected Struts2ElementWizardPage(String pageName, String title, String description) {
    super(pageName, title, null);
    setDescription(description);
  }

  /** Sets a field's value; before the controls exist it is kept for them. */
  public void setValue(String field, String value) {
    values.put(field, value == null ? "" : value);
    Combo combo = fields.get(field);
    if (combo != null && !combo.isDisposed())
      combo.setText(values.get(field));
  }

  /** The trimmed value of the field, "" when it is empty. */
  public String getValue(String field) {
    Combo combo = fields.get(field);
    String value = combo != null && !combo.isDisposed() ? combo.getText() : values.get(field);
    return value == null ? "" : value.trim();
  }

  /** Adds a labelled field; choices, when given, fill its drop-down list. */
  protected void addField(Composite parent, String field, String label, String[] choices) {
    new Label(parent, SWT.NONE).setText(label);
    Combo combo = new Combo(parent, choices == null ? SWT.BORDER | SWT.SIMPLE : SWT.BORDER | SWT.DROP_DOWN);
    combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    if (choices != null)
      combo.setItems(choices);
    String value = values.get(field);
    combo.setText(value == null ? "" : value);
    combo.addModifyListener(e -> {
      values.put(field, combo.getText());
      validate();
    });
    fields.put(field, combo);
  }

  @Override
  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    createFields(composite);
    setControl(composite);
    validate();
  }

  /** Adds the page's fields with addField. */
  protected abstract void createFields(Composite composite);

  /** The error of the values entered, or null when they can be written. */
  protected abstract String checkValues();

  protected void validate() {
    String error = checkValues();
    setErrorMessage(error);
    setPageComplete(error == null);
  }
}
