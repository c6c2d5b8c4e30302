/*
 * Opens NewStruts2ResultWizard on the model and element given earlier through setContext.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.wizard.NewStruts2ResultWizard;

import org.eclipse.jface.wizard.WizardDialog;

public class NewStruts2ResultAction extends Struts2Action {

  public NewStruts2ResultAction() {
    super(Messages.NewStruts2ResultAction_text);
  }

  @Override
  public void basicRun() {
    // Both values stay null unless setContext ran before this.
    NewStruts2ResultWizard wizard = new NewStruts2ResultWizard(model, element);
    WizardDialog dialog = new WizardDialog( null, wizard);
    dialog.open();
  }

}
