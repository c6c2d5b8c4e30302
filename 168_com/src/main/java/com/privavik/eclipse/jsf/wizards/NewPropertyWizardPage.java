package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.jsf.facesmodel.Property;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * Page for creating or editing a property. A new name must be a valid Java attribute and must not
 * already be used by a property in the list passed to the constructor.
 */
public final class NewPropertyWizardPage extends
    WizardPageWithCodegenSupport {

  private StringDialogField defaultValue;

  private MultilineTextDialogField description;

  private final List existingProperties;

  private StringDialogField name;

  private StringButtonDialogField type;

  /**
   * Constructor for creating the property. The parameter is the list of
   * properties existing in the config at this time. It is used to make
   * sure the property added is unique.
   */
  public NewPropertyWizardPage(final List _properties) {
    // A blank Property is the element this page fills in create mode.
    super("CreateConverterPropertyWizardPage", //$NON-NLS-1$
        IWizardStrings.PAGE_TITLE_PROPERTY,
        IWizardStrings.PAGE_DESC_PROPERTY, new Property());
    this.existingProperties = _properties;
  }

  /**
   * Constructor for editing the property.
   *
   * @param _properties The list of properties existing in the config at this time.
   * It is used to make sure the property added is unique.
   *
   * @param _property The property being edited.
   */
  public NewPropertyWizardPage(final Property _property, final List _properties) {
    super("CreateConverterPropertyWizardPage", //$NON-NLS-1$
        IWizardStrings.PAGE_TITLE_EDITOR_PROPERTY,
        IWizardStrings.PAGE_DESC_EDITOR_PROPERTY, _property);
    this.existingProperties = _properties;
  }

  /**
   * Any type is accepted for a property, including arrays and primitives.
   */
  protected boolean canBeArrayOrPrimitive(final  DialogField field) {
    return true;
  }

  /**
   * This page never offers to generate a class for the property type.
   */
  protected boolean canGenerateClassFor(final  StringButtonDialogField field) {
    return false;
  }

  protected IStatus childValidate() {
    // Uniqueness is checked only once the name passes the Java attribute test. The class field is
    // always required.
    IStatus status = validatePropertyName();
    IStatus status2 = JSFPageUtil.testRequiredField(type, IWizardStrings.FIELD_CLASS);
    return StatusUtil.getMoreSevere(status, status2);
  }

  protected void createFields(final Composite parent) {
    name = JSFPageUtil.createTextField(parent,
        IWizardStrings.PROPERTY_NAME,
        getAdapter());

    type = createClassSelection(parent,
        IWizardStrings.PROPERTY_CLASS, Object.class);

    defaultValue = JSFPageUtil.createTextField(parent,
        IWizardStrings.PROPERTY_DEFAULT_VALUE,
        getAdapter());

    this.description = new MultilineTextDialogField(getAdapter());
    this.description.setLabelText(IWizardStrings.PROPERTY_DESCRIPTION);
    this.description.doFillIntoGrid(parent, 2);

  }

  protected void fieldControlPressed(final  DialogField theField) {
  }

  /**
   * Only appends a description. resetElement empties the list first, so repeated fills do not
   * stack copies.
   */
  protected void fillElement(final  Object el) {
    Property property = (Property) el;
    property.setPropertyName(name.getText());
    property.setPropertyClass(type.getText());
    property.setDefaultValue(defaultValue.getText());
    property.addDescription(this.description.getText());
  }

  /**
   * Nulls from the model are shown as empty text.
   */
  protected void initializeAsEditor() {
    Property property = (Property) this.getElement();
    name.setText(JSFPageUtil.emptyIfNull(property.getPropertyName()));
    type.setText(JSFPageUtil.emptyIfNull(property.getPropertyClass()));
    defaultValue.setText(JSFPageUtil.emptyIfNull(property.getDefaultValue()));
    Iterator iter = property.getDescriptions();
    // Only the first description is shown. With resetElement and fillElement together, just this
    // one is kept on save.
    if (iter.hasNext()) {
      this.description.setText((String) iter.next());
    }
  }

  /**
   * Removes every description through the iterator, which empties the model's list in place.
   */
  protected void resetElement(final  Object el) {
    Property property = (Property) el;
    Iterator i = property.getDescriptions();
    while (i.hasNext()) {
      i.next();
      i.remove();
    }
  }

  /*
   * Validates the name for the property.
   */
  private IStatus validatePropertyName() {
    IStatus status = JSFPageUtil.testJavaAttribute(
      name,
      IWizardStrings.FIELD_NAME);
    if (status.getSeverity() == IStatus.OK) {
      return validateUniqueName();
    } else {
      return status;
    }
  }

  /*
   * Checks that no other existing property uses the entered name.
   * When editing, keeping the property's own name is allowed.
   */
  private IStatus validateUniqueName() {
    // The entered name is trimmed before comparing. String.equals makes the match exact and
    // case-sensitive, so "Size" and "size" both pass.
    String property = name.getText().trim();
    // When editing, keeping the property's own name is not treated as a clash with itself.
    if (this.isEditor()
        && property.equals(((Property) getElement()).getPropertyName())) {
      return OK_STATUS;
    }
    Iterator i = existingProperties.iterator();
    while (i.hasNext()) {
      Property p = (Property) i.next();
      if (p.getPropertyName().equals(property)) {
        return new StatusInfo(IStatus.ERROR,
          IWizardStrings.ERROR_PROPERTY_EXISTS);
      }
    }
    return OK_STATUS;
  }

  protected boolean isConfigSelectable() {
    return false;
  }
}
