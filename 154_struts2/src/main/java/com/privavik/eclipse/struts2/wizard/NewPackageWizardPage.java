package com.privavik.eclipse.struts2.wizard;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * The page of the package wizard: the package's name (unique in the file), its namespace and the
 * comma-separated packages it extends.
 */
public class NewPackageWizardPage extends Struts2ElementWizardPage {

  public static final String NAME = "name";
  public static final String NAMESPACE = "namespace";
  public static final String EXTENDS = "extends";

  private final Set<String> otherPackageNames;

  public NewPackageWizardPage(String title, Set<String> otherPackageNames) {
    super("package", title, "A package groups actions under a namespace.");
    this.otherPackageNames = otherPackageNames;
  }

  @Override
  protected void createFields(Composite composite) {
    addField(composite, NAME, "Name:", null);
    addField(composite, NAMESPACE, "Namespace:", null);
    addField(composite, EXTENDS, "Extends:", otherPackageNames.toArray(new String[0]));
  }

  @Override
  protected String checkValues() {
    String name = getValue(NAME);
    if (name.length() == 0)
      return "Enter the name of the package.";
    if (otherPackageNames.contains(name))
      return "The file already has a package named " + name + ".";
    for (String parent : getValue(EXTENDS).split(",")) {
      if (parent.trim().equals(name))
        return "A package cannot extend itself.";
    }
    return null;
  }
}
