/*
 * Builds a Struts textarea tag from its single page and stores the markup for getHtml. addPages
 * creates the page, and finishPage opens the tag through WizardUtil, adds each non-empty field as
 * an attribute and closes it. The result field passes the text from finishPage to getHtml.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateStrutsTextareaWizard extends NewCoreWizard implements
    IWebdesignerWizard {
  public static final String WINDOW_TITLE = Messages.CreateStrutsTextareaWizard_title;

  /**
   * Handed to WizardUtil when the tag is opened and set only in the constructor.
   */
  private DesignEditSystem designEditSystem;

  private CreateStrutsTextareaWizardPage wizardPage;

  /**
   * Stores the text to be inserted into the source document.
   */
  private String result;

  /**
   * The constructor.
   */
  public CreateStrutsTextareaWizard(DesignEditSystem theDesignEditSystem) {
    this.designEditSystem = theDesignEditSystem;
    setWindowTitle(WINDOW_TITLE);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewCoreWizard#finishPage(org.eclipse
   * .core.runtime.IProgressMonitor)
   */
  protected void finishPage(IProgressMonitor monitor)
      throws InterruptedException, CoreException {
    // Attributes follow the order name, property, rows, cols, value, and empty fields are left
    // out.
    StringBuffer textTag = WizardUtil.openStrutsHTMLTag(designEditSystem,
        "textarea"); //$NON-NLS-1$
    String temp;
    temp = wizardPage.getAttributeName();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "name", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getProperty();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "property", temp); //$NON-NLS-1$
    }
    // rows and cols are copied exactly as typed, and nothing in this class checks them as numbers.
    // For example, rows "5" and cols "40" are written as those two strings.
    temp = wizardPage.getRows();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "rows", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getCols();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "cols", temp); //$NON-NLS-1$
    }
    // The page's initial-value field becomes the value attribute.
    temp = wizardPage.getInitialValue();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "value", temp); //$NON-NLS-1$
    }
    // The tag is closed with "/>", so no body is written between opening and closing tags.
    textTag.append("/>"); //$NON-NLS-1$
    result = textTag.toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */
  public void addPages() {
    super.addPages();
    // finishPage depends on this page, so addPages must run before it.
    wizardPage = new CreateStrutsTextareaWizardPage();
    addPage(wizardPage);
  }

  public String getDescription() {
    return Messages.CreateStrutsTextareaWizard_description;
  }

  /**
   * Null until finishPage has run.
   */
  public String getHtml() {
    return result;
  }

}
