package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.ReferencedBean;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * Page for a referenced bean's name, class and description. Class generation is never offered.
 */
public class NewReferencedBeanWizardPage extends WizardPageWithCodegenSupport {

  /** The referenced bean class */
  private StringButtonDialogField beanClass;
  /** The referenced bean name */
  private StringDialogField beanName;

  /** The description for this element. */
  private MultilineTextDialogField description;

  /**
   * Constructor with page to allow adding of Referenced Bean.
   */
  public NewReferencedBeanWizardPage() {
    super("NewReferenceBeanWizardPage", //$NON-NLS-1$
        IWizardStrings.PAGE_TITLE_REFERENCED_BEAN,
        IWizardStrings.PAGE_DESC_REFERENCED_BEAN,
        new ReferencedBean());
  }
  

  /**
   * Constructor with page for editing Referenced Bean.
   *
   * @param theReferencedBean Referenced Bean edited by this page.
   */
  public NewReferencedBeanWizardPage(final ReferencedBean theReferencedBean) {
    super("NewReferenceBeanWizardPage", //$NON-NLS-1$
        IWizardStrings.PAGE_TITLE_EDITOR_REFERENCED_BEAN,
        IWizardStrings.PAGE_DESC_EDITOR_REFERENCED_BEAN,
        theReferencedBean);

  }

  /**
   * Class generation is not offered for referenced beans.
   */
  protected boolean canGenerateClassFor(final  StringButtonDialogField theField) {
    return false;
  }

  /**
   * Validates the bean name as an EL variable and requires a bean class.
   *
   * @return The more severe of both validation results.
   */
  protected IStatus childValidate() {
    // The bean name must be a usable EL variable. The class is required as well.
    IStatus status2 = JSFPageUtil.testValidELVariable(beanName);
    IStatus status = JSFPageUtil.testRequiredField(beanClass, IWizardStrings.FIELD_CLASS);
    return StatusUtil.getMoreSevere(status, status2);
  }

  /**
   * Creates the fields for this page.
   * @param theComposite Container for this page.
   */
  protected void createFields(final Composite theComposite) {

    // Built by hand rather than through JSFPageUtil.createTextField, so that a width hint can be
    // applied.
    beanName = new StringDialogField();
    beanName.setDialogFieldListener(getAdapter());
    beanName.setLabelText(IWizardStrings.PROPERTY_NAME);
    beanName.doFillIntoGrid(theComposite, 2);
    LayoutUtil.setHorizontalGrabbing(beanName.getTextControl(theComposite));
    // Sized to about 60 characters in the dialog's current font.
    LayoutUtil.setWidthHint(beanName.getTextControl(theComposite),
        convertWidthInCharsToPixels(60));
    // The name spans two grid columns, so an empty cell completes the row.
    DialogField.createEmptySpace(theComposite);
    
    beanClass = createClassSelection(theComposite,
        IWizardStrings.PROPERTY_CLASS, 
        Object.class);

    description = new MultilineTextDialogField(getAdapter());
    description.setLabelText(IWizardStrings.PROPERTY_DESCRIPTION);
    description.doFillIntoGrid(theComposite, 2);
    // Pads the description row in the same way.
    DialogField.createEmptySpace(theComposite);

  }

  protected void fieldControlPressed(final  DialogField theField) {
    /* UNUSED */
  }

  /**
   * Allows this page to populate the element being edited.
   */
  protected void fillElement(final  Object el) {
    ReferencedBean referencedBean = (ReferencedBean) el;
    String value = description.getText();
    // Only the first description is written.
    ModelUtil.updateFirstDescription(referencedBean, value);
    value = beanName.getText();
    // Null or empty text stores null, which leaves the name unset. Anything else is stored
    // trimmed.
    referencedBean.setReferencedBeanName ( Util.isNullOrEmpty ( value ) ? null : value.trim() );
    value = beanClass.getText();
    referencedBean.setReferencedBeanClass( Util.isNullOrEmpty ( value ) ? null : value.trim() );
  }

  /**
   * Returns the Referenced Bean element being edited.
   *
   * @return The element.
   */
  private ReferencedBean getReferencedBean() {
    return (ReferencedBean) getElement();
  }

  /**
   * Initializes this page with data.
   */
  protected void initializeAsEditor() {
    beanName.setText(Util.trimString(getReferencedBean().getReferencedBeanName()));
    beanClass.setText(Util.trimString(getReferencedBean().getReferencedBeanClass()));
    // A bean with no descriptions shows an empty description field.
    description.setText(ModelUtil.hasDescriptions(getReferencedBean()) ?
        Util.trimString(ModelUtil.getFirstDescription(getReferencedBean())) : "");
  }
}
