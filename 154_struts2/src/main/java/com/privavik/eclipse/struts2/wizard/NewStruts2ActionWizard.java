package com.privavik.eclipse.struts2.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adds an &lt;action&gt; to a package of a struts.xml file, or edits one. In edit mode the element
 * is the action tag, and choosing another package moves the tag there; otherwise it is the package
 * the new action goes into (null: the file's first package).
 */
public class NewStruts2ActionWizard extends NewCoreWizard {

  private final IDOMModel model;
  private final Element element;
  private final boolean editMode;
  private NewStruts2ActionWizardPage page;
  private Struts2Action struts2Action;

  public NewStruts2ActionWizard(IDOMModel model, Element element, boolean editMode) {
    this.model = model;
    this.element = element;
    this.editMode = editMode;
    setWindowTitle(editMode ? "Edit Struts 2 Action" : "New Struts 2 Action");
  }

  /** The &lt;package&gt; tags of the file, in document order. */
  private List<Element> getPackageElements() {
    List<Element> packages = new ArrayList<Element>();
    NodeList list = model.getDocument().getElementsByTagName("package");
    for (int i = 0; i < list.getLength(); i++)
      packages.add((Element) list.item(i));
    return packages;
  }

  private Element getPackageElement(String name) {
    for (Element pkg : getPackageElements()) {
      if (name.equals(Struts2Tags.getAttrValue(pkg, "name")))
        return pkg;
    }
    return null;
  }

  /**
   * The names of the actions of the named package, the edited action left out; null when the file
   * has no such package.
   */
  public Set<String> getOtherActionNames(String packageName) {
    Element pkg = getPackageElement(packageName);
    if (pkg == null)
      return null;
    Set<String> names = new HashSet<String>();
    NodeList children = pkg.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (Struts2Tags.isNodeName(child, "action") && !(editMode && child == element))
        names.add(Struts2Tags.getAttrValue((Element) child, "name"));
    }
    return names;
  }

  @Override
  protected void preAddPages() {
    List<Element> packages = getPackageElements();
    String[] packageNames = new String[packages.size()];
    for (int i = 0; i < packageNames.length; i++)
      packageNames[i] = Struts2Tags.getAttrValue(packages.get(i), "name");
    page = new NewStruts2ActionWizardPage(getWindowTitle(), packageNames, this);

    Element pkg = editMode ? (Element) element.getParentNode() : element;
    if (pkg == null && !packages.isEmpty())
      pkg = packages.get(0);
    page.setValue(NewStruts2ActionWizardPage.PACKAGE, Struts2Tags.getAttrValue(pkg, "name"));
    if (editMode) {
      page.setValue(NewStruts2ActionWizardPage.NAME, Struts2Tags.getAttrValue(element, "name"));
      page.setValue(NewStruts2ActionWizardPage.CLASS, Struts2Tags.getAttrValue(element, "class"));
      page.setValue(NewStruts2ActionWizardPage.METHOD, Struts2Tags.getAttrValue(element, "method"));
    }
    addPage(page);
  }

  public NewStruts2ActionWizardPage getPage() {
    return page;
  }

  @Override
  protected void finishPage(IProgressMonitor monitor) {
    String packageName = page.getValue(NewStruts2ActionWizardPage.PACKAGE);
    Element pkg = getPackageElement(packageName);
    model.beginRecording(this, getWindowTitle());
    try {
      Element action = editMode ? element : model.getDocument().createElement("action");
      Struts2Tags.setAttrValue(action, "name", page.getValue(NewStruts2ActionWizardPage.NAME));
      Struts2Tags.setAttrValue(action, "class", page.getValue(NewStruts2ActionWizardPage.CLASS));
      Struts2Tags.setAttrValue(action, "method", page.getValue(NewStruts2ActionWizardPage.METHOD));
      if (action.getParentNode() != pkg)
        pkg.appendChild(action);
      struts2Action = Struts2Action.fromXML(action);
      struts2Action.setPackageName(packageName);
    } finally {
      model.endRecording(this);
    }
  }

  /** The action the wizard wrote, with the name of its package; null until it finished. */
  public Struts2Action getStruts2Action() {
    return struts2Action;
  }
}
