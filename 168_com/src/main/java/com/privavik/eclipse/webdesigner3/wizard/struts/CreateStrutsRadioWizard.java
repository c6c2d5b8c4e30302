/*
 * Builds a Struts radio tag from the entries on its single page and keeps the finished markup for
 * the caller. addPages creates the page, finishPage reads the page's fields into a tag buffer
 * opened by WizardUtil, and getHtml returns the string. The result field carries the text from
 * finishPage to getHtml.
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

public class CreateStrutsRadioWizard extends NewCoreWizard implements
    IWebdesignerWizard {
  public static final String WINDOW_TITLE = Messages.CreateStrutsRadioWizard_title;

  /**
   * Passed to WizardUtil when the tag is opened and set only in the constructor.
   */
  private DesignEditSystem designEditSystem;

  private CreateStrutsRadioWizardPage wizardPage;

  /**
   * Stores the text to be inserted into the source document.
   */
  private String result;

  /**
   * The constructor.
   */
  public CreateStrutsRadioWizard(DesignEditSystem theDesignEditSystem) {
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
    // Each attribute below is written only when its field is non-empty, so blank optional entries
    // leave no empty attribute behind. Attributes appear in the order name, idName, property,
    // value; for example, name "form" and value "yes" yield just those two.
    StringBuffer radioTag = WizardUtil.openStrutsHTMLTag(designEditSystem,
        "radio"); //$NON-NLS-1$
    String temp;
    temp = wizardPage.getCheckboxName();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(radioTag, "name", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getIdName();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(radioTag, "idName", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getProperty();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(radioTag, "property", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getValue();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(radioTag, "value", temp); //$NON-NLS-1$
    }
    // The tag is closed in place with "/>", so it never has a body.
    radioTag.append("/>"); //$NON-NLS-1$
    result = radioTag.toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */
  public void addPages() {
    super.addPages();
    // The page is created here and not in the constructor, so finishPage can read it only after
    // addPages has run.
    wizardPage = new CreateStrutsRadioWizardPage();
    addPage(wizardPage);
  }

  public String getDescription() {
    return Messages.CreateStrutsRadioWizard_description;
  }

  /**
   * Null until finishPage has completed.
   */
  public String getHtml() {
    return result;
  }

}
