/*
 * Builds a Struts text or password input tag from its page, with the password flag fixed at
 * construction. The flag chooses the tag name, is passed to the page so the page shows the
 * redisplay checkbox, and makes finishPage write a redisplay attribute. finishPage reads the page,
 * appends non-empty fields as attributes, closes the tag and stores it for getHtml.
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

public class CreateStrutsTextfieldWizard extends NewCoreWizard implements IWebdesignerWizard {
  public static final String WINDOW_TITLE = Messages.CreateStrutsTextfieldWizard_title;

  private DesignEditSystem designEditSystem;

  private CreateStrutsTextfieldWizardPage wizardPage;

  /**
   * Stores the text to be inserted into the source document.
   */
  private String result;

  /**
   * Fixed in the constructor and read by both finishPage and addPages, so the tag and the page
   * always agree on the mode.
   */
  private boolean password;

  /**
   * The constructor.
   */
  public CreateStrutsTextfieldWizard(DesignEditSystem theDesignEditSystem, boolean password) {
    this.designEditSystem = theDesignEditSystem;
    this.password = password;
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
    // For example, password true opens a "password" tag and false opens a "text" tag.
    StringBuffer textTag = WizardUtil.openStrutsHTMLTag(designEditSystem, password ? "password" : "text"); //$NON-NLS-1$ //$NON-NLS-2$
    String temp;
    // Attributes appear as maxlength, name, property, size, value, and each is left out when
    // empty.
    temp = wizardPage.getMaxChars();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "maxlength", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getAttributeName();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "name", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getProperty();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "property", temp); //$NON-NLS-1$
    }
    // The page's character-width field becomes the size attribute.
    temp = wizardPage.getCharWidth();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "size", temp); //$NON-NLS-1$
    }
    temp = wizardPage.getInitialValue();
    if (!Util.isNullOrEmpty(temp)) {
      WizardUtil.addAttribute(textTag, "value", temp); //$NON-NLS-1$
    }
    // Unlike the other attributes, redisplay is always written in password mode, as "true" or
    // "false" from Boolean.toString. It is never written in text mode.
    if (password) {
      // The checkbox exists only in password mode, so getRedisplay is called only inside this
      // branch.
      temp = Boolean.toString(wizardPage.getRedisplay());
      WizardUtil.addAttribute(textTag, "redisplay", temp); //$NON-NLS-1$
    }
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
    // The page gets the same flag, so it shows password titles and builds the checkbox this branch
    // reads.
    wizardPage = new CreateStrutsTextfieldWizardPage(password);
    addPage(wizardPage);
  }

  public String getDescription() {
    return Messages.CreateStrutsTextfieldWizard_description;
  }

  /**
   * Null until finishPage has run.
   */
  public String getHtml() {
    return result;
  }

}
