package com.privavik.eclipse.struts2.wizard;

import org.eclipse.swt.widgets.Composite;

/**
 * The page of the result wizard: the result's name (one of the names an action returns, or its
 * own), its type and its location (the page, or the action a chaining result goes to).
 */
public class NewStruts2ResultWizardPage extends Struts2ElementWizardPage {

  /** The result names the Struts 2 Action interface defines. */
  public enum RESULT_NAMES {
    success, input, login, error, none
  }

  public static final String NAME = "name";
  public static final String TYPE = "type";
  public static final String LOCATION = "location";

  private static final String[] TYPES = { "dispatcher", "redirect", "redirectAction", "chain", "freemarker",
      "velocity", "stream", "plainText", "httpheader" };

  public NewStruts2ResultWizardPage(String title) {
    super("result", title, "The result an action returns and where it leads.");
  }

  @Override
  protected void createFields(Composite composite) {
    String[] names = new String[RESULT_NAMES.values().length];
    for (RESULT_NAMES name : RESULT_NAMES.values())
      names[name.ordinal()] = name.toString();
    addField(composite, NAME, "Name:", names);
    addField(composite, TYPE, "Type:", TYPES);
    addField(composite, LOCATION, "Location:", null);
  }

  @Override
  protected String checkValues() {
    String location = getValue(LOCATION);
    if (location.length() == 0)
      return "Enter the location of the result.";
    if (!new Struts2ActionResult().isValidPath(location))
      return "The location may not hold blanks or backslashes.";
    return null;
  }
}
