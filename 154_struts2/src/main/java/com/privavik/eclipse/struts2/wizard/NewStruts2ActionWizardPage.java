package com.privavik.eclipse.struts2.wizard;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * The page of the action wizard: the package the action goes into, its name, its class and the
 * method Struts calls on it. An action name is unique within its package.
 */
public class NewStruts2ActionWizardPage extends Struts2ElementWizardPage {

  public static final String PACKAGE = "package";
  public static final String NAME = "name";
  public static final String CLASS = "class";
  public static final String METHOD = "method";

  private final String[] packageNames;
  private final NewStruts2ActionWizard wizard;

  public NewStruts2ActionWizardPage(String title, String[] packageNames, NewStruts2ActionWizard wizard) {
    super("action", title, "The URL name of the action, its class and the method to run.");
    this.packageNames = packageNames;
    this.wizard = wizard;
  }

  @Override
  protected void createFields(Composite composite) {
    addField(composite, PACKAGE, "Package:", packageNames);
    addField(composite, NAME, "Name:", null);
    addField(composite, CLASS, "Class:", null);
    addField(composite, METHOD, "Method:", null);
  }

  @Override
  protected String checkValues() {
    if (getValue(PACKAGE).length() == 0)
      return "Choose the package of the action.";
    String name = getValue(NAME);
    if (name.length() == 0)
      return "Enter the name of the action.";
    Set<String> taken = wizard.getOtherActionNames(getValue(PACKAGE));
    if (taken == null)
      return "The package " + getValue(PACKAGE) + " is not defined in this file.";
    if (taken.contains(name))
      return "The package " + getValue(PACKAGE) + " already has an action named " + name + ".";
    return null;
  }
}
